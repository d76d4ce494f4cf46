/*
 * Drives the app from one JUnit method: run() reads the call file, sets permission grants,
 * launches the launcher activity, then replays each call and waits after every step until output
 * stops. The modules thread runs one module method at a time while the test thread keeps pumping
 * the main looper, which also launches started activities, answers permission requests and presses
 * dialog buttons. The steps share the last-output time that settle watches, the launched
 * activities that results return to, and the ended flag.
 */
package com.dorvovel.prod;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Not a test: the app's start (run-app.sh runs it through Maven with -Dtest=AppRunner). It runs the
 * app under Robolectric as a device would: grants the manifest's permissions before launch
 * (-Dapp.permissions=granted), or grants only the normal ones and answers the app's requests for
 * the runtime ones as a user who grants them (ask) or denies them (denied: the rationale's and the
 * settings redirect's OK pressed once each, back from the settings screen unchanged, and the run
 * ends at the request made after that); launches the launcher activity, and launches every activity
 * the app starts. Then it plays the JavaScript side and no more: it reads module calls from the file
 * -Dapp.calls names (one call a line, "Method arg1 arg2", "double quotes" for an argument with
 * spaces, null for a JavaScript null, # for comments; "wait MS" lets MS of device time pass, like a
 * timer), invokes each on the registered native module by name as the bridge does (the @ReactMethod
 * of that name, on a modules thread) and prints every event the module emits.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
	private static final Gson GSON = new Gson();
	/**
	 * The platform's permission request action and extras. launch spots requests by the action,
	 * and answers reuse the extra names.
	 */
	private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
	private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	private final AtomicLong lastEventAt = new AtomicLong();
	/**
	 * A single thread gives one module call at a time, in file order, and keeps the test thread
	 * free to pump the main looper while a call runs.
	 */
	private final ExecutorService modulesThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "mqt_native_modules"));
	private final List<Activity> activities = new ArrayList<>();
	/**
	 * An identity set, so each dialog is pressed once even though getLatestAlertDialog keeps
	 * returning it on later pumps.
	 */
	private final Set<AlertDialog> answered = Collections.newSetFromMap(new IdentityHashMap<>());
	private Application app;
	/**
	 * Any value other than granted withholds runtime permissions at start, and any value other
	 * than denied grants them when asked. An unknown value such as yes therefore acts like ask.
	 */
	private String permissionMode;
	/**
	 * Counts requests answered in denied mode: 1 gets a denial with rationale, 2 a denial without,
	 * and the third sets ended.
	 */
	private int deniedRequests;
	/**
	 * Once set, settle stops waiting, no further started activities are launched and no dialog is
	 * pressed.
	 */
	private boolean ended;

	@Test
	public void run() throws Exception {
		String callsFile = System.getProperty("app.calls");
		// Without app.calls the assumption fails and JUnit skips the method instead of failing it,
		// so an ordinary test run passes over this class.
		Assume.assumeTrue("the app's start: give -Dapp.calls=<file>", callsFile != null && !callsFile.isEmpty());
		String moduleName = System.getProperty("app.module", "FoxtrotSDK");
		long settleMillis = Long.getLong("app.settle.ms", 3000);
		List<List<String>> calls = readCalls(callsFile);

		app = RuntimeEnvironment.getApplication();
		// A device has an Android ID; the SDK's pub/sub client takes it as its uuid.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2c9a1b7e3d4c60");
		permissionMode = System.getProperty("app.permissions", "granted");
		setPermissions();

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
			// Emitted events print as EVENT with the name and the data; a ReadableMap is first
			// turned into a HashMap so Gson prints its entries. Anything else prints as JS CALL
			// with all arguments.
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
				// A wait line needs a number: without one, call.get(1) or parseLong throws, and
				// the run stops after the finally block.
				if (call.get(0).equals("wait")) {
					System.out.println("> wait " + call.get(1));
					passDeviceTime(Long.parseLong(call.get(1)));
				} else {
					System.out.println("> " + String.join(" ", call));
					invoke(module, call);
				}
				// Every line, waits included, is followed by a settle, so events caused by one
				// call print before the next call starts.
				settle(settleMillis);
			}
		} finally {
			modulesThread.shutdownNow();
		}
	}

	/** Normal permissions are granted at install; runtime ones too in granted mode, else not yet. */
	private void setPermissions() throws PackageManager.NameNotFoundException {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		List<String> atInstall = new ArrayList<>();
		List<String> runtime = new ArrayList<>();
		// requestedPermissions is null when the manifest requests none. Example: in ask mode
		// CAMERA goes to runtime and INTERNET to atInstall; in granted mode both go to atInstall.
		for (String permission : info.requestedPermissions == null ? new String[0] : info.requestedPermissions) {
			(isRuntime(permission) && !"granted".equals(permissionMode) ? runtime : atInstall).add(permission);
		}
		shadowOf(app).grantPermissions(atInstall.toArray(new String[0]));
		shadowOf(app).denyPermissions(runtime.toArray(new String[0]));
		System.out.println("permissions granted: " + String.join(",", atInstall));
		System.out.println("runtime permissions not granted: " + String.join(",", runtime));
	}

	/** Android's runtime (dangerous) permissions of the location, phone, camera, microphone, contacts and storage groups. */
	private static boolean isRuntime(String permission) {
		return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE).contains(permission);
	}

	/** The system's permission dialog, played as the user of this mode; its answer goes back as the system's. */
	private void answerPermissionRequest(Intent request) {
		String[] permissions = request.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
		System.out.println("PERMISSION REQUEST " + String.join(",", permissions));
		boolean grant = !"denied".equals(permissionMode);
		// Short-circuiting means the counter rises only in denied mode. On the third denied
		// request no result is returned, so the requesting activity never receives an answer.
		if (!grant && ++deniedRequests > 2) {
			System.out.println("the permissions stay denied: the run ends here");
			ended = true;
			return;
		}
		int[] results = new int[permissions.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (grant) {
			shadowOf(app).grantPermissions(permissions);
		}
		for (String permission : permissions) {
			// Denied once, a rationale is due; denied again, the user chose not to be asked again.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !grant && deniedRequests == 1);
		}
		System.out.println(grant ? "granted" : deniedRequests == 1 ? "denied" : "denied, don't ask again");
		returnResult(request, Activity.RESULT_OK,
			new Intent().putExtra(EXTRA_PERMISSION_NAMES, permissions).putExtra(EXTRA_PERMISSION_RESULTS, results));
	}

	/** Hands the result of an activity started for one back to the activity that started it. */
	private void returnResult(Intent started, int resultCode, Intent data) {
		// Activities are tried in launch order. One that throws is passed over, the first that
		// accepts ends the search, and if none accepts, the result is dropped without a message.
		for (Activity activity : activities) {
			try {
				shadowOf(activity).receiveResult(started, resultCode, data);
				return;
			} catch (RuntimeException notStartedForResult) {
			}
		}
	}

	/** Shows the message of each dialog the app opens and presses its OK. */
	private void answerDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is examined per pump, so of two dialogs opened between pumps, the
		// earlier one is never pressed.
		if (dialog != null && dialog.isShowing() && answered.add(dialog) && !ended) {
			System.out.println("DIALOG " + shadowOf(dialog).getMessage());
			System.out.println("press OK");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	/** Starts an activity of this app, as the system would; other intents are only shown. */
	private void launch(Intent intent) {
		// An implicit intent has no component, so className stays null and the intent is treated
		// as another app's.
		String className = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			answerPermissionRequest(intent);
			return;
		}
		if (className == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			System.out.println("INTENT " + intent.getAction() + " " + intent.getData() + " (not this app's)");
			// The user comes back from that screen having changed nothing.
			System.out.println("back from it");
			returnResult(intent, Activity.RESULT_CANCELED, null);
			return;
		}
		System.out.println("ACTIVITY " + className);
		try {
			Class<? extends Activity> activityClass = Class.forName(className).asSubclass(Activity.class);
			// The activity is listed before setup, so it stays a result target even if setup
			// throws; setup takes it through create, start and resume.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
			activities.add(controller.get());
			controller.setup();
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
		// The count must match exactly: a line giving two arguments to a one-parameter method
		// prints an error, and nothing is invoked.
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
		// The test thread keeps pumping while the call runs, so main-looper work the method
		// triggers proceeds and started activities are launched before it returns.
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
		// null becomes a Java null only for reference types. For a primitive the word is parsed,
		// so null for an int throws, and for a boolean it gives false, as does any word but true.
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
		// Quiet time is counted from the start of settle: with 3000 ms and an event 2500 ms in,
		// settle ends about 5500 ms after it began.
		lastEventAt.set(System.nanoTime());
		while (!ended && System.nanoTime() - lastEventAt.get() < TimeUnit.MILLISECONDS.toNanos(quietMillis)) {
			pumpMainLooper(20);
		}
	}

	private void passDeviceTime(long millis) {
		// Device time moves in steps of at most 100 ms, so 250 passes as 100, 100 and 50. Each
		// step has only 5 ms of real sleep, letting device time run ahead of real time.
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
		while (!ended && (started = shadowOf(app).getNextStartedActivity()) != null) {
			launch(started);
		}
		answerDialog();
		long elapsed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
		// The main looper's clock advances by the real time this pump took, so device time keeps
		// pace with real time.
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
			// Example: setName "Jo Ann" null gives setName, Jo Ann and null. A quote toggles
			// quoting wherever it stands, so a"b c" gives the one word ab c, and an unclosed quote
			// runs to the line's end.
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
			// A non-blank line always yields at least one word, so call.get(0) in run always
			// exists.
			calls.add(words);
		}
		return calls;
	}
}
