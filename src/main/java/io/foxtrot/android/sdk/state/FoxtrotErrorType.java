/*
 * Gives an error kind's string name; ErrorState returns its constant name.
 */
package io.foxtrot.android.sdk.state;

public interface FoxtrotErrorType {
    String getTypeName();
}
