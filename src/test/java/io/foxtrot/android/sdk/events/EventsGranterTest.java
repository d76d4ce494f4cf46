package io.foxtrot.android.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsGranterTest {

  @Test
  public void refusesPackageWhoseCertificateIsNotTheTrustedReader() throws Exception {
    PackageInfo reader = new PackageInfo();
    reader.packageName = "com.example.reader";
    reader.signatures = new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02, 0x03})};
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    shadowOf(pm).installPackage(reader);
    // The caller is found with its one certificate, so only the comparison can refuse it.
    assertEquals(1, pm.getPackageInfo(reader.packageName, PackageManager.GET_SIGNATURES).signatures.length);

    AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
    ResultReceiver receiver = new ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        result.set(resultCode);
      }
    };
    Intent intent = new Intent()
        .putExtra(EventsGranter.PACKAGE_GRANT_KEY, reader.packageName)
        .putExtra(EventsGranter.RESULT_RECEIVER_KEY, receiver);

    Robolectric.buildIntentService(EventsGranter.class).create().get().onHandleIntent(intent);

    assertEquals(-1, result.get());
  }
}
