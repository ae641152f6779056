/*
 * Runs a binder service that keeps named client sessions, each with its own worker thread,
 * preferences, exception setup, local logging service and, once initialized, a
 * RecipeManagerInvoker. attach3 builds a SessionState and registers it in the shared sessions map.
 * initialize2 then posts an asynchronous setup onto that session's Handler, which ends in
 * onInitializeCompleted or onError on the client callback. The request methods post service-info
 * queries whose answers come back through ServiceCallbackAdapter and dispatchServiceInfo to the
 * same callback. terminate2 cancels pending work and returns the session to ATTACHED, while
 * detach2 also stops the thread and removes the session. Calls must follow attach, initialize,
 * request order, because requests are silently dropped until the session reports initialized.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.csx.sagent.client.aidl.BooleanParcelable;
import com.draratro.csx.sagent.client.aidl.ComponentConfigParcelable;
import com.draratro.csx.sagent.client.aidl.IClientManagerService;
import com.draratro.csx.sagent.client.aidl.IClientManagerServiceCallback;
import com.draratro.csx.sagent.client.aidl.IntParcelable;
import com.draratro.csx.sagent.client.aidl.JsonParcelable;
import com.draratro.csx.sagent.client.aidl.SAgentErrorCodeParcelable;
import com.draratro.csx.sagent.client.aidl.ServiceInitParmParcelable;
import com.draratro.csx.sagent.client.aidl.StringParcelable;
import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.LocalClientLoggingService;
import com.draratro.csx.sagent.client.dialog.DialogType2;
import com.draratro.csx.sagent.client.service.lib.exception.ExceptionHandlerSetup;
import com.draratro.csx.sagent.client.service.lib.logging.LoggingInfoAppender;
import com.draratro.csx.sagent.client.service.lib.presentation.ServiceCallback;
import com.draratro.csx.sagent.client.service.lib.presentation.DialogPresentationParcelable;
import com.draratro.csx.sagent.client.service.lib.net.WarmUpService;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.InvokerContext;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ExecutionState;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RecipeManagerInvoker;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.logging.exception.ExceptionLog;
import com.draratro.csx.sagent.logging.log.SAgentClientErrorReport;
import com.draratro.csx.sagent.logging.log.SAgentClientLog;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.recipe.common.contacts.ContactCache;
import com.draratro.csx.sagent.recipe.core.reverse.ReverseInvokeListener;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.RecognizerSelectSetting;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TracePoint;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.preference.Preference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.draratro.csx.sagent.util.timing.PerformanceLog;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each public method returns an SAgentErrorCodeParcelable status and passes any data back through
 * the parcelable output argument it is given; asynchronous results go to the session callback.
 */
public class ClientManagerServiceImpl extends IClientManagerService.Stub {

    /** ロガー */
    protected static final Logger LOGGER = LoggerFactory.getLogger(ClientManagerServiceImpl.class.getSimpleName());

    /**
     * Context shared by every session; it supplies preferences, package info and the loaded
     * configuration.
     */
    private final Context mContext;

    /**
     * One connectivity checker is created in the constructor and handed to every session's logging
     * service, to WarmUpService and to every RecipeManagerInvoker.
     */
    private final ConnectivityChecker mNetworkHelper;

    /**
     * Loaded once per service instance and shared by all sessions; applyDebugSettings overwrites
     * its host name and protocol, so the session that applied its settings last decides the values
     * seen by everyone.
     */
    private final SAgentProperties mSAgentConfig;

    /**
     * Session name to state; ConcurrentHashMap because binder calls for different sessions can
     * arrive on different threads, while per-session work is serialized on each session's Handler.
     */
    protected final Map<String, SessionState> sessions = new ConcurrentHashMap<>();

    /**
     * Per-session bundle filled in stages: the constructor sets name and callback, attach3 adds
     * thread, handler, preferences, exception setup and logging, and the initialize task adds
     * client info and the invoker.
     */
    protected final class SessionState {
        /**
         * Moves ATTACHING, ATTACHED, INITIALIZING, INITIALIZED, TERMINATING and back to ATTACHED,
         * then DETACHING and DETACHED; isInitialized() on it gates every callback and request.
         */
        private final ConnectionStateMachine state = new ConnectionStateMachine();

        /**
         * Client-side callback; release() sets it to null, and notifyError is the only sender here
         * that checks for null before use.
         */
        private IClientManagerServiceCallback callback;

        private final String mSessionName;

        /**
         * Set on the session thread by the initialize task and cancelled by terminate2 from a
         * binder thread; both sides touch it inside synchronized (session). It is set back to null
         * only when initialization finishes in time.
         */
        private Future<Void> initFuture;

        /**
         * Named after the session; detach2 quits it and joins it, so its lifetime bounds the
         * session's lifetime.
         */
        private HandlerThread handlerThread;

        /**
         * Bound to handlerThread's looper; initialization, preference refreshes, requests, logging
         * and detach work all run on it one at a time.
         */
        public Handler handler;

        /**
         * Obtained for this session name in attach3; the debug and service preferences below are
         * read from it.
         */
        private PreferenceFactory preference;

        /**
         * Null until the initialize task runs; request runnables read it only after the state is
         * initialized.
         */
        private ClientAppInfo mClientAppInfo;

        private DebugPreference mDebugPreference;

        /**
         * Holds the user id and the selected recognizer that applyRecognizerSelect may change.
         */
        private ClientManagerServicePreference mClientManagerServicePreference;

        /**
         * Built with the prefixed user id; it installs the session thread's uncaught exception
         * handler and sends pending reports during initialization.
         */
        private ExceptionHandlerSetup mExUtil;

        /**
         * Set in attach3 and set to null during detach; postLogging checks for null so log calls
         * made after detach are dropped.
         */
        private LocalClientLoggingService localLogging;

        /**
         * Created only by the initialize task; request runnables call it only when the state is
         * initialized, so it is never touched while still null.
         */
        private RecipeManagerInvoker recipeInvoker;

        /**
         * Defaults to FULL_DISP and is replaced by applyDebugSettings; it is copied into every
         * ClientServiceInfo built for the session.
         */
        private DialogType dialogType = DialogType.FULL_DISP;

