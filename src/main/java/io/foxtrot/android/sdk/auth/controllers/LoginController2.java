/*
 * Drives driver authentication for the SDK. Three public entry points each build a LoginRequest,
 * resolve credentials from the locally cached AuthResult or from the route service, then load
 * client settings and a pubsub channel into a LoginStateBuilder. completeLoginFlow stores the
 * result in a database transaction, connects the channel manager and may wait for a first sync;
 * finishLogin then records the driver and notifies registered callbacks on their own Handlers.
 * Every chain ends in recoverFromErrors, which maps failures to LoginError callbacks and rethrows.
 * currentRequest ties these asynchronous steps together: only the most recent request may finish,
 * and logout clears it.
 */
package io.foxtrot.android.sdk.auth.controllers;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.device.DeviceInfoProvider;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.internal.CalibrationProvider;
import io.foxtrot.android.sdk.internal.CausedException;
import io.foxtrot.android.sdk.internal.CheckedException;
import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.internal.DatabaseExecutor;
import io.foxtrot.android.sdk.internal.DeviceInfo;
import io.foxtrot.android.sdk.internal.DriverRouteService;
import io.foxtrot.android.sdk.internal.ErrorHandler;
import io.foxtrot.android.sdk.internal.Exceptions;
import io.foxtrot.android.sdk.internal.FullException;
import io.foxtrot.android.sdk.internal.GenericException;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.ModelStore;
import io.foxtrot.android.sdk.internal.RequestMatcher;
import io.foxtrot.android.sdk.internal.RouteSyncer;
import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.android.sdk.internal.ScheduledExecutor;
import io.foxtrot.android.sdk.internal.ServiceException;
import io.foxtrot.android.sdk.internal.SessionHandler;
import io.foxtrot.android.sdk.internal.ShutdownHandler;
import io.foxtrot.android.sdk.internal.StringPair;
import io.foxtrot.android.sdk.internal.Syncable;
import io.foxtrot.android.sdk.internal.Tracker;
import io.foxtrot.android.sdk.internal.UserSettingsHolder;
import io.foxtrot.android.sdk.internal.ValueStore;
import io.foxtrot.android.sdk.internal.Broadcaster;
import io.foxtrot.android.sdk.internal.ChannelManager;
import io.foxtrot.android.sdk.models.AuthResult;
import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.ErrorState;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.annimon.stream.function.Consumer;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.Sets;
import io.foxtrot.deps.google.guava.hash.Hashing;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds no login state of its own besides currentRequest and the callback set; every other field
 * is a collaborator injected through createLoginController.
 */
public class LoginController2 implements LoginController {

    private final ShutdownHandler shutdownHandler;
    private final UserSettingsHolder accountStore;
    private final Syncable connectionWaiter;
    private final DatabaseExecutor databaseExecutor;
    private final DriverRouteService<DeviceInfo> routeService;
    private final SessionHandler sessionHandler;
    private final ModelStore modelStore;
    private final ScheduledExecutor taskExecutor;
    private final ErrorHandler errorReporter;
    private final ConnectivityChecker networkAvailability;
    private final ErrorStateDispatcher stateManager;
    private final ValueStore sessionCleaner;
    private final Logger logger;
    private final Broadcaster broadcaster;
    private final DeviceInfoProvider deviceInfo;
    private final RouteSyncer eventPublisher;
    private final CalibrationProvider configuration;
    /**
     * Upper bound, in milliseconds, on how long waitForSync holds a new login waiting for its
     * first sync before completing anyway.
     */
    private final long timeoutMillis;
    private final RequestMatcher resumeChecker;
    private final MetricsRecorder metricsTracker;
    /**
     * Keeps the time of the last driver refresh; refreshDriverIfStale reads it and rewrites it
     * after enqueueing an update.
     */
    private final SdkModel lastRefreshStore;
    /**
     * Latest login request, compared by identity in completeLoginFlow. Each entry point replaces
     * it and logout sets it to null, so any older chain still running fails with GenericException
     * instead of storing its result.
     */
    private final AtomicReference<LoginRequest> currentRequest = new AtomicReference<>();
    /**
     * Concurrent set so callbacks can be added or removed while a notification loop iterates;
     * adding an equal callback twice keeps one entry.
     */
    private final Set<LoginCallback> loginCallbacks = Sets.newConcurrentHashSet();
    private final EventSink eventBus;
    private final SDKEventFactory eventFactory;
    private final ChannelManager channelManager;

