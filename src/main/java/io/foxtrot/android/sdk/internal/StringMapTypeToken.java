/*
 * Subclassing TypeToken keeps the full Map<String, String> type at runtime, so Gson can read JSON
 * into a string-to-string map.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.gson.reflect.TypeToken;

import java.util.Map;

final class StringMapTypeToken extends TypeToken<Map<String, String>> {
}