        /**
         * Passed to the RecipeManagerInvoker at initialization; see ReverseInvokeHandler for what
         * it does when called.
         */
        private ReverseInvokeListener reverseInvokeHandler = new ReverseInvokeHandler();

        /**
         * Read once in attach3; when true, ClientManagerUtils.addDevPrefix alters the user id sent
         * to logging and to the server info.
         */
        private boolean mIsDeveloper;

        /**
         * Private so that only this class creates sessions; every other field is left at its
         * default until attach3 or the initialize task fills it.
         */
        private SessionState(final String sessionName, final IClientManagerServiceCallback callback) {
            this.mSessionName = sessionName;
            this.callback = callback;
        }

        /**
         * Called by detach2 after the thread has been joined and the session removed from the map;
         * it drops callback, listener and invoker references, but handler and thread fields stay
         * as they were.
         */
        private void release() {
            this.callback = null;
            this.reverseInvokeHandler = null;
            this.recipeInvoker = null;
        }

        /**
         * Any reverse invocation fails at once with a RuntimeException from unsupportedLegacy, so
         * the null return below is never reached.
         */
        protected final class ReverseInvokeHandler implements ReverseInvokeListener {

            @Override
            public Object onReverseInvoke(ComponentConfigItem target, final Object argument, final Locale locale) {
                unsupportedLegacy();
                return null;
            }
        }

    }

    /**
     * Bridges the invoker's ServiceCallback to the client; events are relayed only while the
     * session is initialized, so results that arrive after terminate2 are dropped.
     */
    protected final class ServiceCallbackAdapter implements ServiceCallback {

        private final SessionState sessionState;

        public ServiceCallbackAdapter(final SessionState sessionState) {
            this.sessionState = sessionState;
        }

        /**
         * Always throws a RuntimeException through unsupportedLegacy; presentation events are not
         * handled by this service.
         */
        @Override
        public void onPresentation(final DialogPresentationParcelable dialogPresentation) {
            unsupportedLegacy();
        }

        /**
         * Sends any non-trivial service status first, then the requested info or defaults, so the
         * client sees the status before the data it relates to.
         */
        @Override
        public void onServiceInfo(final RecipeServiceInfoRequest request, final RecipeServiceInfo recipeServiceInfo,
                final SAgentException ex, final ServiceStatus serviceStatus) {
            if (this.sessionState.state.isInitialized()) {
                notifyServiceStatus(this.sessionState, serviceStatus);
                dispatchServiceInfo(this.sessionState, request, recipeServiceInfo, ex);
            }
        }

        /**
         * Passes true as withFeedback; notifyError only writes that flag to the debug log and uses
         * the same path either way.
         */
        @Override
        public void onError(final SAgentException ex, final ServiceStatus status) {
            if (this.sessionState.state.isInitialized()) {
                notifyServiceStatus(this.sessionState, status);
                notifyError(this.sessionState, ex, true);
            }
        }
    }

    /**
     * Shared failure for entry points this service does not support; it never returns normally.
     */
    private static void unsupportedLegacy() {
        throw new RuntimeException("don't use legacy ClientManagerService code.");
    }

    /**
     * Loads configuration synchronously and starts building the contact cache in the background;
     * the handler argument is not stored.
     */
    public ClientManagerServiceImpl(final Context context, final Handler handler) {
        LOGGER.debug("<{}>ctor() enter", Thread.currentThread().getId());
        this.mContext = context;
        this.mNetworkHelper = new ConnectivityChecker(new AppContextWrapper(context));
        this.mSAgentConfig = SAgentConfigLoader.loadProperties2(this.mContext);
        LOGGER.debug("<{}>ctor() leave", Thread.currentThread().getId());

        // Runs last, after the fields are set, and returns without waiting for the background
        // contact load to finish.
        buildInitialCache(this.mContext);
    }

