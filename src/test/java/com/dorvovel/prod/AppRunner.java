package com.dorvovel.prod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Not a test: the app's start (run-app.sh runs it through Maven with -Dtest=AppRunner). It runs the
 * app under Robolectric as a device would: grants or denies the manifest's permissions
 * (-Dapp.permissions=granted|denied), launches the launcher activity, and launches every activity
 * the app starts. Then it plays the JavaScript side and no more: it reads module calls from the file
 * -Dapp.calls names (one call a line, "Method arg1 arg2", "double quotes" for an argument with
 * spaces, null for a JavaScript null, # for comments; "wait MS" lets MS of device time pass, like a
 * timer), invokes each on the registered native module by name as the bridge does (the @ReactMethod
 * of that name, on a modules thread) and prints every event the module emits.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
	private static final Gson GSON = new Gson();

	private final AtomicLong lastEventAt = new AtomicLong();
	private final ExecutorService modulesThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "mqt_native_modules"));
	private Application app;

	@Test
	public void run() throws Exception {
		String callsFile = System.getProperty("app.calls");
		Assume.assumeTrue("the app's start: give -Dapp.calls=<file>", callsFile != null && !callsFile.isEmpty());
		String moduleName = System.getProperty("app.module", "FoxtrotSDK");
		long settleMillis = Long.getLong("app.settle.ms", 3000);
		List<List<String>> calls = readCalls(callsFile);

		app = RuntimeEnvironment.getApplication();
		// A device has an Android ID; the SDK's pub/sub client takes it as its uuid.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2c9a1b7e3d4c60");
		setPermissions(!"denied".equals(System.getProperty("app.permissions", "granted")));

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launcher == null) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		launch(launcher);
		settle(settleMillis);

		ReactInstanceManager instanceManager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
		ReactContext reactContext = instanceManager.getCurrentReactContext();
		if (reactContext == null) {
			// As on a device whose app stopped before its React activity: nothing plays the calls.
			System.out.println("APP STOPPED: no React instance, MainActivity did not start");
			return;
		}
		System.out.println("JS app " + instanceManager.getMainComponentName() + " running");
		reactContext.setJavaScriptSide((module, method, arguments) -> {
			if ("RCTDeviceEventEmitter".equals(module) && "emit".equals(method)) {
				Object data = arguments.length > 1 ? arguments[1] : null;
				Object json = data instanceof ReadableMap ? ((ReadableMap) data).toHashMap() : data;
				System.out.println("EVENT " + arguments[0] + " " + GSON.toJson(json));
			} else {
				System.out.println("JS CALL " + module + "." + method + " " + GSON.toJson(arguments));
			}
			lastEventAt.set(System.nanoTime());
		});
		NativeModule module = reactContext.getNativeModule(moduleName);
		if (module == null) {
			throw new IllegalStateException("no native module registered as " + moduleName);
		}

		try {
			for (List<String> call : calls) {
				if (call.get(0).equals("wait")) {
					System.out.println("> wait " + call.get(1));
					passDeviceTime(Long.parseLong(call.get(1)));
				} else {
					System.out.println("> " + String.join(" ", call));
					invoke(module, call);
				}
				settle(settleMillis);
			}
		} finally {
			modulesThread.shutdownNow();
		}
	}

	private void setPermissions(boolean granted) throws PackageManager.NameNotFoundException {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		String[] permissions = info.requestedPermissions == null ? new String[0] : info.requestedPermissions;
		if (granted) {
			shadowOf(app).grantPermissions(permissions);
		} else {
			shadowOf(app).denyPermissions(permissions);
		}
		System.out.println("permissions " + (granted ? "granted" : "denied") + ": " + String.join(",", permissions));
	}

	/** Starts an activity of this app, as the system would; other intents are only shown. */
	private void launch(Intent intent) {
		String className = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (className == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			System.out.println("INTENT " + intent.getAction() + " " + intent.getData() + " (not this app's)");
			return;
		}
		System.out.println("ACTIVITY " + className);
		try {
			Class<? extends Activity> activityClass = Class.forName(className).asSubclass(Activity.class);
			Robolectric.buildActivity(activityClass, intent).setup();
		} catch (RuntimeException | ClassNotFoundException e) {
			System.out.println("ACTIVITY FAILED " + className + ": " + e);
			e.printStackTrace(System.out);
		}
	}

	/** Invokes the module method of that name with the arguments converted to its parameters. */
	private void invoke(NativeModule module, List<String> call) throws InterruptedException {
		Method method = findReactMethod(module, call.get(0));
		if (method == null) {
			System.out.println("ERROR no @ReactMethod " + call.get(0) + " on " + module.getName());
			return;
		}
		Class<?>[] types = method.getParameterTypes();
		if (types.length != call.size() - 1) {
			System.out.println("ERROR " + call.get(0) + " takes " + types.length + " arguments");
			return;
		}
		Object[] arguments = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			arguments[i] = convert(call.get(i + 1), types[i]);
		}
		Future<?> done = modulesThread.submit(() -> {
			try {
				method.invoke(module, arguments);
			} catch (InvocationTargetException e) {
				System.out.println("ERROR " + call.get(0) + " threw " + e.getCause());
				e.getCause().printStackTrace(System.out);
			} catch (IllegalAccessException e) {
				System.out.println("ERROR " + e);
			}
		});
		while (!done.isDone()) {
			pumpMainLooper(10);
		}
	}

	private static Method findReactMethod(NativeModule module, String name) {
		for (Method method : module.getClass().getMethods()) {
			if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
				return method;
			}
		}
		return null;
	}

	private static Object convert(String value, Class<?> type) {
		if (value.equals("null") && !type.isPrimitive()) {
			return null;
		}
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(value);
		}
		if (type == double.class || type == Double.class) {
			return Double.parseDouble(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(value);
		}
		return value;
	}

	/**
	 * Runs the main looper, device time keeping pace with real time, and launches the activities the
	 * app starts, until nothing has been emitted for the given quiet time.
	 */
	private void settle(long quietMillis) {
		lastEventAt.set(System.nanoTime());
		while (System.nanoTime() - lastEventAt.get() < TimeUnit.MILLISECONDS.toNanos(quietMillis)) {
			pumpMainLooper(20);
		}
	}

	private void passDeviceTime(long millis) {
		for (long passed = 0; passed < millis; passed += 100) {
			pumpMainLooper(0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - passed)));
			sleep(5);
		}
	}

	private void pumpMainLooper(long realMillis) {
		long start = System.nanoTime();
		sleep(realMillis);
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			launch(started);
		}
		long elapsed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** One call a line: words, or "quoted words"; blank lines and # comments skipped. */
	private static List<List<String>> readCalls(String file) throws IOException {
		List<List<String>> calls = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("#")) {
				continue;
			}
			List<String> words = new ArrayList<>();
			StringBuilder word = null;
			boolean quoted = false;
			for (char c : trimmed.toCharArray()) {
				if (c == '"') {
					quoted = !quoted;
					if (word == null) {
						word = new StringBuilder();
					}
				} else if (Character.isWhitespace(c) && !quoted) {
					if (word != null) {
						words.add(word.toString());
						word = null;
					}
				} else {
					if (word == null) {
						word = new StringBuilder();
					}
					word.append(c);
				}
			}
			if (word != null) {
				words.add(word.toString());
			}
			calls.add(words);
		}
		return calls;
	}
}
