/*
 * Contract for a source of long values, one handed out per next() call.
 */
package io.foxtrot.android.sdk.internal;

public interface SequenceSource {

  long next();
}
