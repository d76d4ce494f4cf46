package com.dorvovel.prod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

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
	public void deniedPermissionGoesFromRequestToRationaleToAppSettings() {
		Application app = RuntimeEnvironment.getApplication();
		// What the SDK's setup checks is granted; background location, which the activity also asks for, is not.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK,
			Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE);
		shadowOf(app).denyPermissions(BACKGROUND);
		FoxtrotSDKSetupActivity activity = Robolectric.buildActivity(FoxtrotSDKSetupActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// Back from the settings screen, the check asks for what is still missing.
		activity.onRequestPermissionsResult(2, new String[0], new int[0]);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertArrayEquals(new String[]{BACKGROUND}, request.requestedPermissions);
		assertEquals(1, request.requestCode);

		// Denied while a rationale is due: the dialog explains, and its OK asks again.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BACKGROUND, true);
		activity.onRequestPermissionsResult(1, new String[]{BACKGROUND}, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Por favor aceite todas as permiss\u00f5es para utilizar o app.", shadowOf(rationale).getMessage().toString());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(request, shadow.getLastRequestedPermission());
		assertArrayEquals(new String[]{BACKGROUND}, shadow.getLastRequestedPermission().requestedPermissions);

		// Denied with no rationale due (don't ask again): the dialog's OK opens the app's settings page.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(BACKGROUND, false);
		activity.onRequestPermissionsResult(1, new String[]{BACKGROUND}, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog redirect = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(rationale, redirect);
		redirect.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals("package:com.dorvovel.prod", settings.intent.getDataString());
		assertEquals(2, settings.requestCode);
	}
}