    /**
     * Private; instances come only from createLoginController.
     */
    private LoginController2(ShutdownHandler shutdownHandler,
                            UserSettingsHolder accountStore,
                            Syncable connectionWaiter,
                            DatabaseExecutor databaseExecutor,
                            RouteSyncer eventPublisher,
                            DriverRouteService<DeviceInfo> routeService,
                            SessionHandler sessionHandler,
                            ModelStore modelStore,
                            ScheduledExecutor taskExecutor,
                            ErrorHandler errorReporter,
                            ConnectivityChecker networkAvailability,
                            ErrorStateDispatcher stateManager,
                            ValueStore sessionCleaner,
                            Logger logger,
                            Broadcaster broadcaster,
                            DeviceInfoProvider deviceInfo,
                            long timeoutMillis,
                            CalibrationProvider configuration,
                            RequestMatcher resumeChecker,
                            MetricsRecorder metricsTracker,
                            SdkModel lastRefreshStore,
                            EventSink eventBus,
                            SDKEventFactory eventFactory,
                            ChannelManager channelManager) {
        this.shutdownHandler = shutdownHandler;
        this.accountStore = accountStore;
        this.connectionWaiter = connectionWaiter;
        this.databaseExecutor = databaseExecutor;
        this.routeService = routeService;
        this.sessionHandler = sessionHandler;
        this.eventPublisher = eventPublisher;
        this.modelStore = modelStore;
        this.taskExecutor = taskExecutor;
        this.errorReporter = errorReporter;
        this.networkAvailability = networkAvailability;
        this.stateManager = stateManager;
        this.sessionCleaner = sessionCleaner;
        this.logger = logger;
        this.broadcaster = broadcaster;
        this.deviceInfo = deviceInfo;
        this.timeoutMillis = timeoutMillis;
        this.configuration = configuration;
        this.resumeChecker = resumeChecker;
        this.metricsTracker = metricsTracker;
        this.lastRefreshStore = lastRefreshStore;
        this.eventBus = eventBus;
        this.eventFactory = eventFactory;
        this.channelManager = channelManager;
    }

    /**
     * Arguments map one to one onto fields, with eventPublisher passed before routeService,
     * matching the constructor's order.
     */
    public static LoginController createLoginController(ShutdownHandler shutdownHandler, UserSettingsHolder accountStore, Syncable connectionWaiter, DatabaseExecutor databaseExecutor, RouteSyncer eventPublisher, DriverRouteService<DeviceInfo> routeService, SessionHandler sessionHandler, ModelStore modelStore, ScheduledExecutor taskExecutor, ErrorHandler errorReporter, ConnectivityChecker networkAvailability, ErrorStateDispatcher stateManager, ValueStore sessionCleaner, Logger logger, Broadcaster broadcaster, DeviceInfoProvider deviceInfo, long timeoutMillis, CalibrationProvider configuration, RequestMatcher resumeChecker, MetricsRecorder metricsTracker, SdkModel lastRefreshStore, EventSink eventBus, SDKEventFactory eventFactory, ChannelManager channelManager) {
        return new LoginController2(shutdownHandler, accountStore, connectionWaiter, databaseExecutor, eventPublisher,
                routeService, sessionHandler, modelStore, taskExecutor, errorReporter, networkAvailability, stateManager
                , sessionCleaner, logger, broadcaster, deviceInfo, timeoutMillis, configuration, resumeChecker,
                metricsTracker, lastRefreshStore, eventBus, eventFactory, channelManager);
    }

