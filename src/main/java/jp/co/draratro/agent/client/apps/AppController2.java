/*
 * Builds and wires the client's models, controllers, notification handler, Bluetooth bridges,
 * telephone monitor and optional character addon in the constructor, then drives start-up through
 * callbacks. The order is: construction, then the client responder's attach callback, then locale
 * initialization, then a completed-initialize event that fixes the voice and config. Model events
 * (config, initialize, voice, dialog) and responder errors are handled by the onEvent, onError and
 * onAttached methods. All components share the one ModelFactory created in initialize. close
 * releases the long-lived resources in a fixed order.
 */
package jp.co.draratro.agent.client.apps;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.support.annotation.NonNull;

import com.draratro.csx.sagent.client.manager.ClientManager;
import com.draratro.csx.sagent.client.manager.ClientManagerFactory;
import com.draratro.csx.sagent.client.manager.ClientSettings;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.controller.AccessoryController2;
import jp.co.draratro.agent.client.controller.Controller;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.voice2.CharacterResolver;
import jp.co.draratro.agent.client.datainstall.DataInstallerFactory;
import jp.co.draratro.agent.client.install.session.SessionFactory;
import jp.co.draratro.agent.client.voice.VoiceChangerFactory;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.DialogCoreManagerFactory;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.addon.CharacterAddonManager;
import jp.co.draratro.agent.client.model.config.ConfigEvent;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManagerMainSync;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorParamImpl;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.init.InitModel;
import jp.co.draratro.agent.client.model.init.InitializeEvent;
import jp.co.draratro.agent.client.model.logger.EventLogger;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationPlayer;
import jp.co.draratro.agent.client.model.notification.NotificationHandler;
import jp.co.draratro.agent.client.model.notification.NotificationHandlerFactory;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.plugin.PluginPreferenceManager;
import jp.co.draratro.agent.client.model.responder.ClientResponder;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;
import jp.co.draratro.agent.client.model.service_info.ServiceInfoModel;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;
import jp.co.draratro.agent.client.model.telephone.TelephoneStateMonitor;
import jp.co.draratro.agent.client.model.telephone.TelephoneStateMonitorFactory;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.ResourceManager;
import jp.co.draratro.agent.service.DialogBtBridge;
import jp.co.draratro.agent.service.accessory.AgentSession;
import jp.co.draratro.agent.service.accessory.SmartEarBridge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as both the app-level controller facade (getController, getModel, close) and the listener
 * for client-responder attach and error callbacks and for model events.
 */
public class AppController2 implements AppController, ModelEventObserver, ClientResponder.AttachListener, ClientResponder.ErrorListener {

    private final Logger mLogger = LoggerFactory.getLogger(AppController2.class);

    private ModelFactory modelFactory;
    private NotificationHandler notificationHandler;

    private ControllerRegistry controllerManager;

    private ResourceManager resourceManager;

    /**
     * Built in initialize from the context, component config id, model factory and Bluetooth
     * controller; also passed to the controller registry, the notification handler factory and the
     * config-install listeners.
     */
    private DialogConductorManager mDialogConductorManager;

    private InitModel initModel;

    private NotificationModel mNotificationModel;

    private ServiceInfoModel serviceInfoModel;

    private ConfigModel mConfigModel;

    private VoiceModel mVoiceModel;

    private DialogModel mDialogModel;

    private AccessoryModel mAccessoryModel;

    /**
     * Stays null unless the properties enable the addon, which is why close checks it before
     * destroying.
     */
    private CharacterAddonManager characterAddonManager;

    /**
     * The same SmartEarBridge instance supplies the listener for the headset controller and is set
     * as the session of the accessory controller.
     */
    private AgentSession smartEarBridge;

    private HeadsetAudioController mBtManager;

    private DialogBtBridge btEventBridge;

    private TelephoneStateMonitor telephoneStateMonitor;

    /**
     * Assigned as the last step of initialize, so logClientEvent before that point only logs a
     * warning and drops the event.
     */
    private EventLogger mEventLogger;

