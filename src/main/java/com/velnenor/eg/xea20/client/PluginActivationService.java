/*
 * Builds a platform, an engine connection and location, activity and sound-mode clients, then lets
 * bound callers start those connections and start or stop the plugin engine. All of that work runs
 * through PluginHandler messages on one HandlerThread, and onCreate queues initialization first.
 * Start and stop requests are tracked in mLastRequest under mRequestLock. A request made while the
 * engine is in the opposite transition is held back, and the connection-state listener sends it
 * once that transition ends. Code that needs the platform can register an InitializeCallback,
 * which handleInitialize runs once the platform exists.
 */
package com.velnenor.eg.xea20.client;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;

import com.velnenor.agent.asset.common.resource.ResourceManager;
import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;
import com.velnenor.agent.asset.common.speech.service.SpeechService;
import com.velnenor.agent.asset.common.speech.service.SpeechServiceException;
import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.eg.xea20.client.contextawaretoolkit.AwarenessClient;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.Xea20ActivityAwarenessClient;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.Xea20ActivityAwarenessLogger;
import com.velnenor.eg.xea20.client.contextawaretoolkit.location.Xea20LocationAwarenessClient;
import com.velnenor.eg.xea20.client.notificationcapturer.NotificationCapturerService;
import com.velnenor.eg.xea20.client.soundmode.ContextBasedSoundModeEngine;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterService;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plugin service that processes following tasks;
 * <ul>
 *  <li>Initialization of the platform,</li>
 *  <li>Initialization for getting device information like current location and activity,</li>
 *  <li>Establish engine connection,</li>
 *  <li>Start plugin engine,</li>
 *  <li>Stop plugin engine.</li>
 * </ul>
 */
public final class PluginActivationService extends Service {

    /**
     * Class object passed to EgfwLog as the log tag.
     */
    private static final Class CLASS_TAG = PluginActivationService.class;

    /** Service binder for this service. */
    private final IBinder mBinder = new PluginActivationServiceBinder();
    /**
     * Assigned last in handleInitialize, after the connection and clients below, so hasPlatform()
     * turning true means those fields have already been set.
     */
    private Platform mPlatform;
    private Xea20LocationAwarenessClient mXea20LocationAwarenessClient;
    private AwarenessClient mAwarenessClient;
    private Xea20ActivityAwarenessClient mXea20ActivityAwarenessClient;
    private Xea20ActivityAwarenessLogger mXea20ActivityAwarenessLogger;
    private ContextBasedSoundModeEngine mContextBasedSoundModeEngine;
    /**
     * Created in handleInitialize; its state listener replays start or stop requests that were
     * held back.
     */
    private EngineConnection mEngineConnection;

    /**
     * Bound to mHandlerThread's looper, so every handle* method runs on that one thread, one
     * message at a time, in queue order.
     */
    private PluginHandler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * True from handleStartConnections until onDestroy; it stops a second connect and tells
     * onDestroy whether there is anything to tear down.
     */
    private boolean mIsStarted;
    /**
     * Set by the initialization callback in startPluginEngine; handleStartPluginEngine passes it
     * to connect and then resets it.
     */
    private boolean mIsLanguageChanged;
    /**
     * Guards mLastRequest, which caller threads and the connection-state listener both read and
     * write.
     */
    private final Object mRequestLock = new Object();
    /**
     * CopyOnWriteArraySet lets another thread add callbacks while handleInitialize iterates, and
     * adding the same object twice keeps one entry.
     */
    private final CopyOnWriteArraySet<InitializeCallback> mInitializeCallbackList = new CopyOnWriteArraySet<>();
    /**
     * Latest start or stop request not yet settled by a STARTED or STOPPED state change; None when
     * nothing is pending.
     */
    private Request mLastRequest = Request.None;

    /**
     * Accesses AssistantCharacterService if it is installed. If not installed,
     * exception is thrown.
     * @return access to AssistantCharacterService
     */
    private AssistantCharacterService getAssistantCharacterService() {
        final AssistantCharacterService assistantCharacterService;

        try {
            // Precondition: handleInitialize must have run, because getPlatform() returns null
            // until then.
            assistantCharacterService = getPlatform().findService(AssistantCharacterService.class);
        } catch (PlatformException e) {
            // The checked PlatformException becomes unchecked, so callers such as the worker
            // thread in selectVoiceNameAndSetLocaleToEngine need no catch block.
            throw new IllegalStateException("AssistantCharacterService must be contain in platform");
        }

        return assistantCharacterService;
    }

