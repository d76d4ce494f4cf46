/*
 * Warning with a typed category and string key-value details.
 */
package io.foxtrot.android.sdk.exceptions;

import io.foxtrot.android.sdk.state.FoxtrotWarningType;

import java.util.Map;

public interface FoxtrotWarning<W extends FoxtrotWarningType> {
    Map<String, String> getDetails();
    W getType();
}