    public AppController2(@NonNull final Context context) {
        initialize(context);
    }

    /**
     * Responses from the created client manager are delivered to the given responder; the app's
     * package name identifies the client.
     */
    private ClientManager createClient(@NonNull final Context context, @NonNull final ComponentConfigId componentConfigId, @NonNull final ClientResponder clientResponder) {
        return ClientManagerFactory.createClientManager(context, context.getPackageName(), componentConfigId, clientResponder);
    }

    /**
     * Caches the models the event handlers use most, so later handlers read fields instead of
     * querying the factory; the factory must already exist.
     */
    private void initModels(@NonNull final ModelFactory modelFactory) {
        initModel = modelFactory.getModel(ModelType.INITIALIZE);
        mNotificationModel = modelFactory.getModel(ModelType.NOTIFICATION);
        serviceInfoModel = modelFactory.getModel(ModelType.SERVICE_INFO);
        mConfigModel = modelFactory.getModel(ModelType.CONFIG);
        mVoiceModel = modelFactory.getModel(ModelType.VOICE);
        mDialogModel = modelFactory.getModel(ModelType.DIALOG);
        mAccessoryModel = modelFactory.getModel(ModelType.ACCESSORY);
    }

    /**
     * Builds a logging record from category and event and hands it to the event logger; nulls fail
     * fast through checkNotNull.
     */
    private void logClientEvent(@NonNull final String category, @NonNull final String event) {
        checkNotNull(category);
        checkNotNull(event);

        if (mEventLogger == null) {
            mLogger.warn("must initialize before logging");
            return;
        }

        SAgentClientLoggingLog log = new SAgentClientLoggingLog(category, event);
        mEventLogger.logging(log);
    }

    /**
     * Item ids are initialized on every call, before the configured name from the string resource
     * is turned into a ComponentConfigId.
     */
    private ComponentConfigId loadComponentConfigId(@NonNull final Context context) {
        RecipeComponentConfigItemId.initialize();
        return ComponentConfigId.fromName(context.getResources().getString(R.string.sagent_main_default_component_config_name));
    }