    /**
     * Uses the stored session's API key as the unique key and resolves credentials through
     * resumeWithSession, so a cached result is reused only for the same driver and key hash.
     */
    @Override
    public ListenableFuture<AuthResult> login(Driver driver) {
        // A fresh UUID makes each request a distinct object, which the identity check in
        // completeLoginFlow relies on.
        final var request = LoginRequest.create(driver, UUID.randomUUID().toString());
        // Published before the work is submitted, so a call made later supersedes this one even if
        // this chain finishes last.
        currentRequest.set(request);

        // The lambda returns a future; submitNested runs it on the executor and yields a future of
        // the builder itself, which completeLoginFlow consumes.
        final var nested = taskExecutor.submitNested(() -> loginInternal(request));

        final var chain = taskExecutor.transformAsync(nested, this::completeLoginFlow);

        // Post-processing is attached before recovery, so finishLogin runs only on success, while
        // any failure from the whole chain, finishLogin included, reaches mapErrorToResult.
        return recoverFromErrors(withPostProcessing(chain));
    }

    private ListenableFuture<LoginStateBuilder> loginInternal(LoginRequest request) throws Exception {
        return startResumeLogin(request);
    }

    /**
     * Logs in with a caller-supplied key (named pubsubChannelId here) that becomes the unique key;
     * the key is also sent to findByDriver when no usable local token exists.
     */
    @Override
    public ListenableFuture<AuthResult> loginWithChannel(Driver driver,
                                                         String pubsubChannelId) {
        final var request = LoginRequest.create(driver, UUID.randomUUID().toString());
        currentRequest.set(request);

        final var nested = taskExecutor.submitNested(() -> loginWithKeyInternal(request, pubsubChannelId));

        final var chain = taskExecutor.transformAsync(nested, this::completeLoginFlow);

        return recoverFromErrors(withPostProcessing(chain));
    }

    private ListenableFuture<LoginStateBuilder> loginWithKeyInternal(final LoginRequest request,
                                                                     final String win) throws Exception {
        return startLoginWithKey(request, win);
    }

    /**
     * Restores only from the local cache: with an empty unique key, any cached result for the same
     * driver id that holds a token is accepted, and anything else fails as INVALID_RESUME_STATE.
     */
    @Override
    public ListenableFuture<AuthResult> resumeLogin(Driver driver) {
        final var request = LoginRequest.create(driver, UUID.randomUUID().toString());
        currentRequest.set(request);

        final var nested = taskExecutor.submitNested(() -> resumeInternal(request));

        final var chain = taskExecutor.transformAsync(nested, this::completeLoginFlow);

        return recoverFromErrors(withPostProcessing(chain));
    }

    private ListenableFuture<LoginStateBuilder> resumeInternal(final LoginRequest request) throws Exception {
        return startLoginWithDriver(request);
    }

    private ListenableFuture<LoginStateBuilder> startLoginWithDriver(LoginRequest request) {
        final var builder = LoginStateBuilder.create();
        builder.setState(request);
        // An empty key makes hasMatchingKey accept any stored hash, leaving the driver id as the
        // only match criterion.
        builder.setUniqueKey("");

        final var startResume = resumeFromCache(builder);
        // All three start methods run the same two steps after resolving credentials: settings
        // first, then the pubsub channel. Each step sees the autoRefresh flag set by the resume
        // step.
        final var withDriver = taskExecutor.transformAsync(startResume, this::applyClientConfig);
        final var startLogin = taskExecutor.transformAsync(withDriver, this::fetchPubsubChannel);
        return startLogin;
    }

    private ListenableFuture<LoginStateBuilder> startLoginWithKey(LoginRequest request,
                                                                  String key) {
        final var builder = LoginStateBuilder.create();
        builder.setState(request);
        builder.setUniqueKey(key);

        final var startResume = resumeWithKey(builder, key);
        final var withDriver = taskExecutor.transformAsync(startResume, this::applyClientConfig);
        final var startLogin = taskExecutor.transformAsync(withDriver, this::fetchPubsubChannel);
        return startLogin;
    }

