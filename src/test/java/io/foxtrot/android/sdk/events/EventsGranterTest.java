/*
 * Verifies that EventsGranter grants events-provider access only to a package whose signing
 * certificate matches the reader certificate it reads from a raw resource. Each test installs a
 * fake "com.example.reader" package with a chosen signature and calls onHandleIntent directly. It
 * then reads the outcome from a ResultReceiver. In the trusted case it also queries the provider
 * through the URI the granter handed out, proving the grant is usable.
 */
package io.foxtrot.android.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsGranterTest {

  /**
   * The same constant feeds both ConfiguredGranter's resource and the trusted package's signature,
   * so a match depends only on which signature is installed.
   */
  private static final Signature READER_CERTIFICATE = new Signature(new byte[] {0x30, 0x01, 0x02, 0x03});

  /** The granter with a reader certificate configured in place of the packaged resource; keeps the granted URI. */
  public static class ConfiguredGranter extends EventsGranter {
    /**
     * Static so the test can read it after onHandleIntent returns, from outside the service
     * instance Robolectric built.
     */
    static Uri granted;

    @Override
    public Resources getResources() {
      Resources base = super.getResources();
      // The copy shares the base assets, metrics and configuration, so only openRawResource
      // changes. Every raw id, whatever it is, yields READER_CERTIFICATE as single-line Base64
      // text.
      return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
        @Override
        public InputStream openRawResource(int id) {
          String reader = Base64.encodeToString(READER_CERTIFICATE.toByteArray(), Base64.NO_WRAP);
          return new ByteArrayInputStream(reader.getBytes(StandardCharsets.UTF_8));
        }
      };
    }

    @Override
    public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
      granted = uri;
      // Records the URI first, then delegates, so the real permission is still granted and the
      // later provider query can use it.
      super.grantUriPermission(toPackage, uri, modeFlags);
    }
  }

  @Test
  public void refusesPackageWhoseCertificateIsNotTheTrustedReader() throws Exception {
    installReader(new Signature(new byte[] {0x30, 0x09}));

    // The plain EventsGranter is used here, so it compares against its packaged resource rather
    // than the override; refusal is reported as result code -1.
    assertEquals(-1, grant(Robolectric.buildIntentService(EventsGranter.class).create().get()));
  }

  @Test
  public void trustedReaderQueriesEventsThroughTheGrantedUri() throws Exception {
    installReader(READER_CERTIFICATE);
    // Registers the provider under the contract's authority so the query through the granted URI
    // resolves.
    Robolectric.setupContentProvider(EventsProvider.class, SDKEventsContract.EVENTS_URI.getAuthority());

    // Result code 0 marks a successful grant; the granted URI is then available in
    // ConfiguredGranter.granted.
    assertEquals(0, grant(Robolectric.buildIntentService(ConfiguredGranter.class).create().get()));

    try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
        .query(ConfiguredGranter.granted, null, null, null, null)) {
      assertNotNull(cursor);
    }
  }

  private static void installReader(Signature certificate) {
    PackageInfo reader = new PackageInfo();
    reader.packageName = "com.example.reader";
    reader.signatures = new Signature[] {certificate};
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    shadowOf(pm).installPackage(reader);
  }

  private static int grant(EventsGranter granter) {
    // Integer.MIN_VALUE is a sentinel that survives only if the receiver is never called, so a
    // silent granter fails both assertions.
    AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
    // With a null Handler, ResultReceiver runs onReceiveResult on the thread that sends. The code
    // is therefore set before onHandleIntent returns.
    ResultReceiver receiver = new ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        result.set(resultCode);
      }
    };
    granter.onHandleIntent(new Intent()
        .putExtra(EventsGranter.PACKAGE_GRANT_KEY, "com.example.reader")
        .putExtra(EventsGranter.RESULT_RECEIVER_KEY, receiver));
    return result.get();
  }
}