    /**
     * Order matters here: modelFactory must exist before initModels, getModel(TELEPHONE) and the
     * factory setters; controllerManager must exist before getController(ACCESSORY); listeners are
     * attached only after the models they point to are set.
     */
    private void initialize(@NonNull final Context context) {
        mLogger.trace("initialize() : sagent-library BUILD_TYPE={}, FLAVOR={}, VERSION_CODE={}, VERSION_NAME={}", "release",
                "kizi", 1, "2021-01-15 17:56:33+0900");
        // Fails with a NullPointerException if no properties could be loaded, since the addon
        // check below needs them.
        SAgentProperties properties = checkNotNull(SAgentConfigLoader.loadProperties2(context));

        resourceManager = new ResourceManager();
        resourceManager.initialize(context.getApplicationContext());

        // Register the event bus to receive event from model layer.
        ModelEventBus.register(this);

        ComponentConfigId componentConfigId = loadComponentConfigId(context);

        ClientResponder clientResponder = new ClientResponder();
        final ConfigUpdateResponder configUpdateResponder = new ConfigUpdateResponder();

        DialogCoreManagerFactory dialogCoreManagerFactory = DialogCoreManagerFactory.createFactory(createClient(context, componentConfigId, clientResponder),
                configUpdateResponder,
                context);
        modelFactory = ModelFactory.createFactory(context, dialogCoreManagerFactory);
        initModels(modelFactory);

        PluginPreferenceManager pluginPreferenceManager = new PluginPreferenceManager(context);

        CharacterResolver.setModelFactory(context, modelFactory, pluginPreferenceManager);

        SessionFactory.setModelFactory(modelFactory);
        DataInstallerFactory.setModelFactory(modelFactory);
        VoiceChangerFactory.setModelFactory(modelFactory);

        // The addon manager is created and initialized only when the properties enable it;
        // otherwise the field stays null.
        if (CharacterAddonManager.isAddonEnabled(properties)) {
            mLogger.debug("initialize() : Addon enabled.");
            characterAddonManager = new CharacterAddonManager(context, mVoiceModel, pluginPreferenceManager);
            characterAddonManager.initialize(properties);
        } else {
            mLogger.debug("initialize() : Addon disabled.");
        }

        smartEarBridge = new SmartEarBridge();
        mBtManager = new HeadsetAudioController(context, smartEarBridge.getListener());

        DialogConductorParamImpl dialogConductorParam = new DialogConductorParamImpl(context,
                componentConfigId,
                modelFactory,
                mBtManager);
        mDialogConductorManager = new DialogConductorManagerMainSync(context, dialogConductorParam);

        controllerManager = ControllerRegistry.getInstance(mDialogConductorManager,
                dialogCoreManagerFactory,
                modelFactory);
        NotificationHandlerFactory notificationHandlerFactory = NotificationHandlerFactory.createFactory(mDialogConductorManager);
        notificationHandler = new NotificationHandler(notificationHandlerFactory);

        TelephoneModel telephoneModel = TelephoneModel.class.cast(getModel(ModelType.TELEPHONE));

        TelephoneStateMonitorFactory telephoneStateMonitorFactory = new TelephoneStateMonitorFactory(context, telephoneModel);
        telephoneStateMonitor = telephoneStateMonitorFactory.createTelephoneStateMonitor();

        ((AccessoryController2) getController(ControllerRegistry.ControllerType.ACCESSORY)).setSession(smartEarBridge);

        btEventBridge = new DialogBtBridge(this, mBtManager);

        // Set event response listener.
        clientResponder.setOnAttachListener(this);
        // initModel receives initialize-completed callbacks and serviceInfoModel receives service
        // info; both config model and dialog conductor are told about config data installs.
        clientResponder.setOnInitializeCompletedListener(initModel);
        clientResponder.addErrorListener(this);
        clientResponder.addServiceInfoListener(serviceInfoModel);
        configUpdateResponder.addConfigDataInstallListener(mConfigModel);
        configUpdateResponder.addConfigDataInstallListener(mDialogConductorManager.getConfigDataInstallListener());

        // Clear cache of SpeechPresentationPlayer.
        SpeechPresentationPlayer.deleteSentenceConvertedCacheDir(context);

        mEventLogger = dialogCoreManagerFactory.createEventLogger();
    }

    /**
     * Uses the one locale for all three locale slots of ClientSettings and fills the remaining two
     * string fields with "unknown" before starting model initialization.
     */
    private void initializeLocale(final Locale locale) {
        mLogger.debug("initialize locale:{}", locale);
        ClientSettings clientSettings = new ClientSettings(locale, locale, locale, "unknown", "unknown");
        initModel.initialize(clientSettings);
    }

    /**
     * Releases addon, telephone monitor, Bluetooth bridge, headset controller, accessory bridge
     * and resources in that order; IOExceptions from the two closeable steps are logged by class
     * name only and swallowed so later steps still run.
     */
    @Override
    public void close() {
        if (characterAddonManager != null) {
            characterAddonManager.destroy();
        }

        try {
            telephoneStateMonitor.close();
        } catch (final IOException e) {
            mLogger.debug("mTelephoneStateMonitor.close() {}", e.getClass().getSimpleName());
        }

        btEventBridge.close();

        mBtManager.close();

        try {
            smartEarBridge.close();
        } catch (IOException e) {
            mLogger.debug("mSmartEarBridge.close() {}", e.getClass().getSimpleName());
        }

        resourceManager.close();
    }

    @Override
    public <T extends Controller> T getController(@NonNull final ControllerRegistry.ControllerType controllerType) {
        checkNotNull(controllerType);
        return controllerManager.getController(controllerType);
    }

    @Override
    public <T extends BaseModel> T getModel(@NonNull final ModelType modelType) {
        checkNotNull(modelType);
        return modelFactory.getModel(modelType);
    }

