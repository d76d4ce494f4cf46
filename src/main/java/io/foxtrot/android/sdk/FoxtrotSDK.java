/*
 * Public entry point of a delivery-tracking SDK, held as a process-wide singleton that setup()
 * builds once under a lock after checking runtime permissions; later setup() calls only push a
 * changed api key down to the session handler. Each public instance method wraps its work in a
 * Tracker call, logs an analytics event through eventLogger, validates its arguments, and, for
 * route and delivery operations, requires a current session from sessionProvider before delegating
 * to routeActions, routeStore or snapshotManager. The three login paths acquire the wake lock and
 * start the foreground service before handing off to loginController. logout() first chains a
 * flush of pending work (route sync, then metrics, then route activity) ahead of
 * loginController.logout(), waits a bounded time, and releases the wake lock. Callers must call
 * setup() before getInstance(), and log in before any route or delivery call, or those calls
 * throw.
 */
package io.foxtrot.android.sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.foxtrot.android.sdk.auth.controllers.LoginCallback;
import io.foxtrot.android.sdk.auth.controllers.LoginController;
import io.foxtrot.android.sdk.device.ForegroundFoxtrotService;
import io.foxtrot.android.sdk.device.WakeLockController;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.internal.ApiClient;
import io.foxtrot.android.sdk.internal.CallResult;
import io.foxtrot.android.sdk.internal.CalibrationProvider;
import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.internal.ContextException;
import io.foxtrot.android.sdk.internal.DeliveryStatusReporter;
import io.foxtrot.android.sdk.internal.FlowRouteStore;
import io.foxtrot.android.sdk.internal.ListCollector;
import io.foxtrot.android.sdk.internal.ListeningExecutor;
import io.foxtrot.android.sdk.internal.LogStorage;
import io.foxtrot.android.sdk.internal.NetworkOperationConsumerController;
import io.foxtrot.android.sdk.internal.RequestMatcher;
import io.foxtrot.android.sdk.internal.RouteActivityController;
import io.foxtrot.android.sdk.internal.RouteFetcher;
import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.android.sdk.internal.Selection;
import io.foxtrot.android.sdk.internal.SessionHandler;
import io.foxtrot.android.sdk.internal.SessionManager;
import io.foxtrot.android.sdk.internal.StringUtils;
import io.foxtrot.android.sdk.internal.Syncable;
import io.foxtrot.android.sdk.internal.TemporalRouteMetaStore;
import io.foxtrot.android.sdk.internal.Tracker;
import io.foxtrot.android.sdk.internal.UserSettingsHolder;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshot;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotRepository;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncListener;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifier;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.android.sdk.state.ErrorStateListener;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.RouteStateListener;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.route.DeliveryAttempt;
import io.foxtrot.common.core.models.route.DeliveryReattempt;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.DeliveryVisitLater;
import io.foxtrot.common.core.models.route.Route;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Charsets;
import io.foxtrot.deps.google.guava.base.Joiner;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.google.guava.hash.Hashing;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

import static io.foxtrot.deps.google.guava.base.Preconditions.checkArgument;
import static io.foxtrot.deps.google.guava.base.Preconditions.checkNotNull;
import static io.foxtrot.deps.google.guava.base.Preconditions.checkState;

public final class FoxtrotSDK {

    /**
     * Wall-clock millis of the last refresh that actually started a sync. It starts at 0, so the
     * first refreshAssignedRoutes() call always sees a large elapsed time and syncs. It is
     * volatile so that a write from one thread is seen by the next caller's read.
     */
    private volatile long lastRefreshMillis = 0L;
    /**
     * Written only inside SETUP_LOCK, but read without the lock by isSetup() and
     * requireInstance(). The volatile keyword makes a finished assignment visible to those
     * readers.
     */
    private static volatile FoxtrotSDK instance;
    /**
     * Six runtime permissions that must all be granted before the first setup() builds the
     * instance. The same immutable list is returned to apps, so callers cannot add to or remove
     * from it.
     */
    static final List<String> REQUIRED_PERMISSIONS = ImmutableList.of(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE
    );
    /**
     * Serializes setup() so that only one instance is ever built, and so that the comparison and
     * update of apiKeyRef happen as one step.
     */
    private static final Object SETUP_LOCK = new Object();


    /**
     * Serves addRoute() (fetchRoute) and getImportedRouteNames() (routeMetaByName).
     */
    private final RouteFetcher routeStore;
    private final LoginController loginController;
    /**
     * Receives every route and delivery state change (attempts, reattempts, visit-later marks,
     * undo, start, finish, delete), always together with the current AssignmentRecord.
     */
    private final DeliveryStatusReporter routeActions;
    private final ApiClient deliveryScheduler;
    /**
     * Its runIteration() is the first step of flushPendingWork(), and the later flush steps are
     * chained after it.
     */
    private final SessionManager routeSyncer;
    private final UserSettingsHolder sessionRepository;
    private final NetworkOperationConsumerController deviceRouteSource;
    /**
     * Started asynchronously by refreshAssignedRoutes(), at most once per 30-second window.
     */
    private final Syncable assignedRoutesRefresher;
    private final ErrorStateDispatcher errorStateRegistry;
    private final RouteStateDispatcher routeStateRegistry;
    /**
     * Source of the current session through getModel(), and of the api key that gates plain
     * login() through getApiKey().
     */
    private final Selection sessionProvider;
    /**
     * Acquired in prepareSession() on every login path, and released at the end of
     * logoutInternal().
     */
    private final WakeLockController deviceSessionManager;
    private final LogStorage networkSync;
    private final StateChangeNotifier routeStateHolder;
    private final MetricsRecorder metricsReporter;
    private final CalibrationProvider configStore;
    private final FlowRouteStore locationTracker;
    private final TemporalRouteMetaStore eventTracker;
    private final RouteActivityController routeUploader;
    /**
     * Schedules the flush chain and the logout step. Each step is attached to the previous step's
     * future with transformAsync.
     */
    private final ListeningExecutor asyncExecutor;
    /**
     * Used only to build the intent that starts or stops ForegroundFoxtrotService.
     */
    private final Context appContext;
    /**
     * Receives api key changes from setup() through updateApiKey().
     */
    private final SessionHandler apiKeyHolder;
    private final RequestMatcher routeSnapshotListeners;
    private final SDKEventFactory analyticsTracker;
    private final EventSink eventLogger;
    /**
     * Creates the snapshot returned by finishRoute() and loads the set returned by
     * getPendingRouteSnapshots().
     */
    private final RouteSnapshotRepository snapshotManager;
    private final RouteSnapshotSyncNotifier snapshotSyncRegistry;
    /**
     * The api key most recently accepted by setup(); it is empty until then. setup() compares it
     * with each new call's key to decide whether to update. Two empty Optionals are equal, so
     * repeated setup(context) calls without a key change nothing.
     */
    private static final AtomicReference<Optional<String>> apiKeyRef = new AtomicReference<>(Optional.empty());


