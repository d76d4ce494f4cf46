/*
 * Drives FoxtrotSDKSetupActivity through its permission flow under Robolectric. It grants and
 * denies permissions on the shadow application, calls onRequestPermissionsResult by hand and
 * clicks dialog buttons. The first test follows a denied background-location permission from the
 * launch request, through the rationale dialog that asks again, to the dialog that opens the app's
 * settings page, and then to MainActivity once the permission is granted. The second test checks
 * that background location is requested alone, only after the other missing permissions were
 * granted. Both tests touch the process-wide FoxtrotSDK singleton, which the second one clears by
 * reflection.
 */
package com.dorvovel.prod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import io.foxtrot.android.sdk.FoxtrotSDK;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FoxtrotSDKSetupActivityTest {
	private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

	@Test
	public void deniedPermissionGoesFromRequestToRationaleToAppSettingsAndBack() {
		Application app = RuntimeEnvironment.getApplication();
		// What the SDK's setup checks is granted; background location, which the activity also asks for, is not.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
			Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
		// Denying background location is what makes the activity request it at launch while
		// everything else passes.
		shadowOf(app).denyPermissions(BACKGROUND);
		// setup() takes the activity through create, start and resume, so the launch-time
		// permission check has already run when the assertions begin.
		FoxtrotSDKSetupActivity activity = Robolectric.buildActivity(FoxtrotSDKSetupActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		// At launch the missing permission is asked for, and the app waits for the answer.
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertArrayEquals(new String[]{BACKGROUND}, request.requestedPermissions);
		// Robolectric records the permission request as a started activity with the system request
		// action. Taking it off the queue must leave nothing else, which shows the activity has
		// not yet moved on to MainActivity.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
		assertNull(shadow.getNextStartedActivity());

		// Denied while a rationale is due: the dialog names what is missing, and its OK asks again.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BACKGROUND, true);
		// The request code and permissions are echoed back from the recorded request, so the
		// activity matches the answer to the request it made.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the fixed prompt, then ", ", then the names of the permissions still
		// missing.
		assertEquals("Por favor aceite todas as permiss\u00f5es para utilizar o app., " + BACKGROUND,
			shadowOf(rationale).getMessage().toString());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's follow-up work is posted to the main looper; idling runs it so the new
		// request is recorded before it is compared.
		shadowOf(Looper.getMainLooper()).idle();
		// A different request object shows that OK sent a fresh request instead of leaving the old
		// one as the latest.
		assertNotSame(request, shadow.getLastRequestedPermission());
		request = shadow.getLastRequestedPermission();

		// Denied with no rationale due (don't ask again): the dialog's OK opens the app's settings page.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BACKGROUND, false);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog redirect = ShadowAlertDialog.getLatestAlertDialog();
		// A new dialog appears here, so this is not the rationale dialog shown a second time.
		assertNotSame(rationale, redirect);
		redirect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The settings page is started for a result, so coming back from it reaches the activity
		// as an activity result.
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		// The data URI names this app's own package, so the settings screen opens on this app's
		// details.
		assertEquals("package:com.dorvovel.prod", settings.intent.getDataString());

		// Granted there: back from the settings screen, the check passes and the app opens.
		shadowOf(app).grantPermissions(BACKGROUND);
		// Even with RESULT_CANCELED the flow goes on to MainActivity, so the activity goes by the
		// permission state and not by the result code.
		shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		Intent started = null;
		// Drains the started-activity queue and keeps the last entry, which must be MainActivity
		// whatever was started before it.
		for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
			started = next;
		}
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void backgroundLocationIsAskedForAloneAfterTheOthers() throws Exception {
		// The SDK is process-wide, and the other test here sets it up.
		Field instance = FoxtrotSDK.class.getDeclaredField("instance");
		// Clearing the static instance lets setup run again around this test's application instead
		// of reusing the earlier test's SDK.
		instance.setAccessible(true);
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_WIFI_STATE);
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, BACKGROUND, Manifest.permission.READ_PHONE_STATE);
		FoxtrotSDKSetupActivity activity = Robolectric.buildActivity(FoxtrotSDKSetupActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		// From API 30 a request that holds background location with the others is refused whole.
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		// Although background location is denied too, the first request holds only fine location
		// and phone state.
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
			request.requestedPermissions);

		// The permissions are granted in the shadow before the result is reported, so the
		// activity's own check after the callback sees them as granted.
		shadowOf(app).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
			new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// Only after both grants does a second request appear, holding background location alone.
		assertArrayEquals(new String[]{BACKGROUND}, shadow.getLastRequestedPermission().requestedPermissions);
	}
}