    private ListenableFuture<LoginStateBuilder> startResumeLogin(LoginRequest request) {
        final var builder = LoginStateBuilder.create();
        builder.setState(request);
        // An absent API key becomes the empty string, which matches any stored key hash.
        builder.setUniqueKey(sessionHandler.getStore().getApiKey().orElse(""));

        final var startResume = resumeWithSession(builder);
        final var withDriver = taskExecutor.transformAsync(startResume, this::applyClientConfig);
        final var startLogin = taskExecutor.transformAsync(withDriver, this::fetchPubsubChannel);
        return startLogin;
    }

    private ListenableFuture<AuthResult> withPostProcessing(ListenableFuture<AuthResult> chain) {
        return taskExecutor.transform(chain, this::finishLogin);
    }

    private ListenableFuture<AuthResult> recoverFromErrors(ListenableFuture<AuthResult> chain) {
        return taskExecutor.catching(chain, Throwable.class, this::mapErrorToResult);

    }

    private AuthResult finishLogin(AuthResult result) {
        // Miscellaneous post login tasks
        sessionCleaner.set(result.getDriver().getId());

        sessionHandler.close();

        // Callbacks receive a Driver carrying only the id and name from the result.
        notifyLoginSuccess(toDriver(result));

        broadcaster.notifyFinish();
        return result;
    }

    /**
     * Reuses stored settings unless the resume step set autoRefresh or none are stored; otherwise
     * it loads them from the route service with the builder's credentials. Example: with
     * autoRefresh false and settings stored, the builder completes at once; with autoRefresh true,
     * the stored settings are ignored and replaced in the builder by the loaded ones.
     */
    private ListenableFuture<LoginStateBuilder> applyClientConfig(LoginStateBuilder builder) {
        final var settings = accountStore.getSettings();

        if (!builder.isAutoRefresh() && settings.isPresent()) {
            return Futures.immediateFuture(builder.setClientConfig(settings.get()));
        } else {
            final var future = routeService.loadSettings(builder.getCredentials());
            return taskExecutor.transform(future, builder::setClientConfig);
        }
    }

    /**
     * Keeps an existing channel only when autoRefresh is false. Otherwise it registers a device
     * token under a random UUID and uses the returned name as the channel, so a login with
     * autoRefresh always gets a newly registered channel.
     */
    private ListenableFuture<LoginStateBuilder> fetchPubsubChannel(LoginStateBuilder builder) {
        final var pubsubChannel = builder.getPubsubChannel();
        if (!builder.isAutoRefresh() && pubsubChannel.isPresent()) {
            return Futures.immediateFuture(builder);
        } else {
            final var future = routeService.registerDeviceToken(builder.getCredentials(), UUID.randomUUID().toString());
            return taskExecutor.transform(future, name -> withPubsubChannel(builder, name));
        }
    }

    private static LoginStateBuilder withPubsubChannel(LoginStateBuilder builder, String pubsubChannel) {
        return builder.setPubsubChannel(Optional.of(pubsubChannel));
    }

    /**
     * Never contacts the server. It succeeds only with a cached, matching result that holds an
     * auth token, and its CheckedException is mapped to INVALID_RESUME_STATE.
     */
    private ListenableFuture<LoginStateBuilder> resumeFromCache(LoginStateBuilder builder) {
        final var request = builder.getState();

        final var localSession = findMatchingResult(request.getDriver(), builder.getUniqueKey());
        if (localSession.isPresent()) {
            final var result = localSession.get();
            if (result.getAuthToken().isPresent()) {
                return Futures.immediateFuture(builder.applyAuthResult(result));
            }
        }

        return Futures.immediateFailedFuture(new CheckedException("Different driver or no driver to resume"));
    }