    /**
     * Private, so instances come only from create(). The constructor stores each collaborator as
     * given and does no null checks.
     */
    private FoxtrotSDK(RouteFetcher routeFetcher,
                       LoginController loginController,
                       DeliveryStatusReporter routeActions,
                       ApiClient deliveryScheduler,
                       SessionManager routeSyncer,
                       UserSettingsHolder sessionRepository,
                       Syncable assignedRoutesRefresher,
                       NetworkOperationConsumerController deviceRouteSource,
                       ErrorStateDispatcher errorStateRegistry,
                       RouteStateDispatcher routeStateRegistry,
                       Selection sessionProvider,
                       WakeLockController deviceSessionManager,
                       LogStorage networkSync,
                       StateChangeNotifier routeStateHolder,
                       MetricsRecorder metricsReporter,
                       CalibrationProvider configStore,
                       FlowRouteStore locationTracker,
                       TemporalRouteMetaStore eventTracker,
                       RouteActivityController routeUploader,
                       ListeningExecutor asyncExecutor,
                       Context appContext,
                       SessionHandler apiKeyHolder,
                       RequestMatcher routeSnapshotListeners,
                       EventSink eventLogger,
                       SDKEventFactory analyticsTracker,
                       RouteSnapshotRepository snapshotManager,
                       RouteSnapshotSyncNotifier snapshotSyncRegistry
    ) {
        this.routeStore = routeFetcher;
        this.loginController = loginController;
        this.routeActions = routeActions;
        this.deliveryScheduler = deliveryScheduler;
        this.routeSyncer = routeSyncer;
        this.sessionRepository = sessionRepository;
        this.deviceRouteSource = deviceRouteSource;
        this.assignedRoutesRefresher = assignedRoutesRefresher;
        this.errorStateRegistry = errorStateRegistry;
        this.routeStateRegistry = routeStateRegistry;
        this.sessionProvider = sessionProvider;
        this.deviceSessionManager = deviceSessionManager;
        this.networkSync = networkSync;
        this.routeStateHolder = routeStateHolder;
        this.metricsReporter = metricsReporter;
        this.configStore = configStore;
        this.locationTracker = locationTracker;
        this.eventTracker = eventTracker;
        this.routeUploader = routeUploader;
        this.asyncExecutor = asyncExecutor;
        this.appContext = appContext;
        this.apiKeyHolder = apiKeyHolder;
        this.routeSnapshotListeners = routeSnapshotListeners;
        this.analyticsTracker = analyticsTracker;
        this.eventLogger = eventLogger;
        this.snapshotManager = snapshotManager;
        this.snapshotSyncRegistry = snapshotSyncRegistry;
    }

    /**
     * Package-private factory that forwards every argument to the private constructor in the same
     * order. Its parameter list must be kept in step with the constructor's when collaborators are
     * added or removed.
     */
    static FoxtrotSDK create(RouteFetcher routeFetcher,
                             LoginController loginController,
                             DeliveryStatusReporter routeActions,
                             ApiClient deliveryScheduler,
                             SessionManager routeSyncer,
                             UserSettingsHolder sessionRepository,
                             Syncable assignedRoutesRefresher,
                             NetworkOperationConsumerController deviceRouteSource,
                             ErrorStateDispatcher errorStateRegistry,
                             RouteStateDispatcher routeStateRegistry,
                             Selection sessionProvider,
                             WakeLockController deviceSessionManager,
                             LogStorage networkSync,
                             StateChangeNotifier routeStateHolder,
                             MetricsRecorder metricsReporter,
                             CalibrationProvider configStore,
                             FlowRouteStore locationTracker,
                             TemporalRouteMetaStore eventTracker,
                             RouteActivityController routeUploader,
                             ListeningExecutor asyncExecutor,
                             Context appContext,
                             SessionHandler apiKeyHolder,
                             RequestMatcher routeSnapshotListeners,
                             EventSink eventLogger,
                             SDKEventFactory analyticsTracker,
                             RouteSnapshotRepository snapshotManager,
                             RouteSnapshotSyncNotifier snapshotSyncRegistry
    ) {
        return new FoxtrotSDK(routeFetcher,
                loginController,
                routeActions,
                deliveryScheduler,
                routeSyncer,
                sessionRepository,
                assignedRoutesRefresher,
                deviceRouteSource,
                errorStateRegistry,
                routeStateRegistry,
                sessionProvider,
                deviceSessionManager,
                networkSync,
                routeStateHolder,
                metricsReporter,
                configStore,
                locationTracker,
                eventTracker,
                routeUploader,
                asyncExecutor,
                appContext,
                apiKeyHolder,
                routeSnapshotListeners,
                eventLogger,
                analyticsTracker,
                snapshotManager,
                snapshotSyncRegistry
        );
    }

    /**
     * Syncs routes, then flushes the metrics reporter and the route uploader.
     */
    private ListenableFuture<Void> flushPendingWork() {
        // First step: run one route sync iteration on the executor. The returned future is the
        // base that the metrics and route-activity steps wait on.
        final ListenableFuture<Void> routeSyncFuture = asyncExecutor.submitNested(routeSyncer::runIteration);

        // Once routes are synced, flush metrics, then route activity.
        final ListenableFuture<Void> metricsFlush = asyncExecutor.transformAsync(routeSyncFuture, this::flushRouteSnapshots);
        // Chained on the metrics step, so route activity is flushed only after metrics, which in
        // turn follows the route sync.
        final ListenableFuture<Void> workFlushFuture = asyncExecutor.transformAsync(metricsFlush, this::flushDeliveries);

        // Completes after the route-activity flush. finishRoute() drops this future, while
        // logoutInternal() chains the account logout onto it.
        return workFlushFuture;
    }

    /**
     * Chain step that ignores the sync step's Void result and returns the metrics iteration's
     * future, so the next step waits for that iteration too.
     */
    private ListenableFuture<Void> flushRouteSnapshots(Void v) throws Exception {
        return metricsReporter.runIteration();
    }

    /**
     * Last chain step: ignores the Void input and returns routeUploader's flush future.
     */
    private ListenableFuture<Void> flushDeliveries(Void v) throws Exception {
        return routeUploader.flush();
    }

