/*
 * Abstracts an NTP sync request and the elapsed and NTP times read after it.
 */
package io.foxtrot.android.sdk.internal;

public interface NtpClient {
  boolean requestSync(int i);
  long getElapsedMillis();
  long getNtpTimeMillis();
}