    private ListenableFuture<LoginStateBuilder> resumeWithKey(LoginStateBuilder builder, String key) {
        final var state = builder.getState();

        final var localSession = findMatchingResult(state.getDriver(), builder.getUniqueKey());
        if (localSession.isPresent()) {
            // We have a matching record in the local database so try to use that
            final var result = localSession.get();
            if (result.getAuthToken().isPresent()) {
                return Futures.immediateFuture(builder.applyAuthResult(result));
            } else {
                // Missing token
                final var future = loadSessionDetails(builder, key);
                // The local record exists but lacks a token. Remote details replace the
                // credentials, and with autoRefresh false and the channel cleared, stored settings
                // are kept but a new channel is registered.
                return taskExecutor.transform(future, (mapping) -> clearAuthToken(builder, mapping));
            }
        } else {
            // There is no matching local session, check if there is something remote
            final var future = loadSessionDetails(builder, key);
            // No local record: autoRefresh true forces settings and channel to be reloaded and the
            // old state to be shut down, and in waitForSync it adds a bounded wait for the first
            // sync.
            return taskExecutor.transform(future, (mapping) -> restoreAuthToken(builder, mapping));
        }
    }

    /**
     * mapping is the same builder returned by copySessionDetails, so its fetched credentials are
     * already in place.
     */
    private static LoginStateBuilder clearAuthToken(LoginStateBuilder builder, LoginStateBuilder mapping) {
        return builder.setAutoRefresh(false).setPubsubChannel(Optional.empty());
    }

    private static LoginStateBuilder restoreAuthToken(LoginStateBuilder builder, LoginStateBuilder mapping) {
        // Replaces the fetched credentials with the auth token they contain.
        return builder.setAutoRefresh(true).setCredentials(mapping.getCredentials().getAuthToken());
    }

    /**
     * Same three cases as resumeWithKey, but the remote lookup goes through fetchSessionForResume
     * using the stored API key.
     */
    private ListenableFuture<LoginStateBuilder> resumeWithSession(LoginStateBuilder builder) {
        final var request = builder.getState();

        final var localSession = findMatchingResult(request.getDriver(), builder.getUniqueKey());
        if (localSession.isPresent()) {
            final var result = localSession.get();
            if (result.getAuthToken().isPresent()) {
                return Futures.immediateFuture(builder.applyAuthResult(result));
            } else {
                // Missing token
                return taskExecutor.transform(fetchSessionForResume(builder),
                        (mapping) -> clearAuthTokenOnFailure(builder,
                                mapping));
            }
        } else {

            // No local record: autoRefresh true, with the same consequences as in resumeWithKey.
            return taskExecutor.transform(fetchSessionForResume(builder), (mapping) -> markAuthenticated(builder
                    , mapping));
        }
    }

    private static LoginStateBuilder clearAuthTokenOnFailure(LoginStateBuilder builder,
                                                             LoginStateBuilder mapping) {
        return builder.setAutoRefresh(false).setPubsubChannel(Optional.empty());
    }

    private static LoginStateBuilder markAuthenticated(LoginStateBuilder builder,
                                                             LoginStateBuilder mapping) {
        return builder.setAutoRefresh(true);
    }

    private ListenableFuture<LoginStateBuilder> fetchSessionForResume(LoginStateBuilder builder) {
        final var apiKey = sessionHandler.getStore().getApiKey();
        // A missing stored key while online is a resume-state problem (CheckedException,
        // INVALID_RESUME_STATE); offline always fails as a network error, whatever the key.
        if (!apiKey.isPresent() && networkAvailability.isConnected()) {
            return Futures.immediateFailedFuture(new CheckedException("No stored session to resume"));
        }

        if (networkAvailability.isConnected()) {
            // Reached only when online with a key present, so get() cannot fail here.
            final var future = routeService.findByDriverFiltered(apiKey.get(), builder.getState().getDriver(),
                    Optional.empty());
            return taskExecutor.transform(future, (response) -> applySessionDetails(builder, response));
        } else {
            return Futures.immediateFailedFuture(new CausedException());
        }
    }

    private static LoginStateBuilder applySessionDetails(LoginStateBuilder builder, StringPair response) {
        // The response pair carries credentials as key and the DC ext id as value.
        builder.setCredentials(response.getKey());
        builder.setDcExtId(response.getValue());
        return builder;
    }

