package io.foxtrot.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

  @Test
  public void firstCommitResourceNumbersNameTheAppResources() {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals("Route tracking", context.getString(R.string.fxt_channel_name));
    assertFalse(context.getResources().getBoolean(R.bool.fxt_sdk_test_mode));
  }
}
