/*
 * Hosts the React Native component registered as "Abbiamo", showing the splash screen before the
 * base creation runs.
 */
package com.dorvovel.prod;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SplashScreen.show(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getMainComponentName() {
		return "Abbiamo";
	}
}