    private ListenableFuture<LoginStateBuilder> loadSessionDetails(LoginStateBuilder builder, String key) {
        // Unlike fetchSessionForResume, this looks the driver up by the supplied key rather than
        // the stored API key, and it fails as a network error when offline.
        if (networkAvailability.isConnected()) {
            final var future = routeService.findByDriver(builder.getState().getDriver(), key);
            return taskExecutor.transform(future, (response) -> copySessionDetails(builder, response));
        } else {
            return Futures.immediateFailedFuture(new CausedException());
        }
    }

    private static LoginStateBuilder copySessionDetails(LoginStateBuilder builder, StringPair response) {
        builder.setCredentials(response.getKey());
        builder.setDcExtId(response.getValue());
        return builder;
    }

    /**
     * Checks run in this order and the first matching type wins. The error is always rethrown, so
     * the returned future still fails after callbacks are told. A GenericException from a
     * superseded request produces no callback and no report; other unmatched types are reported
     * with true.
     */
    private AuthResult mapErrorToResult(Throwable error) {
        if (error instanceof FullException) {
            // Invalid api key
            failInvalidApiKey();
        } else if (error instanceof ServiceException) {
            failNetworkError();
            // Service errors are also reported, with false; CausedException only notifies
            // callbacks.
            errorReporter.handleError(error, false);
        } else if (error instanceof CausedException) {
            failNetworkError();
        } else if (error instanceof CheckedException) {
            failInvalidResumeState();
        } else if (!(error instanceof GenericException)) {
            errorReporter.handleError(error, true);
        }
        throw Exceptions.asRuntime(error);
    }

    /**
     * Reads the single cached driver result inside a transaction and keeps it only if it belongs
     * to the same driver and key.
     */
    private Optional<AuthResult> findMatchingResult(Driver driver, String uniqueKey) {
        return databaseExecutor.runInTransaction(def -> {
            return modelStore.findDriver().flatMap(result -> matchCachedResult(driver, uniqueKey, result));
        });
    }

    private Optional<AuthResult> matchCachedResult(Driver driver, String uniqueKey, AuthResult result) {
        if (result.getDriver().getId().equals(driver.getId())
                && hasMatchingKey(uniqueKey, result)) {
            return Optional.of(result);
        } else {
            return Optional.empty();
        }
    }

    private boolean hasMatchingKey(String uniqueKey, AuthResult result) {
        Optional<String> storedHash = result.getUniqueKeyHash();
        if (!storedHash.isPresent() || uniqueKey.isEmpty()) {
            // Without a stored hash or a key the result counts as a match
            return true;
        }
        // Example: saveLoginResult hashes the key the same way, so resuming with the same key
        // compares equal hex strings, while a different key gives a different hash and no match.
        final String keyHash = Hashing.sha256().hashString(uniqueKey, StandardCharsets.UTF_8).toString();
        return keyHash.equals(storedHash.get());
    }

    private void notifyLoginSuccess(final Driver driver) {
        forEachCallback(callback -> notifySuccess(driver, callback));
        // The success event is logged right away, while the callbacks themselves run later on
        // their handlers.
        eventBus.log(eventFactory.createLoginCallbackOnSuccessEvent(driver));
    }

    private void notifySuccess(Driver driver, LoginCallback c) {
        c.onSuccess();
        c.onSuccess(driver);
        // LOGIN_REQUIRED is cleared from inside each posted callback, so it is cleared once per
        // registered callback and not at all when none are registered.
        stateManager.removeErrors(EnumSet.of(ErrorState.LOGIN_REQUIRED));
    }

    private void failInvalidApiKey() {
        failWithError(LoginError.INVALID_API_KEY);
    }

    private void failNetworkError() {
        failWithError(LoginError.NETWORK_ERROR);
    }

    private void failInvalidResumeState() {
        failWithError(LoginError.INVALID_RESUME_STATE);
    }