    /**
     * Sets up the SDK by constructing a global instance of the SDK,
     * or updates the api key if the SDK is already set up.
     * The api key may be null; logging in new drivers requires one.
     */
    public static void setup(@Nonnull Context context, final String apiKey) {
        // A null api key becomes Optional.empty(), which is the form stored in apiKeyRef and
        // compared against it.
        Optional<String> apiKeyOptional = Optional.ofNullable(apiKey);
        // Only a SHA-256 hash of the key goes to the tracker. A missing key is hashed as the empty
        // string, so the raw key never appears in the logged map.
        Tracker.logOutcome("FoxtrotSDK::setup()",
                ImmutableMap.of("api key hash", Hashing.sha256().hashString(apiKeyOptional.orElse(""), Charsets.UTF_8)), CallResult.Status.CALLED);

        // Everything below runs under SETUP_LOCK, so concurrent first calls cannot build two
        // instances.
        synchronized (SETUP_LOCK) {
            // The first call builds the SDK. Later calls only compare api keys.
            if (instance == null) {
                // Initializing the first time
                checkRequiredPermissions(context.getApplicationContext());
                // If the permission check above throws IllegalArgumentException, nothing is built,
                // instance stays null, and a later setup() call runs the whole path again.
                FoxtrotSdkProvider sdkProvider = SdkBootstrap.buildSdk(context, apiKeyOptional);
                // apiKeyRef is recorded only after the build succeeds, so a failed build leaves no
                // key behind for the comparison.
                apiKeyRef.set(apiKeyOptional);
                // The instance is published last. Readers of the volatile field then see a fully
                // built SDK or null.
                instance = sdkProvider.getSdk();
            } else if (!apiKeyRef.get().equals(apiKeyOptional)) {
                // An api key is being updated
                instance.updateApiKey(apiKeyOptional);
                // Example: setup(ctx, "a") followed by setup(ctx, "b") calls
                // updateApiKey(Optional.of("b")). A repeat of setup(ctx, "b") changes nothing. A
                // later setup(ctx) passes Optional.empty(), which differs, so the key is cleared.
                apiKeyRef.set(apiKeyOptional);
            }
        }
    }

    /**
     * Sets up the SDK without an api key.
     */
    public static void setup(@Nonnull Context context) {
        // Same as passing a null key. On an existing instance that already has a key, this clears
        // the key.
        setup(context, null);
    }

    /**
     * Gets the list of permissions that are required by the SDK.
     */
    public static List<String> getRequiredPermissions() {
        // Logs the call and returns the shared immutable list. This does not require setup().
        Tracker.logOutcome("FoxtrotSDK::getRequiredPermissions()", CallResult.Status.CALLED);
        return REQUIRED_PERMISSIONS;
    }

    private static void checkRequiredPermissions(Context context) {
        // Keeps only the permissions that Permissions.check does not report as GRANTED, in list
        // order.
        List<String> notGrantedPermissions = Stream.of(REQUIRED_PERMISSIONS)
                .filterNot(permission -> isPermissionGranted(context, permission))
                .collect(ListCollector.toImmutableList());

        // Throws IllegalArgumentException naming every missing permission, comma-joined, e.g.
        // "Required permissions:
        // android.permission.ACCESS_FINE_LOCATION,android.permission.READ_PHONE_STATE".
        checkArgument(notGrantedPermissions.isEmpty(),
                StringUtils.format("Required permissions: %s",
                        Joiner.on(",").join(notGrantedPermissions))
        );
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        // Any status other than GRANTED counts as missing.
        return Permissions.check(context, permission) == Permissions.Status.GRANTED;
    }

    /**
     * Is a global instance set up.
     *
     * @return true if SDK has been set up, false otherwise.
     */
    public static boolean isSetup() {
        // Lock-free read of the volatile field. It becomes true only once setup() has finished
        // building the instance.
        return instance != null;
    }

    /**
     * @return the singleton instance of the SDK.
     * @throws ContextException if the SDK is not setup
     */
    public static FoxtrotSDK getInstance() {
        // Wraps requireInstance in tracking. The ContextException thrown before setup() propagates
        // to the caller.
        return Tracker.supplyTracked("FoxtrotSDK::getInstance()", FoxtrotSDK::requireInstance);
    }

    public Boolean isLoggedIn(@Nonnull Driver driver) {
        // nullToString keeps the tracking map buildable, since Guava's ImmutableMap rejects null
        // values. A null driver therefore reaches isLoggedInInternal and fails there.
        return Tracker.supplyTracked("FoxtrotSDK::isLoggedIn()", ImmutableMap.of("driver", StringUtils.nullToString(driver)), () ->
                isLoggedInInternal(driver)
        );
    }

    private Boolean isLoggedInInternal(Driver driver) {
        // The analytics event is logged before the null check, so even rejected calls are
        // recorded.
        eventLogger.log(analyticsTracker.createIsLoggedInEvent());
        checkNotNull(driver, "driver cannot be null");

        Optional<AssignmentRecord> existingSession = sessionProvider.getModel();
        // Returns true only when a session exists and its assignment's driver id equals the given
        // driver's id. With no session it returns false rather than throwing, unlike the route
        // calls that go through currentSession().
        return existingSession.isPresent() && existingSession.get().getAssignment().getDriver().getId().equals(driver.getId());
    }

    /**
     * Logs in the given driver. Requires an api key passed to setup().
     * Register a LoginCallback to be told when the login has completed.
     */
    public void login(@Nonnull Driver driver) {
        // The raw driver is put in the tracking map, and ImmutableMap.of throws
        // NullPointerException on a null value. A null driver therefore fails there, before
        // loginInternal's own check runs.
        Tracker.runTracked("FoxtrotSDK::login()", ImmutableMap.of("driver", driver), () ->
                loginInternal(driver)
        );
    }

    private void loginInternal(Driver driver) {
        eventLogger.log(analyticsTracker.createLoginDcKeyEvent(driver));
        // Runs after the analytics event, so the event factory receives the driver even when it is
        // null.
        checkNotNull(driver, "driver cannot be null");

        // Plain login fails with IllegalStateException unless sessionProvider.getApiKey() is
        // present. Token login and resumeSession() do not make this check.
        checkState(sessionProvider.getApiKey().isPresent(),
                "Must provide API key to login new drivers");

        // The wake lock and foreground service start before the login request. They stay active
        // even if the api-key check had passed but the login later fails, until logout() releases
        // them.
        prepareSession();
        // Completion is delivered asynchronously to the callbacks registered with
        // registerLoginCallback(), not through a return value.
        loginController.login(driver);
    }

    /**
     * Logs in the given driver with a driver login token.
     * Register a LoginCallback to be told when the login has completed.
     */
    public void loginDriverWithToken(@Nonnull Driver driver, @Nonnull String driverLoginToken) {
        // Only a hash of the login token is tracked; a null token is hashed as the empty string.
        // The driver goes into the map raw, so a null driver makes ImmutableMap.of throw.
        Tracker.runTracked("FoxtrotSDK::loginDriverWithToken()", ImmutableMap.of("driverLoginToken hash",
                Hashing.sha256().hashString(Optional.ofNullable(driverLoginToken).orElse(""), Charsets.UTF_8), "driver", driver), () ->
                loginWithTokenInternal(driver, driverLoginToken)
        );
    }

