/*
 * Declares an empty interface with no methods to implement.
 */
package io.foxtrot.android.sdk.internal;

public interface Marker {

}
