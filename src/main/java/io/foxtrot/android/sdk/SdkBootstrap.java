package io.foxtrot.android.sdk;

import android.content.Context;
import android.content.Intent;

import io.foxtrot.android.sdk.device.StartMetricRecordingReceiver;
import io.foxtrot.android.sdk.internal.CalibratedClock;
import io.foxtrot.android.sdk.internal.ClockCalibrator;
import io.foxtrot.android.sdk.internal.DatabaseMigrations;
import io.foxtrot.android.sdk.internal.DateTimeConverter;
import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.internal.DeviceClientIdProvider;
import io.foxtrot.android.sdk.internal.ElapsedRealtimeClock;
import io.foxtrot.android.sdk.internal.ConfigHolder;
import io.foxtrot.android.sdk.internal.LoggingBridge;
import io.foxtrot.android.sdk.internal.ProviderModule;
import io.foxtrot.android.sdk.internal.ReservedHolder;
import io.foxtrot.android.sdk.internal.RouteServiceFactory2;
import io.foxtrot.android.sdk.internal.SdkModule2;
import io.foxtrot.android.sdk.internal.SystemClock2;
import io.foxtrot.deps.annimon.stream.Optional;

/**
 * Initializes the SDK's global infrastructure and wires the dependency graph.
 */
class SdkBootstrap {

	/**
	 * Initializes the SDK's clock infrastructure.
	 *
	 * @param context used to access storage for clock calibration data.
	 */
	static void initialize(final Context context) {
		// Installs the clock through a static setter, so calling initialize again replaces the
		// installed clock with a new CalibratedClock.
		Clocks.setClock(new CalibratedClock(new ElapsedRealtimeClock(), SystemClock2.getInstance(), createStorage(context)));
	}

	/**
	 * The calibrator's sources are started before it is returned, so the clock is always built
	 * around a calibrator that is already running. The calibrator itself serves as the
	 * DateTimeConverter.
	 */
	private static DateTimeConverter createStorage(final Context context) {
		final ClockCalibrator clockCalibrator = ClockCalibrator.getInstance(context);
		clockCalibrator.startSources();
		return clockCalibrator;
	}

	/**
	 * Starts the SDK: initializes the clock and foundational services.
	 *
	 * @param context for accessing application services and foundational initialization
	 */
	static void startSdk(final Context context) {
		// The clock is installed first, so the write-ahead-logging setup and the metric-recording
		// broadcast both run with it in place.
		SdkBootstrap.initialize(context);

		DatabaseMigrations.enableWriteAheadLogging(context);

		// ask the receiver to start metric recording
		context.sendBroadcast(new Intent(context, StartMetricRecordingReceiver.class));
	}

	/**
	 * Starts the SDK and builds the dependency graph.
	 */
	static FoxtrotSdkProvider buildSdk(final Context context, final Optional<String> apiKey) {
		// Everything below receives the application context, so the graph never holds on to the
		// caller's context, such as an Activity.
		final Context applicationContext = context.getApplicationContext();

		SdkBootstrap.startSdk(applicationContext);

		final int defaultResource = R.raw.defaultfoxtrotsdk;
		final int resource = R.raw.foxtrotsdk;
		ConfigHolder remoteConfig = ConfigHolder.getInstance(applicationContext, defaultResource, resource);
		SdkModule2 moduleToUse;

		// The test module is used for the test kit key or when fxt_sdk_test_mode is set;
		// otherwise the production module is used
		String stringValue = "TEST_KIT_SDK_KEY";
		// An absent key never selects the test module. Only an exact, case-sensitive match of the
		// key does.
		boolean isInstrumentedIntegrationTest = apiKey.isPresent() && stringValue.equals(apiKey.get());

		// The resource flag selects the test module even when a production key is given.
		// RouteServiceFactory2 is assigned to an SdkModule2 variable, so it must remain a subtype
		// of it.
		if (isInstrumentedIntegrationTest || applicationContext.getResources().getBoolean(R.bool.fxt_sdk_test_mode))
			moduleToUse = new RouteServiceFactory2(apiKey);
		else
			moduleToUse = new SdkModule2(apiKey);

		// Each call builds a new component, so singletons are shared within that component only.
		return FoxtrotComponent.builder()
			.setAppModule(new AppModule(applicationContext))
			.setCoreModule(new ProviderModule())
			.setStorageModule(new DeviceClientIdProvider("dcId"))
			.deprecatedModule(new ReservedHolder())
			.setDeviceModule(new SdkModule(remoteConfig))
			.setNetworkModule(moduleToUse)
			.setLoggerModule(new LoggingBridge(applicationContext))
			.build();
	}
}