    /**
     * Fills the caller's parcelable with the component configuration from ComponentConfigHolder; a
     * null argument yields SERVICE_OUTPUT_PARAMETER_NULL and nothing is read.
     */
    @Override
    public SAgentErrorCodeParcelable getComponentConfig(final ComponentConfigParcelable componentConfig) {
        if (componentConfig == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }
        componentConfig.setConfigItems((ComponentConfigHolder.getComponentConfig(this.mContext)));

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Builds a fresh session synchronously on the calling binder thread. An existing session with
     * the same name is fully detached first, so attaching twice replaces the old session instead
     * of running two.
     */
    @Override
    public SAgentErrorCodeParcelable attach3(String sessionName, IBinder token, IClientManagerServiceCallback callback) {

        LOGGER.debug("<{}>attach(session:{}) enter", Thread.currentThread().getId(), sessionName);

        PerformanceLog.recordTime(TracePoint.C_SERVICE_ATTACH_START);

        // Blocks until any old session's thread has finished, which can take up to the 10-second
        // terminate wait plus the time the thread needs to quit.
        detach2(sessionName);

        SessionState sessionState = new SessionState(sessionName, callback);
        // Set before the session is put in the map, so no other call can look it up while it is
        // still being built.
        sessionState.state.updateState(ConnectionState.ATTACHING);
        sessionState.handlerThread = new HandlerThread(sessionName);
        // Code on this thread that loads classes through the thread's context class loader will
        // use the loader that loaded this class.
        sessionState.handlerThread.setContextClassLoader(ClientManagerServiceImpl.class.getClassLoader());
        sessionState.handlerThread.start();
        // HandlerThread.getLooper() waits until the just-started thread has prepared its looper,
        // so the handler is usable at once.
        sessionState.handler = new Handler(sessionState.handlerThread.getLooper());
        sessionState.preference = PreferenceFactory.obtain(this.mContext, sessionName);
        sessionState.mDebugPreference = sessionState.preference.getPreference(DebugPreference.class);
        sessionState.mClientManagerServicePreference = sessionState.preference
                .getPreference(ClientManagerServicePreference.class);

        // Runs before any value is read from either preference below, so the log level and user id
        // reads see the initialized values.
        PreferenceInitializer.initialize(this.mContext,
                sessionState.mClientManagerServicePreference,
                sessionState.mDebugPreference,
                this.mSAgentConfig);

        sessionState.mIsDeveloper = ClientManagerUtils.isDeveloperMode();
        final int outputLogLevel = sessionState.mDebugPreference.getIntValue("output_log_level_key");

        // The same prefixing is repeated in buildClientServiceInfo, so logging and server info
        // carry the same id for the same preferences.
        final String userId = ClientManagerUtils.addDevPrefix(
                sessionState.mIsDeveloper,
                sessionState.mClientManagerServicePreference.getStringValue(
                        "user_id_string_key"));
        sessionState.mExUtil = new ExceptionHandlerSetup(this.mContext, userId, sessionState.mIsDeveloper);

        sessionState.localLogging = new LocalClientLoggingService(outputLogLevel, userId, sessionState.mIsDeveloper,
                sessionName, sessionState.mExUtil, this.mNetworkHelper,
                new ServerUrlProvider(sessionState.mDebugPreference, this.mSAgentConfig));

        // The logging service is started before the uncaught exception handler is installed and
        // before the session becomes visible.
        sessionState.localLogging.init();

        sessionState.mExUtil.setupUncaughtExceptionHandler(sessionState.handlerThread);
        // PerformanceLog is set up through a static call, so the most recently attached session's
        // log level is the one in effect.
        PerformanceLog.init(outputLogLevel);

        // The session is published only after every field set in this method is ready; the
        // ATTACHED state follows right after.
        this.sessions.put(sessionName, sessionState);

        sessionState.state.updateState(ConnectionState.ATTACHED);

        PerformanceLog.recordTime(TracePoint.C_SERVICE_ATTACH_END);

        LOGGER.debug("<{}>attach() leave", Thread.currentThread().getId());

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Reports whether the named session has reached INITIALIZED; an unknown name returns
     * SERVICE_SESSION_NAME_INVALID and leaves the output untouched.
     */
    @Override
    public SAgentErrorCodeParcelable isInitialized2(String sessionName, BooleanParcelable isInitialized) {
        LOGGER.debug("<{}>isInitialized(session:{})", Thread.currentThread().getId(), sessionName);

        final SessionState sessionState = this.sessions.get(sessionName);
        if (sessionState == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        isInitialized.setValue(sessionState.state.isInitialized());

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Queues a client-supplied log entry on the session thread and returns before it is written;
     * the session check comes before the null check, so an unknown name wins over a null log.
     */
    @Override
    public SAgentErrorCodeParcelable logMessage(final String sessionName, final JsonParcelable clientLoggingLog) {
        final SessionState sessionState = this.sessions.get(sessionName);
        if (sessionState == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        if (clientLoggingLog == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }

        // The JSON payload must hold an SAgentClientLoggingLog; any other object type makes this
        // cast throw ClassCastException on the binder thread.
        final SAgentClientLoggingLog log = (SAgentClientLoggingLog) clientLoggingLog.getObject();

        // Build info is added on the calling thread, before the entry is handed to the session
        // thread.
        LoggingInfoAppender.appendBuildInfo(log, "");
        postLogging(sessionState, log);

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Returns NO_ERROR as soon as the work is queued; the real outcome arrives later as
     * onInitializeCompleted, as onError, or, for interruption and cancellation, as no callback at
     * all.
     */
    @Override
    public SAgentErrorCodeParcelable initialize2(final String sessionName, final ServiceInitParmParcelable parm) {
        PerformanceLog.recordTime(TracePoint.C_SERVICE_INIT_START);
        LOGGER.debug("<{}>initialize(session:{}) enter", Thread.currentThread().getId(), sessionName);

        // Any earlier initialization is cancelled and the state reset to ATTACHED first; for a
        // name that was never attached, terminate2 does nothing and the lookup below fails.
        terminate2(sessionName);

        final SessionState session = this.sessions.get(sessionName);
        if (session == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        // The queued runnable blocks the session thread for up to 30 seconds while it waits for
        // the init task, so requests and preference refreshes posted meanwhile wait behind it.
        session.handler.post(new Runnable() {

            @Override
            public void run() {

                LOGGER.debug("<{}>initialize(session:{}) run enter", Thread.currentThread().getId(), sessionName);
                final long startTime = System.currentTimeMillis();
                // A new single-thread executor for each initialization; the finally block shuts it
                // down whatever the outcome.
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                try {
                    session.initFuture = executor.submit(new Callable<Void>() {

                        @Override
                        public Void call() {

                            LOGGER.debug("<{}>initialize(session:{}) run call enter", Thread.currentThread().getId(),
                                    sessionName);

                            // Set from the executor thread, so isInitialized() stays false until
                            // the steps below have finished.
                            session.state.updateState(ConnectionState.INITIALIZING);

                            // A null parm or client info throws here; it reaches the catch blocks
                            // as an ExecutionException whose cause is not an SAgentException.
                            session.mClientAppInfo = parm.getServiceInitParm().getClientAppInfo();
                            LOGGER.debug("<{}>initialize() run call localeForUserSpeech:{}, localeForAgentSpeech:{}, "
                                    + "localeForService:{}, deviceType:{}, bdAddress:{}", Thread.currentThread().getId(),
                                    session.mClientAppInfo.getLocaleForUserSpeech(),
                                    session.mClientAppInfo.getLocaleForAgentSpeech(),
                                    session.mClientAppInfo.getLocaleForService(),
                                    session.mClientAppInfo.getDeviceType(),
                                    session.mClientAppInfo.getBDAddress());

                            // client info
                            session.localLogging.setClientInfo(session.mClientAppInfo,
                                    buildClientServiceInfo(session));

                            // Runs after setClientInfo, so the logging service already holds the
                            // client and service info when the reports are sent.
                            session.mExUtil.sendReports(session.localLogging);

                            // request warm up first
                            WarmUpService.warmUp(ClientManagerServiceImpl.this.mNetworkHelper,
                                    ClientManagerServiceImpl.this.mSAgentConfig);

                            final ServiceCallbackAdapter serviceCallback = new ServiceCallbackAdapter(
                                    session);
                            // The invoker starts from a fixed DECIDED execution state, with null
                            // as its second argument.
                            final InvokerContext context = new InvokerContext(
                                    ClientManagerServiceImpl.this.mContext,
                                    null, new ExecutionState(ExecutionState.State.DECIDED));
                            final int outputLogLevel = session.mDebugPreference.getIntValue(
                                    "output_log_level_key");

                            // Create session instances
                            session.recipeInvoker = new RecipeManagerInvoker(context, serviceCallback,
                                    session.reverseInvokeHandler,
                                    outputLogLevel, session.localLogging, session.mExUtil,
                                    ClientManagerServiceImpl.this.mNetworkHelper,
                                    new ServerUrlProvider(session.mDebugPreference,
                                            ClientManagerServiceImpl.this.mSAgentConfig));

                            // The client info set above was built before this call, so it carries
                            // the dialog type from before it; later requests use the refreshed
                            // value.
                            applyDebugSettings(session);

                            // Set before the callback fires, so a client that sends requests from
                            // onInitializeCompleted finds the session already initialized.
                            session.state.updateState(ConnectionState.INITIALIZED);

                            try {
                                LOGGER.debug("<{}>initialize() run call mCallback.onInitializeCompleted()",
                                        Thread.currentThread().getId());
                                // A RemoteException here is only logged; the session stays
                                // INITIALIZED even if the client never hears of it.
                                session.callback.onInitializeCompleted();
                            } catch (RemoteException e) {
                                LOGGER.error("<{}>initialize() run call "
                                        + "mCallback.onInitializeCompleted() failed.",
                                        Thread.currentThread().getId(), e);
                            }

                            PerformanceLog.recordTime(TracePoint.C_SERVICE_INIT_END);

                            LOGGER.debug("<{}>initialize() run call leave", Thread.currentThread().getId());
                            return null;
                        }
                    });

                    // On timeout the task can still be running; shutdownNow in the finally block
                    // interrupts it. initFuture keeps the finished or cancelled future on every
                    // failure path.
                    session.initFuture.get(30, TimeUnit.SECONDS);
                    // Shares its lock with terminate2, so terminate2 never cancels a future
                    // reference while it is being cleared here.
                    synchronized (session) {
                        session.initFuture = null;
                    }

                } catch (final SAgentException e) {
                    LOGGER.debug("<{}>initialize() run future threw SAgentException", Thread.currentThread()
                            .getId());
                    session.state.updateState(ConnectionState.ATTACHED);
                    notifyError(session, e, false);
                } catch (final InterruptedException e) {
                    LOGGER.debug("<{}>initialize() run future threw InterruptedException", Thread.currentThread()
                            .getId());
                    session.state.updateState(ConnectionState.ATTACHED);
                } catch (final CancellationException e) {
                    LOGGER.debug("<{}>initialize() run future threw CancellationException", Thread.currentThread()
                            .getId());
                    session.state.updateState(ConnectionState.ATTACHED);
                } catch (final TimeoutException e) {
                    LOGGER.debug("<{}>initialize() run future threw TimeoutException", Thread.currentThread()
                            .getId());
                    session.state.updateState(ConnectionState.ATTACHED);
                    notifyError(session, new SAgentException(SAgentErrorCode.SERVICE_TIMEOUT, e), false);
                } catch (final ExecutionException e) {
                    final Throwable cause = e.getCause();
                    if (cause instanceof SAgentException) {
                        final SAgentException exception = SAgentException.class.cast(cause);
                        LOGGER.debug("<{}>initialize() run future threw ExecutionException cause:SAgentException({})",
                                Thread.currentThread().getId(), exception.getErrorCode());
                        session.state.updateState(ConnectionState.ATTACHED);
                        notifyError(session, exception, false);
                    } else {
                        LOGGER.debug("<{}>initialize() run future threw ExecutionException cause:Unexpected",
                                Thread.currentThread().getId());
                        // Any other cause is rethrown on the session thread and reaches the
                        // uncaught exception handler installed in attach3; the state is left at
                        // INITIALIZING.
                        throw new RuntimeException(cause);
                    }
                } finally {
                    // Interrupts a task still running after a timeout and releases the executor
                    // thread in every case.
                    executor.shutdownNow();
                    LOGGER.debug("<{}>initialize() run leave {}ms", Thread.currentThread().getId(),
                            (System.currentTimeMillis() - startTime));
                }

            }
        });

        LOGGER.debug("<{}>initialize() leave", Thread.currentThread().getId());

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Reads the stored user id through a fresh factory for the name, without looking up a session,
     * so it works for names that were never attached; no developer prefix is added.
     */
    @Override
    public SAgentErrorCodeParcelable getUserId(final String sessionName, final StringParcelable userIdParcelable) {
        if (userIdParcelable == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }
        final PreferenceFactory pf = PreferenceFactory.obtain(this.mContext, sessionName);
        userIdParcelable.setString(pf.getPreference(ClientManagerServicePreference.class).getStringValue(
                "user_id_string_key"));
        PreferenceFactory.destroyFactory();

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Writes the value and, if the session is attached, refreshes its debug settings on its
     * thread. An unknown preferenceName skips the write and returns
     * SERVICE_PREFERENCE_NAME_INVALID, but the refresh is still posted.
     */
    @Override
    public SAgentErrorCodeParcelable setPrefIntValue2(final String sessionName, final String preferenceName,
            final String key, final int value) {
        LOGGER.debug("setPrefIntValue(" + sessionName + ") enter");
        final PreferenceFactory pf = PreferenceFactory.obtain(this.mContext, sessionName);
        final Preference preference = pf.findPreference(preferenceName);
        if (preference != null) {
            preference.setIntValue(key, value);
        }
        // The factory is released before the session refresh is posted, so applyDebugSettings
        // reads through the session's own factory from attach3.
        PreferenceFactory.destroyFactory();

        final SessionState session = this.sessions.get(sessionName);
        if (session != null) {
            session.handler.post(new Runnable() {

                @Override
                public void run() {
                    LOGGER.debug("setPrefIntValue(" + sessionName + ") run enter");

                    applyDebugSettings(session);

                    LOGGER.debug("setPrefIntValue(" + sessionName + ") run leave");
                }
            });
        }

        LOGGER.debug("setPrefIntValue(" + sessionName + ") leave");
        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR
                : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    /**
     * Needs no attached session; if preferenceName is unknown, the result is left unchanged and
     * SERVICE_PREFERENCE_NAME_INVALID is returned.
     */
    @Override
    public SAgentErrorCodeParcelable getPrefBooleanValue(final String sessionName, final String preferenceName,
            final String key, final BooleanParcelable result) {
        if (result == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }
        final PreferenceFactory pf = PreferenceFactory.obtain(this.mContext, sessionName);
        final Preference preference = pf.findPreference(preferenceName);
        if (preference != null) {
            result.setValue(preference.getBooleanValue(key));
        }
        PreferenceFactory.destroyFactory();

        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR
                : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    /**
     * Same lookup and error rules as getPrefBooleanValue, for int values.
     */
    @Override
    public SAgentErrorCodeParcelable getPrefIntValue(final String sessionName, final String preferenceName,
            final String key, final IntParcelable result) {
        if (result == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }
        final PreferenceFactory pf = PreferenceFactory.obtain(this.mContext, sessionName);
        final Preference preference = pf.findPreference(preferenceName);
        if (preference != null) {
            result.setValue(preference.getIntValue(key));
        }
        PreferenceFactory.destroyFactory();

        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR
                : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    /**
     * Same lookup and error rules as getPrefBooleanValue, for string values.
     */
    @Override
    public SAgentErrorCodeParcelable getPrefStringValue(final String sessionName, final String preferenceName,
            final String key, final StringParcelable result) {
        if (result == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_OUTPUT_PARAMETER_NULL);
        }
        final PreferenceFactory pf = PreferenceFactory.obtain(this.mContext, sessionName);
        final Preference preference = pf.findPreference(preferenceName);
        if (preference != null) {
            result.setString(preference.getStringValue(key));
        }
        PreferenceFactory.destroyFactory();

        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR
                : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    /**
     * Same flow as setPrefIntValue2: write, release the factory, then refresh the session's debug
     * settings if it is attached.
     */
    @Override
    public SAgentErrorCodeParcelable setPrefStringValue2(final String sessionName, final String preferenceName,
            final String key, final String value) {
        LOGGER.debug("setPrefStringValue(" + sessionName + ") enter");
        final PreferenceFactory pf = PreferenceFactory.obtain(this.mContext, sessionName);
        final Preference preference = pf.findPreference(preferenceName);
        if (preference != null) {
            preference.setStringValue(key, value);
        }
        PreferenceFactory.destroyFactory();

        final SessionState session = this.sessions.get(sessionName);
        if (session != null) {
            session.handler.post(new Runnable() {

                @Override
                public void run() {
                    LOGGER.debug("setPrefStringValue(" + sessionName + ") run enter");

                    applyDebugSettings(session);

                    LOGGER.debug("setPrefStringValue(" + sessionName + ") run leave");
                }
            });
        }

        LOGGER.debug("setPrefStringValue(" + sessionName + ") leave");
        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR
                : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    /**
     * Same flow as setPrefIntValue2 for boolean values; the refresh is posted even when the
     * preference name is invalid.
     */
    @Override
    public SAgentErrorCodeParcelable setPrefBooleanValue2(final String sessionName, final String preferenceName,
            final String key, final boolean value) {
        LOGGER.debug("setPrefBooleanValue(" + sessionName + ") enter");
        final PreferenceFactory pf = PreferenceFactory.obtain(this.mContext, sessionName);
        final Preference preference = pf.findPreference(preferenceName);
        if (preference != null) {
            preference.setBooleanValue(key, value);
        }
        PreferenceFactory.destroyFactory();
        final SessionState session = this.sessions.get(sessionName);
        if (session != null) {
            session.handler.post(new Runnable() {

                @Override
                public void run() {
                    LOGGER.debug("setPrefBooleanValue(" + sessionName + ") run enter");

                    applyDebugSettings(session);

                    LOGGER.debug("setPrefBooleanValue(" + sessionName + ") run leave");
                }
            });
        }

        LOGGER.debug("setPrefBooleanValue(" + sessionName + ") leave");
        return new SAgentErrorCodeParcelable(preference != null ? SAgentErrorCode.NO_ERROR
                : SAgentErrorCode.SERVICE_PREFERENCE_NAME_INVALID);
    }

    /**
     * Tears down in a fixed order: terminate2, which clears the queue and resets the state, then
     * queued cleanup, then a join on the thread, and only then removal from the map. An unknown
     * name is a no-op that still returns NO_ERROR.
     */
    @Override
    public SAgentErrorCodeParcelable detach2(final String sessionName) {
        LOGGER.debug("<{}>detach(session:{}) enter", Thread.currentThread().getId(), sessionName);
        final SessionState session = this.sessions.get(sessionName);
        if (session != null) {
            // terminate2 has emptied the queue, so the cleanup posted next runs right after
            // terminate2's reset runnable.
            terminate2(session.mSessionName);
            session.handler.post(new Runnable() {

                @Override
                public void run() {

                    LOGGER.debug("detach(session:{}) run enter TID:{}", sessionName, Thread.currentThread().getId());
                    session.state.updateState(ConnectionState.DETACHING);

                    // Setting the field to null makes any later postLogging call for this session
                    // return without queuing anything.
                    if (session.localLogging != null) {
                        session.localLogging.destory();
                        session.localLogging = null;
                    }

                    PreferenceFactory.destroyFactory();
                    // Quitting the looper lets join() below return; anything posted to the handler
                    // after this point is never run.
                    session.handlerThread.quit();

                    session.state.updateState(ConnectionState.DETACHED);

                    LOGGER.debug("detach(session:{}) run leave TID:{}", sessionName, Thread.currentThread().getId());
                }
            });

            try {
                // If this wait is interrupted, the session is still removed and released even
                // though its thread may still be running.
                session.handlerThread.join();
            } catch (InterruptedException e) {
                LOGGER.debug("detach(): mSessionThread.join() interrupted");
            }

            // Removal happens only after the join, so a new attach3 with the same name starts
            // after this session's thread has ended.
            this.sessions.remove(sessionName);
            session.release();
        }
        LOGGER.debug("<{}>detach() leave", Thread.currentThread().getId());
        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Cancels queued and in-flight work and returns the session to ATTACHED, waiting up to 10
     * seconds for the reset on the session thread; it always returns NO_ERROR, even for unknown
     * names or on timeout.
     */
    @Override
    public SAgentErrorCodeParcelable terminate2(final String sessionName) {
        LOGGER.debug("<{}>terminate(session:{}) enter", Thread.currentThread().getId(), sessionName);
        final SessionState session = this.sessions.get(sessionName);
        if (session != null) {
            synchronized (session) {
                // A null token removes every pending runnable, including not-yet-started request,
                // refresh and initialize runnables.
                session.handler.removeCallbacksAndMessages(null);
                if (session.initFuture != null) {
                    LOGGER.debug("<{}>terminate() sc.mSessionFuture.cancel(true) execute", Thread.currentThread()
                            .getId(), sessionName);
                    // cancel(true) makes a get() already waiting on the session thread throw
                    // CancellationException at once, which frees that thread to run the reset
                    // below.
                    session.initFuture.cancel(true);
                } else {
                    LOGGER.debug("<{}>terminate() sc.mSessionFuture.cancel(true) skip", Thread.currentThread()
                            .getId(), sessionName);
                }
            }

            final CountDownLatch latch = new CountDownLatch(1);
            // Put at the front so the reset runs before anything posted after the queue was
            // cleared.
            session.handler.postAtFrontOfQueue(new Runnable() {

                @Override
                public void run() {

                    LOGGER.debug("<{}>terminate(session:{}) run enter", Thread.currentThread().getId(),
                            sessionName);
                    // INITIALIZED passes through TERMINATING; any other state, such as
                    // INITIALIZING after a cancel, goes straight to ATTACHED.
                    if (session.state.isInitialized()) {
                        session.state.updateState(ConnectionState.TERMINATING);
                    }
                    session.state.updateState(ConnectionState.ATTACHED);
                    LOGGER.debug("<{}>terminate() run leave", Thread.currentThread().getId());
                    latch.countDown();
                }
            });

            try {
                // After 10 seconds the wait just gives up and logs; the reset may still run later
                // on the session thread.
                if (latch.await(10, TimeUnit.SECONDS)) {
                    LOGGER.debug("<{}>terminate() latch.await(10, TimeUnit.SECONDS) succeeded", Thread.currentThread()
                            .getId());
                } else {
                    LOGGER.debug("<{}>terminate() latch.await(10, TimeUnit.SECONDS) timeout", Thread.currentThread()
                            .getId());
                }
            } catch (InterruptedException e) {
                LOGGER.debug("<{}>terminate() latch.await(10, TimeUnit.SECONDS) interrupted", Thread.currentThread()
                        .getId());
            }
        }

        LOGGER.debug("<{}>terminate() leave", Thread.currentThread().getId());
        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Asks in one request for client version, recognizer selection and language support; answers
     * come back through ServiceCallbackAdapter.onServiceInfo. If the session is not initialized
     * when the runnable runs, nothing is sent and the client gets no reply.
     */
    @Override
    public SAgentErrorCodeParcelable requestClientUpdate(String sessionName) {
        final SessionState session = this.sessions.get(sessionName);
        if (session == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        session.handler.post(new Runnable() {
            @Override
            public void run() {
                if (session.state.isInitialized()) {
                    PerformanceLog.recordTime(TracePoint.C_CLIENT_UPDATE_INFO_START);

                    session.recipeInvoker.getRecipeServiceInfo(new RecipeServiceInfoRequest(
                            session.mClientAppInfo,
                            buildClientServiceInfo(session),
                            RecipeServiceInfoRequest.RequestType.REQUEST_CLIENT_VERSION,
                            RecipeServiceInfoRequest.RequestType.REQUEST_RECOGNIZER_SELECT,
                            RecipeServiceInfoRequest.RequestType.REQUEST_LANGUAGE_SUPPORT));
                }
            }
        });

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Requests only the service notice; it follows the same gating and asynchronous answer path as
     * requestClientUpdate.
     */
    @Override
    public SAgentErrorCodeParcelable requestServiceNotice(String sessionName) {
        final SessionState session = this.sessions.get(sessionName);
        if (session == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        session.handler.post(new Runnable() {
            @Override
            public void run() {
                if (session.state.isInitialized()) {
                    PerformanceLog.recordTime(TracePoint.C_SERVICE_NOTICE_START);

                    session.recipeInvoker.getRecipeServiceInfo(new RecipeServiceInfoRequest(
                            session.mClientAppInfo,
                            buildClientServiceInfo(session),
                            RecipeServiceInfoRequest.RequestType.REQUEST_NOTICE));
                }
            }
        });

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Requests only the client app config, with the same gating as requestClientUpdate.
     */
    @Override
    public SAgentErrorCodeParcelable requestClientAppConfig(String sessionName) {
        final SessionState session = this.sessions.get(sessionName);
        if (session == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        session.handler.post(new Runnable() {
            @Override
            public void run() {
                if (session.state.isInitialized()) {
                    PerformanceLog.recordTime(TracePoint.C_CLIENT_APP_CONFIG_START);

                    session.recipeInvoker.getRecipeServiceInfo(new RecipeServiceInfoRequest(
                            session.mClientAppInfo,
                            buildClientServiceInfo(session),
                            RecipeServiceInfoRequest.RequestType.REQUEST_CLIENT_APP_CONFIG));
                }
            }
        });

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Requests only the current time, with the same gating as requestClientUpdate.
     */
    @Override
    public SAgentErrorCodeParcelable requestCurrentTime(String sessionName) {
        final SessionState session = this.sessions.get(sessionName);
        if (session == null) {
            return new SAgentErrorCodeParcelable(SAgentErrorCode.SERVICE_SESSION_NAME_INVALID);
        }

        session.handler.post(new Runnable() {
            @Override
            public void run() {
                if (session.state.isInitialized()) {
                    PerformanceLog.recordTime(TracePoint.C_CURRENT_TIME_START);

                    session.recipeInvoker.getRecipeServiceInfo(new RecipeServiceInfoRequest(
                            session.mClientAppInfo,
                            buildClientServiceInfo(session),
                            RecipeServiceInfoRequest.RequestType.REQUEST_CURRENT_TIME));
                }
            }
        });

        return new SAgentErrorCodeParcelable(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Maps the stored int to DialogType2 and then by name to DialogType. If either step gives
     * null, the session falls back to FULL_DISP. It then copies the two debug strings into the
     * shared configuration.
     */
    private void applyDebugSettings(final SessionState session) {
        final DialogType2 dt2 = DialogType2.fromValue(session.mDebugPreference
                .getIntValue("dialog_type_debug_setting_key"));
        final DialogType dialogType = (dt2 != null) ? DialogType.fromName(dt2.getName()) : null;
        session.dialogType = dialogType == null ? DialogType.FULL_DISP : dialogType;
        // mSAgentConfig belongs to the service, not the session, so these two values apply to
        // every session until another refresh overwrites them.
        this.mSAgentConfig.setHostName(session.mDebugPreference
                .getStringValue("accuweather_host_key"));
        this.mSAgentConfig.setProtocol(session.mDebugPreference
                .getStringValue("accuweather_protocol_key"));
    }

    /**
     * Reads the handler and logging service at call time and queues the write on the session
     * thread; after detach has cleared localLogging, the entry is dropped silently.
     */
    private static void postLogging(final SessionState session, final SAgentClientLog clientLog) {
        final Handler handler = session.handler;
        final LocalClientLoggingService loggingService = session.localLogging;
        if (loggingService == null || handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                loggingService.logging(clientLog);
            }
        });
    }

    // ----- handle service info [S]

    private static void sendRequestedDefaults(final SessionState session, final RecipeServiceInfoRequest request) {
        // Used when a request fails; each requested type except recognizer selection gets one
        // placeholder answer, with the matching end trace point where one exists. A
        // RemoteException stops the remaining callbacks, because all of them share this one try
        // block.
        try {
            if (request.contains(RecipeServiceInfoRequest.RequestType.REQUEST_CLIENT_VERSION)) {
                // send default version
                session.callback.onClientUpdateInfo(new JsonParcelable(new SAgentClientUpdate(
                        Arrays.asList(new SAgentClientUpdateInfo()))));
                PerformanceLog.recordTime(TracePoint.C_CLIENT_UPDATE_INFO_END);
            }

            if (request.contains(RecipeServiceInfoRequest.RequestType.REQUEST_LANGUAGE_SUPPORT)) {
                session.callback.onLanguageSupport(new JsonParcelable(new LanguageSupport(
                        LanguageSupport.SupportType.UNKNOWN)));
            }

            if (request.contains(RecipeServiceInfoRequest.RequestType.REQUEST_NOTICE)) {
                session.callback.onServiceNotice(new JsonParcelable(new ServiceNotice(ServiceNotice.ResultType.FAILED, null)));
                PerformanceLog.recordTime(TracePoint.C_SERVICE_NOTICE_END);
            }

            if (request.contains(RecipeServiceInfoRequest.RequestType.REQUEST_CLIENT_APP_CONFIG)) {
                session.callback.onClientAppConfig(new JsonParcelable(new ClientAppConfig()));
                PerformanceLog.recordTime(TracePoint.C_CLIENT_APP_CONFIG_END);
            }

            if (request.contains(RecipeServiceInfoRequest.RequestType.REQUEST_CURRENT_TIME)) {
                session.callback.onCurrentTime(new JsonParcelable(new CurrentTime()));
                PerformanceLog.recordTime(TracePoint.C_CURRENT_TIME_END);
            }
        } catch (RemoteException e) {
            LOGGER.error("mCallback.onClientUpdateInfo() failed.", e);
        }
    }

    /**
     * Passes the results of one request to the client. An exception with a code other than
     * NO_ERROR switches to defaults. A non-null exception carrying NO_ERROR is treated as success,
     * and then info must be non-null because it is dereferenced directly.
     */
    private static void dispatchServiceInfo(
            final SessionState session,
            final RecipeServiceInfoRequest request,
            final RecipeServiceInfo info, final SAgentException ex) {
        if (ex != null && ex.getErrorCode() != SAgentErrorCode.NO_ERROR) {
            sendRequestedDefaults(session, request);
            return;
        }

        // Example: info carrying an update that requires a client update plus language support
        // sends onClientUpdateInfo, and the language callback below is then skipped.
        boolean isUpdateRequired = false;

        // check version up
        final SAgentClientUpdate update = info.getClientUpdate();
        if (update != null) {
            isUpdateRequired = notifyClientUpdate(session, update);
        }

        // check recognizer config
        final RecognizerSelectSetting rss = info.getRecoginizerSelect();
        if (rss != null) {
            // Recognizer selection only changes stored preferences; the client gets no callback
            // for it.
            applyRecognizerSelect(session, rss);
        }

        // check supported language
        final LanguageSupport languageSupport = info.getLanguageSupport();
        // Each of the remaining parts has its own try block, so a failed delivery of one part does
        // not stop the others.
        if (!isUpdateRequired /* Do not send language update when require client update */
                && languageSupport != null) {
            try {
                session.callback.onLanguageSupport(new JsonParcelable(languageSupport));
            } catch (RemoteException e) {
                LOGGER.error("mCallback.onLanguageSupport() failed.", e);
            }
        }

        final ServiceNotice notice = info.getServiceNotice();
        if (notice != null) {
            try {
                session.callback.onServiceNotice(new JsonParcelable(notice));
                PerformanceLog.recordTime(TracePoint.C_SERVICE_NOTICE_END);
            } catch (RemoteException e) {
                LOGGER.error("mCallback.onServiceNotice() failed.", e);
            }
        }

        final ClientAppConfig appConfig = info.getClientAppConfig();
        if (appConfig != null) {
            try {
                session.callback.onClientAppConfig(new JsonParcelable(appConfig));
                PerformanceLog.recordTime(TracePoint.C_CLIENT_APP_CONFIG_END);
            } catch (RemoteException e) {
                LOGGER.error("mCallback.onClientAppConfig() failed.", e);
            }
        }

        final CurrentTime currentTime = info.getCurrentTime();
        if (currentTime != null) {
            try {
                session.callback.onCurrentTime(new JsonParcelable(currentTime));
                PerformanceLog.recordTime(TracePoint.C_CURRENT_TIME_END);
            } catch (RemoteException e) {
                LOGGER.error("mCallback.onCurrentTime() failed.", e);
            }
        }
    }

    // ----- handle service info [E]

    // ----- recognizer select [S]
    private static void applyRecognizerSelect(SessionState session, RecognizerSelectSetting recognizerSelect) {
        // The selection is overwritten only when the server forces it or the stored choice is
        // still the default, so a non-default choice survives unforced updates.
        LOGGER.debug("<{}>onRecognizerSelectSetting(recognizerSelect.isForceChange():{}, recognizerSelect.getSelectedType():{})"
                , Thread.currentThread().getId(), recognizerSelect.isForceChange(), recognizerSelect.getSelectedType());
        if (recognizerSelect.isForceChange() || ClientManagerUtils.isDefaultRecognizer(session.mClientManagerServicePreference)) {
            ClientManagerUtils.setSelectedRecognizer(session.mClientManagerServicePreference, recognizerSelect.getSelectedType());
        }
    }
    // ----- recognizer select [E]

    // ----- handle error [S]
    private static void reportError(final SessionState session, final SAgentException ex) {
        // Queued through postLogging, so it is dropped if the session's logging service has
        // already been released.
        postLogging(session, new SAgentClientErrorReport(new ExceptionLog(ex)));
    }

    /**
     * Only UNKNOWN_ERROR and COMMUNICATION_SERIALIZE_TYPEVARIABLE_EXCEPTION produce an error
     * report. Example: a serialize exception is reported and then sent to the client as
     * COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION, while UNKNOWN_ERROR is reported and passed
     * on unchanged.
     */
    protected static void notifyError(final SessionState session, final SAgentException ex, final boolean withFeedback) {
        SAgentErrorCode position = ex.getErrorCode();
        LOGGER.debug("<{}>error(SAgentErrorCode:{}, sound:{})", Thread.currentThread()
                .getId(), position, withFeedback);

        if (SAgentErrorCode.UNKNOWN_ERROR == position
                || SAgentErrorCode.COMMUNICATION_SERIALIZE_TYPEVARIABLE_EXCEPTION == position) {
            reportError(session, ex);
        }

        if (SAgentErrorCode.COMMUNICATION_SERIALIZE_TYPEVARIABLE_EXCEPTION == position) {
            position = SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION;
        }

        // Checked because release() clears the callback during detach; the other senders here use
        // it without this check.
        if (session.callback != null) {
            try {
                session.callback.onError(new SAgentErrorCodeParcelable(position));
            } catch (RemoteException e) {
                LOGGER.error("mCallback.onError() failed.", e);
            }
        }
    }
    // ----- handle error [E]

    private static void notifyServiceStatus(final SessionState session, final ServiceStatus serviceStatus) {
        // Only statuses that indicate an issue reach the client; a null status or NO_ISSUES is
        // dropped.
        if (serviceStatus == null || serviceStatus.getStatusType() == ServiceStatus.StatusType.NO_ISSUES) {
            return;
        }

        try {
            session.callback.onServiceStatus(new JsonParcelable(serviceStatus));
        } catch (RemoteException e) {
            LOGGER.error("mCallback.onServiceStatus() failed.", e);
        }
    }

    /**
     * Sends the client update info to the callback.
     *
     * @param update service update object
     * @return true: client required to update
     */
    private static boolean notifyClientUpdate(final SessionState session, final SAgentClientUpdate update) {
        LOGGER.debug("<{}>onClientUpdate(updateInfo:{})", Thread.currentThread().getId(), update.toString());

        final JsonParcelable parcelable = new JsonParcelable(update);
        try {
            session.callback.onClientUpdateInfo(parcelable);
            PerformanceLog.recordTime(TracePoint.C_CLIENT_UPDATE_INFO_END);
        } catch (RemoteException e) {
            LOGGER.error("<{}>mCallback.onClientUpdateInfo() failed.", Thread.currentThread().getId(), e);
        }

        return update.hasRquireUpdate();
    }

    /**
     * Builds the contact cache on a separate thread created through ExceptionHandlerSetup, using
     * the default locale. The fixed name is passed where attach3 passes the user id.
     */
    private static void buildInitialCache(final Context context) {
        final String sessionName = "buildInitialCacheContact";
        final ExceptionHandlerSetup ex = new ExceptionHandlerSetup(
                context, sessionName, ClientManagerUtils.isDeveloperMode());
        ex.createThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContactCache.loadContacts(context, Locale.getDefault());
                } catch (SecurityException se) {
                    LOGGER.debug("Ignored java.lang.SecurityException to access contact list due to initial start ");
                }
            }
        }).start();
    }

    /**
     * Builds the app version and package fields plus the session's prefixed user id, dialog type
     * and confirm and read types. It throws SAgentException CLIENT_PACKAGE_NAME_GET_EXCEPTION when
     * the package manager is null or the package cannot be found.
     */
    private ClientServiceInfo buildClientServiceInfo(final SessionState session) {
        final int versionCode;
        final String versionName;
        final String packageName;
        try {
            packageName = this.mContext.getPackageName();
            final PackageManager manager = this.mContext.getPackageManager();
            if (manager == null) {
                throw new SAgentException(SAgentErrorCode.CLIENT_PACKAGE_NAME_GET_EXCEPTION);
            }
            // Only versionCode and versionName are used from the returned info.
            final PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            throw new SAgentException(SAgentErrorCode.CLIENT_PACKAGE_NAME_GET_EXCEPTION, e);
        }

        final String userId = ClientManagerUtils.addDevPrefix(
                session.mIsDeveloper,
                session.mClientManagerServicePreference.getStringValue(
                        "user_id_string_key"));

        // Both values come from debug preferences, so setting them through the preference setters
        // changes the next ClientServiceInfo built for the session.
        final ConfirmType confirmType = ConfirmType.fromInt(
                session.mDebugPreference.getIntValue("confirm_type_key"));
        final ReadType readType = ReadType.valueOf(session.mDebugPreference.getIntValue(
                "read_type_key"));

        return new ClientServiceInfo(versionCode,
                versionName, packageName, userId, session.dialogType,
                confirmType, readType);
    }
}