    private void loginWithTokenInternal(Driver driver, String driverLoginToken) {
        // The analytics event factory receives the driver and the raw token.
        eventLogger.log(analyticsTracker.createLoginDriverWithTokenEvent(driver, driverLoginToken));
        // Only the token is null-checked here. No api key is required on this path.
        checkNotNull(driverLoginToken, "driverLoginToken cannot be null");

        // Same ordering as plain login: wake lock and foreground service first, then the login
        // request.
        prepareSession();
        // Token-based login goes through loginController.loginWithChannel instead of login().
        loginController.loginWithChannel(driver, driverLoginToken);
    }

    /**
     * Resumes the session of the given driver.
     */
    public void resumeSession(@Nonnull Driver driver) {
        // Has no tracking map, so a null driver is not rejected at this level either.
        Tracker.runTracked("FoxtrotSDK::resumeWithAuthToken()", () ->
                resumeSessionInternal(driver)
        );
    }

    /**
     * Unlike the two login paths, this neither checks the driver for null nor requires getApiKey().
     */
    private void resumeSessionInternal(Driver driver) {
        // The event is logged first, and then prepareSession runs exactly as in the login paths.
        eventLogger.log(analyticsTracker.createResumeSessionEvent(driver));
        prepareSession();
        // Completion, like login, is reported through registered LoginCallbacks.
        loginController.resumeLogin(driver);
    }

    /**
     * Package-private. In this class it is called only from setup(), under SETUP_LOCK, when the
     * new key differs from apiKeyRef.
     */
    void updateApiKey(Optional<String> apiKey) {
        apiKeyHolder.setApiKey(apiKey);
    }

    /**
     * Shared by login(), loginDriverWithToken() and resumeSession(). The wake lock is acquired
     * before the service starts. The matching release and stop happen only in logoutInternal().
     */
    private void prepareSession() {
        deviceSessionManager.acquire();
        startForegroundService();
    }

