/*
 * Declares an empty public class with no fields and no behavior.
 */
package io.foxtrot.android.sdk.internal;

public class ReservedHolder {
}