    private void failWithError(final LoginError error) {
        // Each error is delivered to every callback through its handler and logged as one event.
        forEachCallback(callback -> notifyError(error, callback));
        eventBus.log(eventFactory.createLoginCallbackOnErrorEvent(error));
    }

    private static void notifyError(final LoginError error, LoginCallback callback) {
        callback.onError(error);
    }

    private void forEachCallback(Consumer<LoginCallback> consumer) {
        Stream.of(loginCallbacks)
              .forEach(callback -> postCallback(consumer, callback));
    }

    private void postCallback(Consumer<LoginCallback> consumer, LoginCallback callback) {
        // post returns false when the handler cannot accept the task; that callback then misses
        // the notification and only a log line is written.
        if (!callback.getHandler().post(() -> invokeCallback(consumer, callback))) {
            logger.error("Failed to post login callback to Handler");
        }
    }

    private static void invokeCallback(Consumer<LoginCallback> consumer, LoginCallback callback) {
        consumer.accept(callback);
    }

    private void refreshDriverIfStale(AssignmentRecord assignmentRecord) {
        long now = Clocks.now().getMillis();
        long previous = lastRefreshStore.getLastRefreshMillis();

        // 18 hours is 64,800,000 ms. For example, a last refresh 20 hours ago gives 72,000,000 ms,
        // so an update is enqueued and the time reset; exactly 18 hours does not qualify because
        // the test is strict.
        if (now - previous > TimeUnit.HOURS.toMillis(18L)) {
            DeviceInfo deviceInfo = this.deviceInfo.getDeviceInfo();
            eventPublisher.enqueueUpdate(assignmentRecord, deviceInfo);
            // Reads the clock again instead of reusing now, and stamps the time only after
            // enqueueing.
            lastRefreshStore.setLastRefreshMillis(Clocks.now().getMillis());
        }
    }

    private ListenableFuture<AuthResult> completeLoginFlow(LoginStateBuilder builder) {
        // Only the most recent login request may complete
        if (currentRequest.get() == builder.getState()) {
            // A missing DC ext id falls back to "default" for the driver context.
            setDriverContext(builder.getDcExtId().orElse("default"));

            final Optional<String> apiKey = sessionHandler.getStore().getApiKey();
            final var credentials = builder.getCredentials();

            // Built from the stored session's API key, which may be absent, and the new
            // credentials.
            AssignmentRecord assignmentRecord = AssignmentRecord.create(apiKey, credentials);
            refreshDriverIfStale(assignmentRecord);

            ListenableFuture<Void> cleanUp;
            // Only a login with autoRefresh shuts down existing state before storing the new
            // result; a reused cached token keeps it.
            if (builder.isAutoRefresh()) {
                cleanUp = shutdownHandler.shutdown();
            } else {
                cleanUp = Futures.immediateFuture(null);
            }

            // Storing waits on the shutdown, so new data is written only after the old state is
            // torn down.
            final var saveDriver = taskExecutor.transform(cleanUp, (input) -> storeDriverAndReturn(builder, input));

            return taskExecutor.transformAsync(saveDriver, (authResult) -> waitForSync(builder, authResult));
        } else {
            // Stale request: GenericException fails the chain, and mapErrorToResult rethrows it
            // without callbacks.
            throw new GenericException();
        }
    }

    private AuthResult storeDriverAndReturn(LoginStateBuilder builder, Void _unused) {
        // Settings are saved before, and outside, the database transaction.
        accountStore.setSettings(builder.getClientConfig());
        return databaseExecutor.runInTransaction(def -> { return saveLoginResult(builder, def); });
    }