    /**
     * Accesses SpeechService if it is installed. If not installed, exception is
     * thrown.
     * @return access to SpeechService
     */
    private SpeechService getSpeechService() {
        final SpeechService speechService;

        try {
            speechService = getPlatform().findService(SpeechService.class);
        } catch (PlatformException e) {
            throw new IllegalStateException("SpeechService must be contain in platform");
        }

        return speechService;
    }

    /**
     * onBind returns this binder, and getService hands back the service object itself, so a client
     * can only use it from within the same process.
     */
    public class PluginActivationServiceBinder extends Binder {
        public PluginActivationService getService() {
            return PluginActivationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Listener for connection state change.
     */
    private final EngineConnection.OnConnectionStateChangedListener mOnConnectionStateChangedListener =
            new EngineConnection.OnConnectionStateChangedListener() {
        @Override
        public void onConnectStateChanged(EngineConnection.PluginState pluginState) {

            // Only the end of a transition matters here: it settles the pending request and sends
            // any request that arrived while the transition was running.
            switch (pluginState) {
                case STARTED:
                   synchronized (mRequestLock) {
                        // Example: stopPluginEngine is called while the engine is STARTING. It
                        // records EngineStop but sends nothing, and this branch sends the stop
                        // message when STARTED arrives.
                        if (mLastRequest == Request.EngineStop) {
                            // A stop request arrived while starting; send it now.
                            if (mHandler.hasMessages(PluginHandler.MSG_STOP_PLUGIN)) {
                                // Removing any queued copy first keeps at most one stop message in
                                // the queue.
                                mHandler.removeMessages(PluginHandler.MSG_STOP_PLUGIN);
                            }

                            mHandler.sendEmptyMessage(PluginHandler.MSG_STOP_PLUGIN);
                        }

                        // Cleared on every STARTED, so a later request of the same kind is not
                        // rejected as a duplicate.
                        mLastRequest = Request.None;
                    }
                    break;
                case STOPPED:
                    synchronized (mRequestLock) {
                        // Mirror of the STARTED case: a start recorded during STOPPING is sent
                        // once the engine has stopped.
                        if (mLastRequest == Request.EngineStart) {
                            // A start request arrived while stopping; send it now.
                            if (mHandler.hasMessages(PluginHandler.MSG_START_PLUGIN)) {
                                mHandler.removeMessages(PluginHandler.MSG_START_PLUGIN);
                            }

                            mHandler.sendEmptyMessage(PluginHandler.MSG_START_PLUGIN);
                        }

                        mLastRequest = Request.None;
                    }
                    break;
                default:
                    // Do nothing
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper() so that a looper exists to build the
        // handler on.
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new PluginHandler(this, mHandlerThread.getLooper());
        // MSG_INIT is the first message in the queue, so every message posted later on this
        // handler runs after initialization.
        mHandler.sendEmptyMessage(PluginHandler.MSG_INIT);
    }

    @Override
    public void onDestroy() {
        // With no pending request, a state change that arrives during teardown does not queue
        // another start or stop message.
        synchronized (mRequestLock) {
            mLastRequest = Request.None;
        }

        // Tear down only if handleStartConnections ran. Clients are stopped after the engine is
        // disconnected.
        if (mIsStarted) {
            mEngineConnection.disconnect();
            mXea20LocationAwarenessClient.stop();
            mContextBasedSoundModeEngine.stop();
            mXea20ActivityAwarenessClient.stop();
            mAwarenessClient.disconnectEngine();
            mIsStarted = false;
        }

        if (mHandlerThread != null) {
            // quitSafely handles messages already due and then ends the looper; messages sent
            // after that are not handled.
            mHandlerThread.quitSafely();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Creates the platform, the engine connection and the clients
     * necessary for capturing device information such as current location and activity.
     */
    private void handleInitialize() {
        // Runs on the handler thread in response to MSG_INIT.
        final Context context = getApplicationContext();

        final Platform platform = PlatformFactory.create(context, SpotLegacyHelper.getInstance(context));

        final Platform platformForActivityAwareness = platform;
        mEngineConnection = new EngineConnection(context, platform, mOnConnectionStateChangedListener);
        mAwarenessClient = new AwarenessClient();
        mXea20ActivityAwarenessClient =
                new Xea20ActivityAwarenessClient(platformForActivityAwareness, mAwarenessClient);
        // The sound-mode engine takes the activity client, so it has to be built after that
        // client.
        mContextBasedSoundModeEngine = new ContextBasedSoundModeEngine(platform, mXea20ActivityAwarenessClient);
        mXea20LocationAwarenessClient = new Xea20LocationAwarenessClient(context, platform);
        // Done before the platform is published, so it is complete by the time callbacks run.
        reenableNotificationCapturerService();
        // Assigned only after everything above exists, because hasPlatform() decides whether
        // callers treat the service as ready.
        mPlatform = platform;

        // Runs callbacks registered before the platform was set, then clears the set so none of
        // them run again here.
        for (InitializeCallback callback : mInitializeCallbackList) {
            callback.onInitialized();
        }
        mInitializeCallbackList.clear();

        EgfwLog.d(CLASS_TAG, "initialized");
    }

    /**
     * Starts connection with the engine and the awareness clients. Does nothing if already started.
     */
    private void handleStartConnections() {
        // mIsStarted is set only at the end, so a repeated MSG_BIND_AND_START does nothing.
        if (mIsStarted) {
            return;
        }

        // Passes false for the flag that handleStartPluginEngine otherwise takes from
        // mIsLanguageChanged.
        mEngineConnection.connect(false);
        mXea20LocationAwarenessClient.start();
        mAwarenessClient.connectEngine();
        mXea20ActivityAwarenessClient.start();
        mContextBasedSoundModeEngine.start();

        mIsStarted = true;
        EgfwLog.d(CLASS_TAG, "started");
    }

    private void handleStartPluginEngine() {
        // Only the first start after a character change connects with true, because the flag is
        // reset right after use.
        mEngineConnection.connect(mIsLanguageChanged);
        mIsLanguageChanged = false;
    }

    private void handleStopPluginEngine() {
        mEngineConnection.disconnect();
    }

    /**
     * Re-enables the NotificationCapturerService, if the Notification Listener setting for this
     * package is enabled already, by disabling and enabling the component again.
     */
    private void reenableNotificationCapturerService() {
        // If the notification listener is not enabled for this package, there is nothing to
        // re-enable.
        if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getPackageName())) {
            EgfwLog.d(CLASS_TAG, "Notification Listener is not enabled yet");
            return;
        }

        final ComponentName componentName =
                new ComponentName(getPackageName(), NotificationCapturerService.class.getName());

        EgfwLog.d(CLASS_TAG, "Trying to re-enable NotificationCapturerService");

        final PackageManager packageManager = getApplicationContext().getPackageManager();

        // Disabling and then enabling the same component toggles it. DONT_KILL_APP keeps the app
        // process running through each change.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Selects voice name to be used with speech service.
     *
     * @param spotCharacterWrapper SPOT character
     */
    private void selectVoiceNameToSpeechService(SpotCharacterWrapper spotCharacterWrapper) {
        // Both lookups run before any change is made, so a missing service throws before the
        // engine is touched.
        final SpeechService speechService = getSpeechService();
        final AssistantCharacterService assistantCharacterService = getAssistantCharacterService();
        final String archiveBaseName = spotCharacterWrapper.getArchiveBaseName();

        EgfwLog.d(CLASS_TAG, "select ArchiveBaseName :" + archiveBaseName);

        try {
            // The same archive base name selects the speech engine and the assistant character. If
            // setEngine throws, selectCharacterName is skipped and the error is only logged.
            speechService.setEngine(archiveBaseName);
            assistantCharacterService.selectCharacterName(archiveBaseName);
        } catch (InterruptedException e) {
            EgfwLog.e(CLASS_TAG, "Unexpectedly got an InterruptedException", e);
        } catch (SpeechServiceException e) {
            EgfwLog.e(CLASS_TAG, "Unexpectedly got an SpeechServiceException", e);
        }
    }

    /**
     * Sets locale to the engine.
     * @param spotCharacterWrapper SPOT character
     */
    private void setLocale(SpotCharacterWrapper spotCharacterWrapper) {
        // The locale goes to the engine in its string form, together with the archive name.
        final String locale = spotCharacterWrapper.getLocale().toString();
        final String archiveBaseName = spotCharacterWrapper.getArchiveBaseName();
        setLocale(locale, archiveBaseName);
    }

    /**
     * Sets locale to the engine.
     * @param locale locale
     * @param archiveBaseName asset name to be used
     */
    private void setLocale(String locale, String archiveBaseName) {
        // Requires handleInitialize to have run, since mEngineConnection is created there.
        mEngineConnection.setLocale(locale, archiveBaseName);
    }

    /**
     * Wait initialization of the platform.
     * @param initializeCallback Callback function for when initialization is completed.
     */
    private void waitInitialized(InitializeCallback initializeCallback) {
        // Once the platform exists, the callback runs at once on the calling thread.
        if (hasPlatform()) {
            initializeCallback.onInitialized();
        }
        mInitializeCallbackList.add(initializeCallback);
    }

    Platform getPlatform() {
        return mPlatform;
    }

    boolean hasPlatform() {
        return mPlatform != null;
    }

    /**
     * Posts a request to start the connections on the handler thread.
     */
    public void postStartConnection() {
        // Called by the bind helper once it sees a platform. The message queues behind MSG_INIT on
        // the handler thread.
        mHandler.sendEmptyMessage(PluginHandler.MSG_BIND_AND_START);
    }

    /**
     * Select voice name and set locale to the engine. This function is asynchronous processing.
     * @param spotCharacterWrapper SPOT character.
     * @param doStartPlugin If true, call startPluginEngine after calling setLocale.
     *                      If false, not call startPluginEngine.
     */
    public void selectVoiceNameAndSetLocaleToEngine(
            final SpotCharacterWrapper spotCharacterWrapper, final boolean doStartPlugin) {
        // Each call starts its own thread rather than using the handler thread, so two calls can
        // run at the same time.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                selectVoiceNameToSpeechService(spotCharacterWrapper);
                setLocale(spotCharacterWrapper);
                CharacterSettingUtil.setInstalledArchiveBaseName(
                        getApplicationContext(), spotCharacterWrapper.getArchiveBaseName());
                // If the character reports a built-in language, its archive is also stored as the
                // fallback.
                if (spotCharacterWrapper.isBuiltInLanguage(null)) {
                    CharacterSettingUtil.setFallbackArchiveBaseName(
                            getApplicationContext(), spotCharacterWrapper.getArchiveBaseName());
                }
                if (doStartPlugin) {
                    // The null argument takes the direct request path in startPluginEngine instead
                    // of waiting for initialization again.
                    startPluginEngine(null);
                }
            }
        };

        Thread thread = new Thread(runnable);

        thread.start();
    }

    /**
     * Start plugin engine.
     * @param spotCharacterWrapper If not null, it will be processed after initialization of service.
     *                             If null, it will be processed immediately.
     */
    void startPluginEngine(final SpotCharacterWrapper spotCharacterWrapper) {
        // With a character given, all work waits for the platform. Returning here means no start
        // request is recorded on this path.
        if (spotCharacterWrapper != null) {
            waitInitialized(new InitializeCallback() {
                @Override
                public void onInitialized() {
                    // Set before the voice and locale change, so the start that follows connects
                    // with the language-changed flag.
                    mIsLanguageChanged = true;
                    selectVoiceNameAndSetLocaleToEngine(spotCharacterWrapper, true);

                    // Looks up the resource service by the ResourceProvider type and casts it to
                    // ResourceManager to load resources.
                    try {
                        ((ResourceManager) getPlatform().findService(
                                ResourceProvider.class)).load();
                    } catch (PlatformException e) {
                        throw new IllegalStateException(
                                "ResourceService must be contain in platform.");
                    }
                }
            });
            return;
        }

        // A second start while one is still pending is dropped, so repeated calls send one
        // message.
        synchronized (mRequestLock) {
            if (mLastRequest == Request.EngineStart) {
                EgfwLog.d(CLASS_TAG, "duplicated start request");
                return;
            }
            mLastRequest = Request.EngineStart;
        }

        // The start is recorded but not sent while the engine is STOPPING. The listener sends it
        // when STOPPED arrives.
        if (mEngineConnection != null
                && mEngineConnection.getPluginState() == EngineConnection.PluginState.STOPPING) {
            // Do not communicate to engine while stopping.
            // Engine starts after finishing stopping.
            return;
        }

        // Keeps at most one start message in the queue.
        if (mHandler.hasMessages(PluginHandler.MSG_START_PLUGIN)) {
            mHandler.removeMessages(PluginHandler.MSG_START_PLUGIN);
        }

        mHandler.sendEmptyMessage(PluginHandler.MSG_START_PLUGIN);
    }

    /**
     * Stop plugin engine.
     */
    void stopPluginEngine() {
        synchronized (mRequestLock) {
            if (mLastRequest == Request.EngineStop) {
                EgfwLog.d(CLASS_TAG, "duplicated stop request");
                return;
            }
            mLastRequest = Request.EngineStop;
        }

        // Mirror of the start path: a stop made while the engine is STARTING is sent by the
        // listener when STARTED arrives.
        if (mEngineConnection != null
                && mEngineConnection.getPluginState() == EngineConnection.PluginState.STARTING) {
            // Do not communicate to engine while starting.
            // Engine stops after finishing starting.
            return;
        }

        if (mHandler.hasMessages(PluginHandler.MSG_STOP_PLUGIN)) {
            mHandler.removeMessages(PluginHandler.MSG_STOP_PLUGIN);
        }

        mHandler.sendEmptyMessage(PluginHandler.MSG_STOP_PLUGIN);
    }

    /**
     * The last unsettled engine request; None also means no request is pending.
     */
    private enum Request {
        None,
        EngineStart,
        EngineStop
    }

    /**
     * Handler for the tasks. It is static and holds the service only weakly, so that it
     * doesn't leak PluginActivationService.
     */
    static class PluginHandler extends Handler {
        /**
         * Handler message for
         * {@link com.velnenor.eg.xea20.client.PluginActivationService#handleInitialize()}.
         */
        static final int MSG_INIT = 1;
        /**
         * Handler message for
         * {@link com.velnenor.eg.xea20.client.PluginActivationService#handleStartConnections()}.
         */
        static final int MSG_BIND_AND_START = 2;
        /**
         * Handler message for
         * {@link com.velnenor.eg.xea20.client.PluginActivationService#handleStartPluginEngine()}.
         */
        static final int MSG_START_PLUGIN = 3;
        /**
         * Handler message for
         * {@link com.velnenor.eg.xea20.client.PluginActivationService#handleStopPluginEngine()}.
         */
        static final int MSG_STOP_PLUGIN = 4;

        /**
         * A weak reference, so pending messages do not keep a destroyed service reachable.
         */
        private final WeakReference<PluginActivationService> mServiceRef;

        /**
         * PluginHandler Constructor.
         */
        PluginHandler(final PluginActivationService activationService, final Looper looper) {
            super(looper);
            mServiceRef = new WeakReference<>(activationService);
        }

        @Override
        public void handleMessage(Message msg) {
            final PluginActivationService activationService = mServiceRef.get();
            // If the service has been collected, the message is dropped.
            if (activationService == null) {
                return;
            }

            EgfwLog.d(CLASS_TAG, "handleMessage:" + msg.what);

            // Message codes map one-to-one to the handle* methods. Unknown codes are ignored.
            switch (msg.what) {
                case MSG_INIT:
                    activationService.handleInitialize();
                    break;
                case MSG_BIND_AND_START:
                    activationService.handleStartConnections();
                    break;
                case MSG_START_PLUGIN:
                    activationService.handleStartPluginEngine();
                    break;
                case MSG_STOP_PLUGIN:
                    activationService.handleStopPluginEngine();
                    break;
                default:
                    // Do nothing
                    break;
            }
        }
    }

    boolean isEngineStarted() {
        // Requires connections started, an engine connection present and a reported STARTED state.
        // This is what the bind helper polls before calling onCompleteBothConnected.
        return mIsStarted && mEngineConnection != null
                && mEngineConnection.getPluginState() == EngineConnection.PluginState.STARTED;
    }

    /**
     * Callers implement this to be told when the platform is ready.
     */
    interface InitializeCallback {
        void onInitialized();
    }
}
