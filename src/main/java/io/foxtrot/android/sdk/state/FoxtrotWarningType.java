/*
 * Gives a warning kind's string name; WarningState returns its constant name.
 */
package io.foxtrot.android.sdk.state;

public interface FoxtrotWarningType {
    String getWarningType();
}