    private AuthResult saveLoginResult(LoginStateBuilder builder, DatabaseDefinition ignored) {
        sessionHandler.createSession(builder.getCredentials());

        // fetchPubsubChannel sets or keeps a channel on every path that reaches here; without one,
        // checkState throws IllegalStateException.
        Preconditions.checkState(builder.getPubsubChannel().isPresent(), "pubsubChannel is missing");
        final var pubsubChannel = builder.getPubsubChannel().get();
        modelStore.setPubsubChannel(pubsubChannel);

        // Stores the SHA-256 hex of the unique key, even an empty one, for hasMatchingKey on later
        // resumes.
        final var keyHash = Hashing.sha256().hashString(builder.getUniqueKey(), StandardCharsets.UTF_8).toString();
        modelStore.setUniqueKeyHash(keyHash);

        // setDcExtId returns the stored result, which becomes the login's AuthResult; the DC ext
        // id must be present here.
        final var result = modelStore.setDcExtId(builder.getDcExtId().get());

        String pubnubSubKey = builder.getClientConfig().getPubnubSubKey();
        // Connects with the settings' subscribe key before subscribing to the channel.
        channelManager.connect(pubnubSubKey);
        channelManager.subscribe(pubsubChannel);

        var calibration = configuration.getCalibration();

        result.getDriver().getId();

        return result;
    }

    private ListenableFuture<AuthResult> waitForSync(LoginStateBuilder builder,
                                                     AuthResult result) throws Exception {
        // When the settings match resumeChecker, no sync is started at all.
        if (resumeChecker.matches(builder.getClientConfig())) {

            return Futures.<AuthResult>immediateFuture(result);
        } else {
            if (!builder.isAutoRefresh()) {
                // Ignore and just return
                connectionWaiter.syncAsync();

                return Futures.<AuthResult>immediateFuture(result);
            } else {
                // New login: wait for a sync, but no longer than the timeout
                final var future = connectionWaiter.syncAsync();
                // withTimeout fails the wait with TimeoutException after timeoutMillis. The catch
                // below turns only that into success, so other sync errors still fail the login.
                final var timeout = taskExecutor.withTimeout(future, timeoutMillis, TimeUnit.MILLISECONDS);
                final var mapping = taskExecutor.transform(timeout, (_do_not_care) -> passThroughOnSync(result,
                        _do_not_care));
                return taskExecutor.catching(mapping, TimeoutException.class,
                        (exception) -> passThroughOnTimeout(result, exception));
            }
        }

    }

    private void setDriverContext(String driver) {

        var calibration = configuration.getCalibration();
        var context = ImmutableMap.of("dc ext-id", driver);

        // Installs the current calibration as the Tracker sink before the login result is stored.
        Tracker.setSink(configuration.getCalibration());
    }

    /**
     * Copies only id and name.
     */
    private static Driver toDriver(AuthResult result) {
        return Driver.builder()
                     .setId(result.getDriver().getId())
                     .setName(result.getDriver().getName())
                     .build();
    }

    private static AuthResult passThroughOnSync(AuthResult input, Boolean ignored) {
        return input;
    }

    private static AuthResult passThroughOnTimeout(AuthResult result, TimeoutException exception) {
        // Ignore the failure to sync
        return result;
    }

    private Void onLogoutComplete(Void _unused) {
        sessionCleaner.get();
        return null;
    }

    @Override
    public ListenableFuture<Void> logout() {
        // Clearing the request first makes any login still in flight fail its identity check
        // instead of storing a result after logout.
        currentRequest.set(null);
        ListenableFuture<Void> sessionFuture = taskExecutor.submitNested(shutdownHandler::shutdown);
        final var mapping = taskExecutor.transform(sessionFuture, this::onLogoutComplete);
        // Stops metrics right away, not after the shutdown completes.
        metricsTracker.stopRecording();
        return errorReporter.runGuarded(mapping, taskExecutor, true);
    }

    @Override
    public void addCallback(LoginCallback callback) {
        // Every notification is posted to the callback's handler, so a callback without one is
        // rejected at registration.
        Preconditions.checkNotNull(callback.getHandler(), "handler cannot be null");
        loginCallbacks.add(callback);
    }

    @Override
    public void removeCallback(LoginCallback callback) {
        // Notifications already posted to the handler still run after removal.
        loginCallbacks.remove(callback);
    }
}
