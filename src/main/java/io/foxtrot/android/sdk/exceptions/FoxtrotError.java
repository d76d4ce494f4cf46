/*
 * Error with a typed category and string key-value details.
 */
package io.foxtrot.android.sdk.exceptions;

import io.foxtrot.android.sdk.state.FoxtrotErrorType;

import java.util.Map;

public interface FoxtrotError<E extends FoxtrotErrorType> {
    Map<String, String> getDetails();
    E getType();
}