    /**
     * Context.startForegroundService exists only from API 26 (Android O), so on older devices no
     * service is started on login.
     */
    private void startForegroundService() {
        // The foreground service is only started on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Built from the application context held by the SDK, not from a caller's activity
            // context.
            Intent ForegroundFoxtrotServiceIntent = new Intent(this.appContext, ForegroundFoxtrotService.class);
            appContext.startForegroundService(ForegroundFoxtrotServiceIntent);
        }
    }

    /**
     * Has no version check. Context.stopService returns false and does nothing if the service is
     * not running, so this is harmless on pre-O devices.
     */
    private void stopForegroundService() {
        Intent ForegroundFoxtrotServiceIntent = new Intent(this.appContext, ForegroundFoxtrotService.class);
        appContext.stopService(ForegroundFoxtrotServiceIntent);
    }

    /**
     * Logs out the driver. Pending work is flushed first, then the login is cleared.
     * Waits up to 10 seconds for this to complete.
     */
    public void logout() {
        // No session check: logout proceeds even when no driver is logged in.
        Tracker.runTracked("FoxtrotSDK::logout()", this::logoutInternal);
    }

    private void logoutInternal() {
        eventLogger.log(analyticsTracker.createLogoutEvent());
        // Starts the route sync, metrics and route-activity chain. The account logout is then
        // chained after it, so pending data is flushed while credentials still exist.
        ListenableFuture<Void> logoutFuture = flushPendingWork();
        // The logout step runs only after the flush chain's future completes.
        logoutFuture = asyncExecutor.transformAsync(logoutFuture, this::logoutAccount);

        // Stop the foreground service.
        stopForegroundService();
        // Blocks the calling thread for at most 10 seconds. A failure or timeout is swallowed, and
        // the chained work may keep running afterwards.
        try {
            // Just wait to give the future a chance to complete.
            logoutFuture.get(10L, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            //no-op
        }
        // Runs in every case after the wait, including on timeout, so the wake lock is released
        // even if logout work is still in flight.
        deviceSessionManager.release();
    }

    /**
     * Chain step that ignores the Void input and returns loginController's logout future, so
     * logoutFuture completes when the account logout completes.
     */
    private ListenableFuture logoutAccount(Void v) throws Exception {
        return loginController.logout();
    }

    /**
     * Registers a callback for the results of login.
     */
    public void registerLoginCallback(@Nonnull LoginCallback callback) {
        Tracker.runTracked("FoxtrotSDK::registerLoginCallback()", () ->
                registerLoginCallbackInternal(callback)
        );
    }

    private void registerLoginCallbackInternal(LoginCallback callback) {
        // The event is logged before the null check, as in the other listener methods.
        eventLogger.log(analyticsTracker.createRegisterLoginCallbackEvent(callback));
        checkNotNull(callback, "loginCallback cannot be null");
        // The callback is kept by loginController until unregisterLoginCallback() is called with
        // the same callback.
        loginController.addCallback(callback);
    }

    /**
     * Unregisters a login callback.
     */
    public void unregisterLoginCallback(@Nonnull LoginCallback callback) {
        Tracker.runTracked("FoxtrotSDK::unregisterLoginCallback()", () ->
                unregisterLoginCallbackInternal(callback)
        );
    }

    private void unregisterLoginCallbackInternal(LoginCallback callback) {
        eventLogger.log(analyticsTracker.createUnregisterLoginCallbackEvent(callback));
        checkNotNull(callback, "loginCallback cannot be null");
        // Removal is delegated to loginController; the call passes in the callback instance to
        // remove.
        loginController.removeCallback(callback);
    }

    /**
     * Gate used by every route and delivery operation. It throws IllegalStateException("Must call
     * login()") when sessionProvider has no model, and otherwise returns the record that is passed
     * on to routeActions.
     */
    private AssignmentRecord currentSession() {
        Optional<AssignmentRecord> session = sessionProvider.getModel();
        checkState(session.isPresent(), "Must call login()");
        return session.get();
    }

    /**
     * Gets a map for all routes imported locally for the driver.
     */
    public Map<String, String> getImportedRouteNames() {
        // Uses the lambda form of supplyTracked because this wrapper takes no tracking map.
        return Tracker.supplyTracked("FoxtrotSDK::getImportedRouteNames()", () -> {
            return importedRouteNamesInternal();
        });
    }

    /**
     * Returns a raw Map. The cast to Map<String, String> happens unchecked at the public method's
     * return.
     */
    private Map importedRouteNamesInternal() {
        eventLogger.log(analyticsTracker.createGetImportedRouteNamesEvent());
        // Called only for its side effect of throwing when there is no session; the record itself
        // is discarded.
        currentSession();
        return routeStore.routeMetaByName();
    }

    /**
     * Imports a route for the logged-in driver.
     * Returns a random unique route ID, which can be used to reference the route in future operations.
     */
    public String addRoute(@Nonnull Route route) {
        // route.getName() is evaluated while the tracking map is built, so a null route throws
        // NullPointerException here, before addRouteInternal's own check.
        return Tracker.supplyTracked("FoxtrotSDK::addRoute()", ImmutableMap.of("routeName", StringUtils.nullToString(route.getName())), () -> {
            return addRouteInternal(route);
        });
    }

    private String addRouteInternal(Route route) {
        eventLogger.log(analyticsTracker.createAddRouteEvent(route));
        checkNotNull(route, "route cannot be null");
        // The session is taken after the null check, so a null route never reaches fetchRoute.
        AssignmentRecord session = currentSession();

        // The route id is generated locally as a random UUID rather than taken from the route. Two
        // imports of the same Route therefore get different ids.
        UUID routeId = UUID.randomUUID();
        // Receives the same UUID that is returned, so later calls that take this id refer to this
        // fetch.
        routeStore.fetchRoute(session, route, routeId);

        // Returned in UUID's 36-character canonical string form. This is the id expected by
        // startRoute, finishRoute and deleteRoute.
        return routeId.toString();
    }

    /**
     * Marks a start of a route with the associated route Id
     */
    public void startRoute(@Nonnull String routeId) {
        Tracker.runTracked("FoxtrotSDK::startRoute()", ImmutableMap.of("routeName", StringUtils.nullToString(routeId)), () -> {
            startRouteInternal(routeId);
        });
    }

    /**
     * routeId is not null-checked here. nullToString in the wrapper lets a null id reach
     * routeActions.
     */
    private void startRouteInternal(String routeId) {
        eventLogger.log(analyticsTracker.createStartRouteEvent(routeId));
        AssignmentRecord session = currentSession();

        // The route start is recorded through routeActions.cancelVisitLater with the current
        // session and the route id.
        routeActions.cancelVisitLater(session, routeId);
    }

    /**
     * Marks the end of the route with the provided route id, starts flushing pending work
     * and returns the snapshot of the route.
     */
    public RouteSnapshot finishRoute(@Nonnull String routeId) {
        return Tracker.supplyTracked("FoxtrotSDK::finishRoute()", ImmutableMap.of("routeId", StringUtils.nullToString(routeId)),
                () -> finishRouteInternal(routeId));
    }

    /**
     * The order is: mark the route, start a flush, then build the snapshot from the same session.
     */
    private RouteSnapshot finishRouteInternal(String routeId) {
        eventLogger.log(analyticsTracker.createFinishRouteEvent(routeId));
        checkNotNull(routeId, "routeId cannot be null");
        AssignmentRecord session = currentSession();

        routeActions.markDelivered(session, routeId);
        // The flush future is dropped, so the snapshot is created while the sync and uploads may
        // still be running.
        flushPendingWork();

        // The snapshot is built from the session and route id captured before the flush started.
        return snapshotManager.createSnapshot(session, routeId);
    }

    /**
     * Registers a listener for the sync of route snapshots.
     */
    public void registerRouteSnapshotSyncListener(@Nonnull RouteSnapshotSyncListener snapshotSyncListener) {
        Tracker.runTracked("FoxtrotSDK::registerRouteSnapshotSyncListener()", () ->
                registerSnapshotListenerInternal(snapshotSyncListener)
        );
    }

    /**
     * Registration does not log an analytics event, unlike most other public operations here.
     */
    private void registerSnapshotListenerInternal(RouteSnapshotSyncListener snapshotSyncListener) {
        checkNotNull(snapshotSyncListener, "RouteSnapshotSyncListener cannot be null");
        // The listener stays registered until it is removed through
        // unregisterRouteSnapshotSyncListener.
        snapshotSyncRegistry.addListener(snapshotSyncListener);
    }


    /**
     * Unregisters a listener for the sync of route snapshots.
     */
    public void unregisterRouteSnapshotSyncListener(@Nonnull RouteSnapshotSyncListener snapshotSyncListener) {
        Tracker.runTracked("FoxtrotSDK::unregisterRouteSnapshotSyncListener()", () ->
                unregisterSnapshotListenerInternal(snapshotSyncListener)
                );
    }

    private void unregisterSnapshotListenerInternal(RouteSnapshotSyncListener snapshotSyncListener) {
        checkNotNull(snapshotSyncListener, "RouteSnapshotSyncListener cannot be null");
        // Removal is delegated to the snapshot sync registry; the listener instance passed in is
        // the one removed.
        snapshotSyncRegistry.removeListener(snapshotSyncListener);
    }

    /**
     * Returns the pending route snapshots, or an empty set if they can't be loaded within 60 seconds.
     */
    public Set<RouteSnapshot> getPendingRouteSnapshots() {
        // Not wrapped in Tracker and needs no session. Blocks the calling thread for up to 60
        // seconds while snapshots load.
        try {
            return snapshotManager.
                    loadSnapshots().
                    get(60, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Only failures are logged to the tracker. A successful load is not tracked.
            Tracker.logOutcome("FoxtrotSDK::getPendingRouteSnapshots()", CallResult.Status.FAILED);
            // An empty result can mean either that nothing is pending or that loading failed or
            // timed out. Callers cannot tell these apart.
            return Collections.emptySet();
        }
    }

    /**
     * Deletes the route with the given route id.
     */
    public void deleteRoute(@Nonnull String routeId) {
        Tracker.runTracked("FoxtrotSDK::deleteRoute()", ImmutableMap.of("routeId", StringUtils.nullToString(routeId)), () ->
                deleteRouteInternal(routeId)
        );
    }

    private void deleteRouteInternal(String routeId) {
        eventLogger.log(analyticsTracker.createDeleteRouteEvent(routeId));
        checkNotNull(routeId, "routeId cannot be null");
        AssignmentRecord session = currentSession();

        // Deletion is recorded through routeActions.cancelAttempt with the session and the route
        // id.
        routeActions.cancelAttempt(session, routeId);
    }

    /**
     * Adds a "Delivery Attempt" for the given waypoint.
     * Reattempts, visit-later marks and attempts with quantities have their own methods.
     */
    public void addDeliveryAttempt(@Nonnull String waypointId, @Nonnull DeliveryAttempt deliveryAttempt) {
        Tracker.runTracked("FoxtrotSDK::addDeliveryAttempt()",
                ImmutableMap.of("waypointId", StringUtils.nullToString(waypointId),
                        "deliveryAttempt", StringUtils.nullToString(deliveryAttempt)), () -> addWaypointAttemptInternal(waypointId, deliveryAttempt));
    }

    private void addWaypointAttemptInternal(String waypointId, DeliveryAttempt deliveryAttempt) {
        eventLogger.log(analyticsTracker.createAddDeliveryAttemptWaypointEvent(waypointId, deliveryAttempt));
        checkNotNull(waypointId, "waypointId cannot be null");
        checkNotNull(deliveryAttempt, "attempt cannot be null");

        // These three checks run before currentSession(), so an attempt of the wrong kind fails
        // with IllegalArgumentException even when no driver is logged in.
        if (deliveryAttempt.getStatus() == DeliveryStatus.AUTHORIZE_REATTEMPT) {
            throw new IllegalArgumentException("Please use authorizeDeliveryReattempt() to authorize a reattempt.");
        }
        if (deliveryAttempt.getStatus() == DeliveryStatus.VISIT_LATER) {
            throw new IllegalArgumentException("Please use markDeliveryToVisitLater() to mark VISIT_LATER status.");
        }
        // Any non-null quantity is rejected here, including zero. For example, an attempt with
        // quantity 3 must go through addDeliveryAttempts().
        if (deliveryAttempt.getQuantity() != null) {
            throw new IllegalArgumentException("Please use addDeliveryAttempts() to set partial attempt quantities.");
        }
        AssignmentRecord session = currentSession();

        // Only a plain attempt, with no reattempt or visit-later status and no quantity, reaches
        // routeActions through this path.
        routeActions.recordAttempt(session, waypointId, deliveryAttempt);
    }

    /**
     * Adds a "Delivery Attempt" for the given delivery.
     */
    @Deprecated
    public void addDeliveryAttemptForDelivery(@Nonnull String deliveryId, @Nonnull DeliveryAttempt deliveryAttempt) {
        Tracker.runTracked("FoxtrotSDK::addDeliveryAttemptForDelivery()",
                ImmutableMap.of("deliveryId", StringUtils.nullToString(deliveryId),
                        "deliveryAttempt", StringUtils.nullToString(deliveryAttempt)), () -> addDeliveryAttemptInternal(deliveryId, deliveryAttempt));
    }

    /**
     * Checks its own arguments, then builds a one-entry map and goes through the public map
     * method. That method adds its own Tracker wrapper and analytics event and applies the same
     * per-entry rules.
     */
    private void addDeliveryAttemptInternal(String deliveryId, DeliveryAttempt deliveryAttempt) {
        eventLogger.log(analyticsTracker.createAddDeliveryAttemptForDeliveryEvent(deliveryId, deliveryAttempt));
        checkNotNull(deliveryId, "deliveryId cannot be null");
        checkNotNull(deliveryAttempt, "attempt cannot be null");
        // create the attempt map and defer the input checking to another function
        addDeliveryAttemptsForDeliveries(ImmutableMap.of(deliveryId, deliveryAttempt));
    }

    /**
     * Adds a "Delivery Attempt" for each delivery in the map.
     */
    public void addDeliveryAttemptsForDeliveries(@Nonnull Map<String, DeliveryAttempt> attemptMap) {
        Tracker.runTracked("FoxtrotSDK::addDeliveryAttemptForDelivery()", ImmutableMap.of("attemptMap", StringUtils.nullToString(attemptMap)), () ->
                addDeliveryAttemptsInternal(attemptMap)
        );
    }

    /**
     * Every entry is validated before the session check. One bad entry rejects the whole map, and
     * nothing is recorded.
     */
    private void addDeliveryAttemptsInternal(Map<String, DeliveryAttempt> attemptMap) {
        eventLogger.log(analyticsTracker.createAddDeliveryAttemptsForDeliveriesEvent(attemptMap));
        checkNotNull(attemptMap, "attemptMap cannot be null");
        // reject attempts that must go through another API
        Stream.of(attemptMap).forEach(FoxtrotSDK::validateAttemptEntry);
        AssignmentRecord session = currentSession();

        // ImmutableMap.copyOf throws NullPointerException on a null key or value. routeActions
        // gets a snapshot that later changes to the caller's map cannot affect.
        routeActions.recordAttempts(session, ImmutableMap.copyOf(attemptMap));
    }

    /**
     * Same three rules as addWaypointAttemptInternal, applied to one map entry. The first failing
     * rule decides the exception message.
     */
    private static void validateAttemptEntry(Map.Entry<String, DeliveryAttempt> entry) {
        if (entry.getValue().getStatus() == DeliveryStatus.AUTHORIZE_REATTEMPT) {
            throw new IllegalArgumentException("Please use authorizeDeliveryReattempt() to authorize a reattempt.");
        }
        if (entry.getValue().getStatus() == DeliveryStatus.VISIT_LATER) {
            throw new IllegalArgumentException("Please use markDeliveryToVisitLater() to mark VISIT_LATER status.");
        }
        if (entry.getValue().getQuantity() != null) {
            throw new IllegalArgumentException("Please use addDeliveryAttempts() to set partial attempt quantities.");
        }
    }

    /**
     * Authorizes a re-attempt for the given waypoint.
     */
    public void authorizeDeliveryReattempt(@Nonnull String waypointId, @Nonnull DeliveryReattempt reattempt) {
        Tracker.runTracked("FoxtrotSDK::authorizeDeliveryReattempt()",
                ImmutableMap.of("waypointId", StringUtils.nullToString(waypointId),
                        "deliveryReattempt", StringUtils.nullToString(reattempt)), () -> authorizeWaypointReattemptInternal(waypointId, reattempt));
    }

    private void authorizeWaypointReattemptInternal(String waypointId, DeliveryReattempt reattempt) {
        eventLogger.log(analyticsTracker.createAuthorizeReattemptWaypointEvent(waypointId, reattempt));
        checkNotNull(waypointId, "waypointId cannot be null");
        checkNotNull(reattempt, "reattempt cannot be null");
        // No status or quantity rules apply to reattempts; only nulls are rejected.
        AssignmentRecord session = currentSession();

        // Waypoint reattempts use recordReattempt. The delivery-id variants below use
        // recordReattempts with a map.
        routeActions.recordReattempt(session, waypointId, reattempt);
    }

    /**
     * Authorizes a re-attempt for the given delivery.
     */
    @Deprecated
    public void authorizeDeliveryReattemptForDelivery(@Nonnull String deliveryId, @Nonnull DeliveryReattempt reattempt) {
        Tracker.runTracked("FoxtrotSDK::authorizeDeliveryReattemptForDelivery()",
                ImmutableMap.of("deliveryId", StringUtils.nullToString(deliveryId),
                        "reattempt", StringUtils.nullToString(reattempt)), () -> authorizeDeliveryReattemptInternal(deliveryId, reattempt));
    }

    private void authorizeDeliveryReattemptInternal(String deliveryId, DeliveryReattempt reattempt) {
        eventLogger.log(analyticsTracker.createAuthorizeDeliveryReattemptEvent(deliveryId, reattempt));
        checkNotNull(deliveryId, "deliveryId cannot be null");
        checkNotNull(reattempt, "reattempt cannot be null");
        // The session is required after both null checks, so null arguments fail before the login
        // check.
        AssignmentRecord session = currentSession();

        // A single reattempt is wrapped in a one-entry map so that it shares the batch path of
        // routeActions.
        routeActions.recordReattempts(session, ImmutableMap.of(deliveryId, reattempt));
    }

    /**
     * Authorizes a re-attempt for each delivery in the map.
     */
    public void authorizeDeliveryReattemptsForDeliveries(@Nonnull Map<String, DeliveryReattempt> reattemptMap) {
        Tracker.runTracked("FoxtrotSDK::authorizeDeliveryReattemptsForDeliveries()",
                ImmutableMap.of("reattemptMap", StringUtils.nullToString(reattemptMap)), () -> authorizeReattemptsInternal(reattemptMap));
    }

    /**
     * An empty map passes every check and is forwarded as an empty batch, provided a session
     * exists.
     */
    private void authorizeReattemptsInternal(Map<String, DeliveryReattempt> reattemptMap) {
        eventLogger.log(analyticsTracker.createAuthorizeDeliveryReattemptsEvent(reattemptMap));
        checkNotNull(reattemptMap, "reattemptMap cannot be null");
        // indicate error on invalid input to ensure an intentional call
        if (Stream.of(reattemptMap).anyMatch(FoxtrotSDK::hasNullKeyReattempt)) {
            throw new IllegalArgumentException("deliveryIds cannot be null");
        }
        // The key check comes first, so a null key fails even without a session.
        AssignmentRecord session = currentSession();
        // pass an immutable copy of the input
        routeActions.recordReattempts(session, ImmutableMap.copyOf(reattemptMap));
    }

    /**
     * Predicate for the null-key scan. Only the key is inspected, not the value.
     */
    private static boolean hasNullKeyReattempt(Map.Entry<String, DeliveryReattempt> entry) {
        return entry.getKey() == null;
    }


    /**
     * Marks the given waypoint to be visited later in the same route.
     */
    public void markDeliveryToVisitLater(@Nonnull String waypointId, @Nonnull DeliveryVisitLater visitLater) {
        Tracker.runTracked("FoxtrotSDK::markDeliveryToVisitLater()",
                ImmutableMap.of("waypointId", StringUtils.nullToString(waypointId),
                        "deliveryVisitLater", StringUtils.nullToString(visitLater)), () -> markWaypointVisitLaterInternal(waypointId, visitLater));
    }

    private void markWaypointVisitLaterInternal(String waypointId, DeliveryVisitLater visitLater) {
        eventLogger.log(analyticsTracker.createMarkVisitLaterWaypointEvent(waypointId, visitLater));
        checkNotNull(waypointId, "waypointId cannot be null");
        checkNotNull(visitLater, "visitLater cannot be null");
        // Only nulls are rejected here; the DeliveryVisitLater content is not inspected.
        AssignmentRecord session = currentSession();

        // The waypoint form uses recordVisitLater. The delivery-id forms use recordVisitsLater
        // with a map.
        routeActions.recordVisitLater(session, waypointId, visitLater);
    }

    /**
     * Marks the given delivery to be visited later in the same route.
     */
    @Deprecated
    public void markDeliveryToVisitLaterForDelivery(@Nonnull String deliveryId, @Nonnull DeliveryVisitLater visitLater) {
        Tracker.runTracked("FoxtrotSDK::markDeliveryToVisitLaterForDelivery()",
                ImmutableMap.of("deliveryId", StringUtils.nullToString(deliveryId),
                        "deliveryVisitLater", StringUtils.nullToString(visitLater)), () -> markDeliveryVisitLaterInternal(deliveryId, visitLater));
    }

    private void markDeliveryVisitLaterInternal(String deliveryId, DeliveryVisitLater visitLater) {
        eventLogger.log(analyticsTracker.createMarkVisitLaterForDeliveryEvent(deliveryId, visitLater));
        checkNotNull(deliveryId, "deliveryId cannot be null");
        checkNotNull(visitLater, "visitLater cannot be null");
        // The session is required after both null checks.
        AssignmentRecord session = currentSession();

        // One visit-later mark is wrapped in a one-entry map to share the batch path.
        routeActions.recordVisitsLater(session, ImmutableMap.of(deliveryId, visitLater));
    }

    /**
     * Marks every delivery in the map to be visited later in the same route.
     */
    public void markDeliveriesToVisitLaterForDeliveries(@Nonnull Map<String, DeliveryVisitLater> visitLaterMap) {
        Tracker.runTracked("FoxtrotSDK::markDeliveriesToVisitLaterForDeliveries()", ImmutableMap.of("visitLaterMap", StringUtils.nullToString(visitLaterMap)), () -> markVisitLaterInternal(visitLaterMap));
    }

    /**
     * Same flow as authorizeReattemptsInternal: null-key scan, then the session check, then an
     * immutable copy.
     */
    private void markVisitLaterInternal(Map<String, DeliveryVisitLater> visitLaterMap) {
        eventLogger.log(analyticsTracker.createMarkVisitLaterForDeliveriesEvent(visitLaterMap));
        checkNotNull(visitLaterMap, "reattemptMap cannot be null");
        // indicate error on invalid input to ensure an intentional call
        if (Stream.of(visitLaterMap).anyMatch(FoxtrotSDK::hasNullKeyVisitLater)) {
            throw new IllegalArgumentException("deliveryIds cannot be null");
        }
        // Throws IllegalStateException when no driver is logged in, so nothing is recorded.
        AssignmentRecord session = currentSession();
        // pass an immutable copy of the input
        routeActions.recordVisitsLater(session, ImmutableMap.copyOf(visitLaterMap));
    }

    /**
     * Same null-key predicate as hasNullKeyReattempt, typed for visit-later entries.
     */
    private static boolean hasNullKeyVisitLater(Map.Entry<String, DeliveryVisitLater> entry) {
        return entry.getKey() == null;
    }

    /**
     * Undoes the delivery attempt for the given waypoint.
     */
    public void undoDeliveryAttempt(@Nonnull String waypointId) {
        Tracker.runTracked("FoxtrotSDK::undoDeliveryAttempt()", ImmutableMap.of("waypointId", StringUtils.nullToString(waypointId)), () -> undoWaypointAttemptInternal(waypointId));
    }

    /**
     * The waypoint undo is recorded through routeActions.cancelReattempt.
     */
    private void undoWaypointAttemptInternal(String waypointId) {
        eventLogger.log(analyticsTracker.createUndoDeliveryAttemptWaypointEvent(waypointId));
        checkNotNull(waypointId, "waypointId cannot be null");
        AssignmentRecord session = currentSession();

        // Receives the session captured above and the waypoint id.
        routeActions.cancelReattempt(session, waypointId);
    }

    /**
     * Undoes the delivery attempt for the given delivery.
     */
    @Deprecated
    public void undoDeliveryAttemptForDelivery(@Nonnull String deliveryId) {
        Tracker.runTracked("FoxtrotSDK::undoDeliveryAttemptForDelivery()", ImmutableMap.of("deliveryId", StringUtils.nullToString(deliveryId)), () -> undoDeliveryAttemptInternal(deliveryId));
    }

    /**
     * The single-delivery undo goes through the set-based markAllDelivered as a one-element set.
     */
    private void undoDeliveryAttemptInternal(String deliveryId) {
        eventLogger.log(analyticsTracker.createUndoDeliveryAttemptForDeliveryEvent(deliveryId));
        checkNotNull(deliveryId, "deliveryId cannot be null");
        AssignmentRecord session = currentSession();

        routeActions.markAllDelivered(session, ImmutableSet.of(deliveryId));
    }

    /**
     * Undoes the delivery attempts for the given deliveries.
     */
    public void undoDeliveryAttemptForDeliveries(@Nonnull Set<String> deliveryIds) {
        Tracker.runTracked("FoxtrotSDK::undoDeliveryAttemptForDeliveries()", ImmutableMap.of("deliveryIds", StringUtils.nullToString(deliveryIds)), () -> undoDeliveryAttemptsInternal(deliveryIds));
    }

    /**
     * An empty set passes and is forwarded as empty, provided a session exists.
     */
    private void undoDeliveryAttemptsInternal(Set<String> deliveryIds) {
        eventLogger.log(analyticsTracker.createUndoDeliveryAttemptsForDeliveriesEvent(deliveryIds));
        checkNotNull(deliveryIds, "deliveryIds cannot be null");
        AssignmentRecord session = currentSession();

        // ImmutableSet.copyOf throws NullPointerException on a null element. Otherwise
        // routeActions gets a snapshot of the ids.
        routeActions.markAllDelivered(session, ImmutableSet.copyOf(deliveryIds));
    }

    /**
     * Registers a route state listener.
     */
    public void registerRouteStateListener(@Nonnull RouteStateListener routeStateListener) {
        // Listener registration needs no session, so listeners can be added before login.
        Tracker.runTracked("FoxtrotSDK::registerRouteStateListener()", () -> registerRouteStateListenerInternal(routeStateListener));
    }

    private void registerRouteStateListenerInternal(RouteStateListener routeStateListener) {
        eventLogger.log(analyticsTracker.createRegisterRouteStateListenerEvent(routeStateListener));
        checkNotNull(routeStateListener, "routeStateListener cannot be null");
        // The listener is kept by routeStateRegistry until unregisterRouteStateListener is called
        // with it.
        routeStateRegistry.registerListener(routeStateListener);
    }

    /**
     * Unregisters a route state listener.
     */
    public void unregisterRouteStateListener(@Nonnull RouteStateListener routeStateListener) {
        Tracker.runTracked("FoxtrotSDK::unregisterRouteStateListener()", () -> unregisterRouteStateListenerInternal(routeStateListener));
    }

    private void unregisterRouteStateListenerInternal(RouteStateListener routeStateListener) {
        eventLogger.log(analyticsTracker.createUnregisterRouteStateListenerEvent(routeStateListener));
        checkNotNull(routeStateListener, "routeStateListener cannot be null");
        // Removal is delegated to routeStateRegistry with the same listener instance.
        routeStateRegistry.unregisterListener(routeStateListener);
    }

    /**
     * Registers an error state listener.
     */
    public void registerErrorStateListener(@Nonnull ErrorStateListener errorStateListener) {
        // Needs no session, like route-state listener registration.
        Tracker.runTracked("FoxtrotSDK::registerErrorStateListener()", () -> registerErrorStateListenerInternal(errorStateListener));
    }

    private void registerErrorStateListenerInternal(ErrorStateListener errorStateListener) {
        eventLogger.log(analyticsTracker.createRegisterErrorStateListenerEvent(errorStateListener));
        checkNotNull(errorStateListener, "errorStateListener cannot be null");
        // Error-state listeners are kept by errorStateRegistry until unregistered.
        errorStateRegistry.registerListener(errorStateListener);
    }

    /**
     * Unregisters an error state listener.
     */
    public void unregisterErrorStateListener(@Nonnull ErrorStateListener errorStateListener) {
        Tracker.runTracked("FoxtrotSDK::unregisterErrorStateListener()", () -> unregisterErrorStateListenerInternal(errorStateListener));
    }

    private void unregisterErrorStateListenerInternal(ErrorStateListener errorStateListener) {
        eventLogger.log(analyticsTracker.createUnregisterErrorStateListenerEvent(errorStateListener));
        checkNotNull(errorStateListener, "errorStateListener cannot be null");
        // Removal is delegated to errorStateRegistry with the same listener instance.
        errorStateRegistry.unregisterListener(errorStateListener);
    }

    /**
     * True while fewer than 30,000 ms have passed since the last started refresh. For example,
     * last=100_000 and now=125_000 gives 25_000, so the refresh is skipped; now=131_000 gives
     * 31_000, so it runs.
     */
    private boolean isRefreshedRecently() {
        long nowLongMillis = Clocks.now().getMillis();
        long msElapsed = nowLongMillis - lastRefreshMillis;
        return msElapsed < 30_000L;
    }

    /**
     * Refreshes all assigned routes for the current driver session,
     * at most once every 30 seconds.
     */
    public void refreshAssignedRoutes() {
        // The call and its analytics event are logged every time, even when the refresh is then
        // skipped.
        Tracker.logOutcome("FoxtrotSDK::refreshAssignedRoutes()", CallResult.Status.CALLED);
        eventLogger.log(analyticsTracker.createRefreshAssignedRoutesEvent());
        // A call inside the window is dropped, not queued. No session check is made here.
        if (!isRefreshedRecently()) {
            // The sync is started without waiting for it. The timestamp is set as soon as it
            // starts, not when it finishes.
            assignedRoutesRefresher.syncAsync();
            lastRefreshMillis = Clocks.now().getMillis();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private static FoxtrotSDK requireInstance() {
        // Thrown until setup() has assigned the instance. Reached through getInstance().
        if (instance == null) {
            throw new ContextException("Must call FoxtrotSDK.setup(context, apiKey) first.");
        }
        return instance;
    }

    /* Quantity APIs */

    /**
     * Adds delivery attempts per waypoint; each waypoint may have several attempts,
     * which may carry quantities.
     */
    public void addDeliveryAttempts(@Nonnull Map<String, Collection<DeliveryAttempt>> attemptsMap) {
        // No status or quantity rules are applied on this path: statuses and quantities pass
        // straight through to routeActions.
        Tracker.runTracked("FoxtrotSDK::addDeliveryAttempts()", ImmutableMap.of("attemptMaps", StringUtils.nullToString(attemptsMap)), () -> addDeliveryAttemptsByCollection(attemptsMap));
    }

    private void addDeliveryAttemptsByCollection(Map<String, Collection<DeliveryAttempt>> attemptsMap) {
        eventLogger.log(analyticsTracker.createAddDeliveryAttemptsEvent(attemptsMap));
        // Only the map itself is null-checked. The session check follows.
        checkNotNull(attemptsMap, "attemptsMap cannot be null");
        AssignmentRecord session = currentSession();

        // copyOf rejects null keys and values. The Collection values inside are the caller's own
        // instances, not copies.
        routeActions.recordBatchAttempts(session, ImmutableMap.copyOf(attemptsMap));
    }
}