    // Implements AttachListener
    @Override
    public void onAttached() {
        // Locale initialization starts here only if a voice is already selected; otherwise it
        // waits for a config READY event.
        mLogger.debug("onAttached");
        if (mVoiceModel.isVoiceSelected()) {
            initializeLocale(mVoiceModel.getCurrentLocale());
        } else {
            mLogger.debug("onAttached() : Locale is not selected.");
        }
    }


    // Implements ErrorListener
    @Override
    public void onError(@NonNull final SAgentErrorCode errorCode) {
        mLogger.debug("onError :{}", errorCode);
        final Collection<BaseModel> allModels = modelFactory.getAllModels();
        for (BaseModel model : allModels) {
            model.onError();
        }
    }

    /**
     * READY refreshes the current locale from the property only when a voice change is pending,
     * then always initializes the locale; CONFIG_UPDATE_CHECK checks for updates only when a voice
     * is selected.
     */
    public void onEvent(@NonNull final ConfigEvent event) {
        mLogger.trace("onEvent ConfigEvent:{}", event);
        checkNotNull(event);

        switch (event.getEventType()) {
            case READY:
                if (mVoiceModel.getPendingVoice() != null) {
                    mVoiceModel.setCurrentLocaleFromProperty();
                }
                initializeLocale(mVoiceModel.getCurrentLocale());
                break;
            case CONFIG_UPDATE_CHECK:
                if (mVoiceModel.isVoiceSelected()) {
                    mConfigModel.checkCurrentConfigUpdate(mVoiceModel.getCurrentArchiveBaseName());
                }
                break;
            default:
                // Do nothing.
        }
    }

    public void onEvent(@NonNull final InitializeEvent event) {
        checkNotNull(event);

        switch (event.getEventType()) {
            case COMPLETED:
                // Fixing the voice comes first so the archive base name read on the next line
                // belongs to the fixed voice.
                mVoiceModel.fixVoice();
                // Fix archive BaseName.
                mConfigModel.setCurrentConfig(mVoiceModel.getCurrentArchiveBaseName());
                // Clear cache of System Response data.
                mConfigModel.removeCashedSysResData();
                // Log the client start.
                logClientEvent("CLIENT_APP_START", "");
                break;
            default:
                // Do nothing.
        }
    }

    /**
     * REQUEST_CHANGE triggers a config install check for the pending voice's archive; with no
     * pending voice nothing happens.
     */
    public void onEvent(@NonNull final VoiceEvent event) {
        checkNotNull(event);

        switch (event.getEventType()) {
            case REQUEST_CHANGE:
                Voice newVoice = mVoiceModel.getPendingVoice();
                if (newVoice != null) {
                    String baseName = newVoice.getArchiveBaseName();
                    Object eventParam = event.getEventParam();

                    mLogger.trace("onVoiceChange {} option:{}", newVoice, eventParam);

                    // Defaults used when the event parameter is not a RequestChangeOption, for
                    // example a null parameter gives checkConfigInstall(baseName, true, true,
                    // null).
                    boolean downloadableCheckEnabled = true;
                    String forcedConfigUrl = null;

                    if (eventParam instanceof VoiceEvent.RequestChangeOption) {
                        VoiceEvent.RequestChangeOption option = VoiceEvent.RequestChangeOption.class.cast(eventParam);

                        downloadableCheckEnabled = option.isDownloadableCheckEnabled();
                        forcedConfigUrl = option.getForcedConfigUrl();
                    }

                    // The second argument is always true here; only the downloadable check flag
                    // and forced URL come from the option.
                    mConfigModel.checkConfigInstall(baseName, true, downloadableCheckEnabled, forcedConfigUrl);
                }
                break;
            default:
                // Do nothing.
        }

    }

    /**
     * Dialog state changes are only traced; no state is changed here.
     */
    public void onEvent(@NonNull final DialogEvent event) {
        checkNotNull(event);

        switch (event.getEventType()) {
            case DIALOG_STATE_CHANGED:
                mLogger.trace("onEvent DialogEvent:{}", event);
                break;
            default:
                // Do nothing.
        }
    }
}
