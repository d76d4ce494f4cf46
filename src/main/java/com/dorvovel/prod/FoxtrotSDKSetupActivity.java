/*
 * Gets the location and phone-state permissions the Foxtrot SDK needs, then sets the SDK up and
 * opens MainActivity. Each check runs through askUserForPermissionAndSetupFoxtrotSDK, which
 * requests whatever is missing; the permission answer and the return from the app settings screen
 * both loop back to it until nothing is missing. A refusal leads to a dialog that either asks
 * again or sends the user to the app's settings page, and Cancel starts the check over.
 */
package com.dorvovel.prod;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import io.foxtrot.android.sdk.FoxtrotSDK;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

public class FoxtrotSDKSetupActivity extends AppCompatActivity {

	/**
	 * The two request codes tell a runtime permission answer apart from a return from the settings
	 * screen.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
	private static final int REQUEST_CODE_SET_PERMISSIONS_APP_SETTINGS = 2;

	/**
	 * Background location is taken out below API 29, and from API 30 while any other permission is
	 * also missing, e.g. fine location and background both missing gives a request for fine
	 * location alone.
	 */
	private static final List<String> REQUIRED_PERMISSIONS = Arrays.asList(
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_BACKGROUND_LOCATION,
		Manifest.permission.READ_PHONE_STATE
	);

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the SDK is not yet set up, the missing permissions are asked for first, and setup
		// runs once they are granted.
		if (FoxtrotSDK.isSetup()) {
			Intent intent = new Intent(this, MainActivity.class);
			// This activity does not finish itself after starting MainActivity, here or after
			// setup.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			askUserForPermissionAndSetupFoxtrotSDK();
		}
	}

	private void askUserForPermissionAndSetupFoxtrotSDK() {
		// Before API 23 permissions are granted at install time, so setup runs directly.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			askUserForPermissionAndSetupFoxtrotSDKAfterMarshmallow();
		} else {
			askUserForPermissionAndSetupFoxtrotSDKBeforeMarshmallow();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				// An empty grantResults passes this check, since the loop then has nothing to
				// reject.
				if (areAllPermissionsGranted(grantResults)) {
					// An answered request checks again, since from API 30 background location is
					// asked for on its own after the others.
					if (grantResults.length == 0) {
						setupFoxtrotSDKAndStartApp();
					} else {
						askUserForPermissionAndSetupFoxtrotSDK();
					}
					return;
				}

				// permissions holds every permission of the request, granted or not, so the dialog
				// and a re-request can name ones already granted.
				List<String> missingPermissions = Arrays.asList(permissions);
				// When no permission calls for a rationale, Android will not show the request
				// again, so only the settings screen can grant them.
				if (shouldShowRequestPermissionRationale(missingPermissions)) {
					showUserRationaleAndRequestPermission(missingPermissions);
				} else {
					showUserRationaleAndRedirectToAppSettings(missingPermissions);
				}

				break;
			case REQUEST_CODE_SET_PERMISSIONS_APP_SETTINGS:
				// Reached from onActivityResult with empty arrays; it simply checks again.
				askUserForPermissionAndSetupFoxtrotSDK();
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The return from the app settings screen checks again, as its request code does above.
		if (requestCode == REQUEST_CODE_SET_PERMISSIONS_APP_SETTINGS) {
			onRequestPermissionsResult(requestCode, new String[0], new int[0]);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showUserRationaleAndRequestPermission(List<String> missingPermissions) {
		showMessageOKCancel(createPermissionPromptMessage(missingPermissions),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK re-requests the listed permissions under the same request code, which
					// leads back into onRequestPermissionsResult.
					requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_CODE_ASK_PERMISSIONS);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel starts the whole check over, which requests the missing permissions
					// again.
					askUserForPermissionAndSetupFoxtrotSDK();
				}
			});
	}

	private void showUserRationaleAndRedirectToAppSettings(List<String> missingPermissions) {
		showMessageOKCancel(createPermissionPromptMessage(missingPermissions),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The settings page opens for this package, and its return comes back through
					// onActivityResult.
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					startActivityForResult(intent, REQUEST_CODE_SET_PERMISSIONS_APP_SETTINGS);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					askUserForPermissionAndSetupFoxtrotSDK();
				}
			});
	}

	private void askUserForPermissionAndSetupFoxtrotSDKBeforeMarshmallow() {
		setupFoxtrotSDKAndStartApp();
	}

	private void askUserForPermissionAndSetupFoxtrotSDKAfterMarshmallow() {
		List<String> missingPermissions = getMissingPermissions(REQUIRED_PERMISSIONS);
		// Background location exists from API 29, and from API 30 it is asked for on its own.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
			|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && missingPermissions.size() > 1)) {
			// remove(Object) removes by value and does nothing when background location is already
			// granted.
			missingPermissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		}

		// An empty list means every permission is granted, so setup runs without a request.
		if (!missingPermissions.isEmpty()) {
			requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_CODE_ASK_PERMISSIONS);
		} else {
			setupFoxtrotSDKAndStartApp();
		}
	}

	private boolean areAllPermissionsGranted(int[] grantResults) {
		for (int result : grantResults) {
			// Any single non-granted result makes the whole check fail.
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void setupFoxtrotSDKAndStartApp() throws SecurityException {
		// None of the callers here catches the declared SecurityException, so it passes up to the
		// system callback that started the chain.
		FoxtrotSDK.setup(getApplicationContext());

		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private List<String> getMissingPermissions(List<String> requiredPermissions) {
		// A new mutable list, because the caller removes entries from it.
		List<String> missingPermissions = new LinkedList<>();
		for (String permission : requiredPermissions) {
			int permissionStatus = ActivityCompat.checkSelfPermission(this, permission);
			if (permissionStatus != PackageManager.PERMISSION_GRANTED)
				missingPermissions.add(permission);
		}
		return missingPermissions;
	}

	private boolean shouldShowRequestPermissionRationale(List<String> missingPermissions) {
		for (String permission : missingPermissions) {
			// True as soon as any one permission calls for a rationale.
			boolean rational = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			if (rational)
				return true;
		}

		return false;
	}

	private String createPermissionPromptMessage(List<String> missingPermissions) {
		StringBuilder permissionMissingMessage = new StringBuilder();
		if (!missingPermissions.isEmpty()) {
			// The fixed prompt is followed by each permission name after a comma, e.g. two missing
			// gives the prompt plus ", A, B"; an empty list yields an empty message.
			permissionMissingMessage.append(String.format("Por favor aceite todas as permiss\u00f5es para utilizar o app."));
			for (int index = 0; index < missingPermissions.size(); index++) {
				permissionMissingMessage.append(String.format(", %s", missingPermissions.get(index)));
			}
		}

		return permissionMissingMessage.toString();
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// Only the two buttons carry listeners, so closing the dialog any other way triggers
		// neither branch.
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton("OK", okListener)
			.setNegativeButton("Cancel", cancelListener)
			.create()
			.show();
	}
}
