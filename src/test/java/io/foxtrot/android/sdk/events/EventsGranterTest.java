package io.foxtrot.android.sdk.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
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
  public void refusesPackageWhoseCertificateIsNotTheTrustedReader() {
    PackageInfo reader = new PackageInfo();
    reader.packageName = "com.example.reader";
    reader.signatures = new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02, 0x03})};
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);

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
