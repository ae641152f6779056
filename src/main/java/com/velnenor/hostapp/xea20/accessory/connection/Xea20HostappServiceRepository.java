/*
 * Builds the service registry for the Xea20 host app by registering one factory per string key
 * with the inherited repository. Each factory's create() builds its service object, often from the
 * Context captured by the constructor. A single Xea20AccessoryControllerConfiguration instance is
 * shared by the accessory factory and the configuration controller factory, so both see the same
 * object. The accessory factory is wired with an event builder that turns device events into
 * SdicCommand objects, a sender that routes those commands through the repository's protocol, and
 * a starter that launches Xea20AccessoryService for a given address. The keys are the names other
 * code passes to look services up, as Xea20NfcTouchListener does with
 * "hostapp_feature_connection".
 */
package com.velnenor.hostapp.xea20.accessory.connection;

import android.content.Context;

import com.velnenor.device.ActivityType;
import com.velnenor.device.GestureType;
import com.velnenor.device.RecognitionState;
import com.velnenor.device.TouchAction;
import com.velnenor.eg.xea20.client.EgfwClientControllerFactory;
import com.velnenor.hdl.core.HostappServiceFactory;
import com.velnenor.hdl.core.LazyHostappServiceRepository;
import com.velnenor.hdl.core.accessory.ServiceStarter;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessoryControllerFactory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessoryEventBuilder;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessoryMessageSender;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.ActivityDetectedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.ActivityRecognitionStateChangedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.BatteryLevelChangedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.ChargerConnectionChangedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GestureDetectedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SdicCommand;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.UserActionDetectedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.nfc.NfcController;
import com.velnenor.hdl.core.accessory.nfc.NfcTagMatcher;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestControllerFactory;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceControllerFactory;
import com.velnenor.hdl.features.battery.BatteryControllerFactory;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoControllerFactory;
import com.velnenor.profile.ProfileManagerFactory;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.analytics.Xea20AnalyticsController;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteController;
import com.velnenor.hostapp.xea20.audioprompt.AudioPromptLanguageController;
import com.velnenor.hostapp.xea20.configuration.ConfigurationController;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.connection.ConnectionProviderImpl;
import com.velnenor.hostapp.xea20.dailyjob.DailyJobControllerFactory;
import com.velnenor.hostapp.xea20.data.DataSetupFactory;
import com.velnenor.hostapp.xea20.demomode.DemoModeControllerFactory;
import com.velnenor.hostapp.xea20.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xea20.features.anytimetalk.AnytimeTalkResAllocator;
import com.velnenor.hostapp.xea20.features.anytimetalk.SettingsProviderImpl;
import com.velnenor.hostapp.xea20.features.anytimetalk.Xea20ActivityStarter;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaControllerFactory;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.location.LocationController;
import com.velnenor.hostapp.xea20.mtbf.MtbfController;
import com.velnenor.hostapp.xea20.mtbf.MtbfSenderImpl;
import com.velnenor.hostapp.xea20.notification.NotificationController;
import com.velnenor.hostapp.xea20.settings.SettingsControllerFactory;
import com.velnenor.hostapp.xea20.useraction.UserActionController;

/**
 * HostappServiceRepository class for the Xea20Hostapp.
 */
public class Xea20HostappServiceRepository extends LazyHostappServiceRepository {
    /**
     * The Class object itself, not a string, is what HostAppLog receives as the log tag.
     */
    private static final Class<Xea20HostappServiceRepository> LOG_TAG = Xea20HostappServiceRepository.class;

    /**
     * Constructs this ServiceRepository.
     * @param context the Context
     */
    public Xea20HostappServiceRepository(final Context context) {
        super();
        HostAppLog.d(LOG_TAG, "Xea20HostappServiceRepository");
        // Created once per repository and captured by both the accessory factory and the
        // "hostapp_feature_configuration" factory below, so the two services share one
        // configuration instance.
        final Xea20AccessoryControllerConfiguration configuration = new Xea20AccessoryControllerConfiguration(context);
        // Maps each accessory event kind to its own SdicCommand subclass, one to one, passing
        // every argument through unchanged.
        final SdicAccessoryEventBuilder<SdicCommand> eventBuilder = new SdicAccessoryEventBuilder<SdicCommand>() {
            @Override
            public SdicCommand buildActivityDetectedEvent(final ActivityType activityType) {
                return new ActivityDetectedEvent(activityType);
            }

            @Override
            public SdicCommand buildActivityRecognitionStateChangedEvent(final RecognitionState state) {
                return new ActivityRecognitionStateChangedEvent(state);
            }

            @Override
            public SdicCommand buildBatteryLevelChangedEvent(final int level, final int scale) {
                // Level and scale are forwarded as two separate values, so no percentage is
                // computed at this point.
                return new BatteryLevelChangedEvent(level, scale);
            }

            @Override
            public SdicCommand buildChargerConnectionChangedEvent(final boolean isCharging) {
                return new ChargerConnectionChangedEvent(isCharging);
            }

            @Override
            public SdicCommand buildGestureDetectedEvent(final GestureType gestureType) {
                return new GestureDetectedEvent(gestureType);
            }

            @Override
            public SdicCommand buildUserActionDetectedEvent(final TouchAction action) {
                return new UserActionDetectedEvent(action);
            }
        };
        // Calls getProtocol() on every request rather than capturing a protocol at construction,
        // so each command goes through whatever protocol the repository returns at send time.
        final SdicAccessoryMessageSender<SdicCommand> messageSender = new SdicAccessoryMessageSender<SdicCommand>() {
            @Override
            public void request(final SdicCommand command, final SdicLinkWrapper wrapper) {
                getProtocol().request(command, wrapper);
            }
        };
        final ServiceStarter starter = new ServiceStarter() {
            @Override
            public void start(final String address) {
                // Starts the accessory service for the given address, passing the captured Context
                // and the flag true to Xea20AccessoryService.startAccessoryService.
                Xea20AccessoryService.startAccessoryService(context, address, true);
            }
        };
        // The accessory controller factory receives all the pieces built above: the Context, the
        // event builder, the message sender, the shared configuration and the service starter.
        registerFactory(
                "hdl_feature_accessory",
                new SdicAccessoryControllerFactory<SdicCommand>(context, eventBuilder, messageSender, configuration, starter));
        // Each call to create() builds a new NfcController and attaches a touch listener. The tag
        // matcher is built from two string resources, a URI scheme and a URI host, and the
        // listener only acts on touches whose URI the matcher accepts.
        registerFactory("hostapp_nfc", new HostappServiceFactory() {
            @Override
            public Object create() {
                final NfcController nfcController = new NfcController();
                nfcController.registerNfcTouchListener(new Xea20NfcTouchListener<SdicCommand>(context,
                        new NfcTagMatcher(context.getResources().getString(R.string.ndef_uri_scheme),
                        context.getResources().getString(R.string.ndef_uri_host))));
                return nfcController;
            }
        });
        // Like most factories here, this one simply constructs a new object; only the NFC factory
        // and the anytime talk voice factory do further wiring before returning.
        registerFactory("hostapp_feature_remote_control", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new AccessoryRemoteController();
            }
        });
        registerFactory("swap_feature_device_info", new HostappServiceFactory() {
            @Override
            public Object create() {
                return DeviceInfoControllerFactory.createInstance();
            }
        });
        registerFactory("hostapp_feature_battery", new HostappServiceFactory() {
            @Override
            public Object create() {
                return BatteryControllerFactory.createInstance();
            }
        });
        registerFactory("xea20_feature_fota", new HostappServiceFactory() {
            @Override
            public Object create() {
                return Xea20FotaControllerFactory.createInstance(context);
            }
        });
        registerFactory("hdl_feature_profiles", new HostappServiceFactory() {
            @Override
            public Object create() {
                return ProfileManagerFactory.createManager();
            }
        });
        registerFactory("hostapp_feature_audioLanguage", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new AudioPromptLanguageController();
            }
        });
        registerFactory("hostapp_feature_user_action", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new UserActionController();
            }
        });
        registerFactory("hostapp_feature_notification", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new NotificationController();
            }
        });
        registerFactory("hostapp_feature_gesture", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new GestureController();
            }
        });
        registerFactory("hostapp_feature_location", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new LocationController();
            }
        });
        // Xea20NfcTouchListener fetches this key through Feature.get and casts the result to
        // ConnectionController, so the key and the returned type must stay in step with that
        // lookup.
        registerFactory("hostapp_feature_connection", new HostappServiceFactory() {
            @Override
            public Object create() {
                // The controller and its provider both get the same captured Context.
                return new ConnectionController(context, new ConnectionProviderImpl(context));
            }
        });
        registerFactory("hostapp_feature_mtbf", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new MtbfController(new MtbfSenderImpl(context));
            }
        });
        // Wraps the same configuration instance that the accessory factory received, rather than a
        // fresh one.
        registerFactory("hostapp_feature_configuration", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new ConfigurationController(configuration);
            }
        });
        registerFactory("hostapp_feature_host_app_analytics", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new Xea20AnalyticsController(context);
            }
        });
        registerFactory("hostapp_feature_external_state", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new ExternalStateObserverController();
            }
        });
        // This key and "hostapp_feature_anytime_talk_voice" below are separate registrations that
        // return different objects. This one yields the voice controller, and the other yields the
        // request controller.
        registerFactory("hdl_feature_anytime_talk_voice", new HostappServiceFactory() {
            @Override
            public Object create() {
                // Settings, resource and activity-starter providers are all set before the
                // controller is returned, so a caller never receives it only partly wired. Each
                // provider is built from the captured Context.
                final AnytimeTalkVoiceController controller = AnytimeTalkVoiceControllerFactory.createInstance(context);
                controller.setSettingsProvider(new SettingsProviderImpl(context));
                controller.setResProvider(new AnytimeTalkResAllocator(context));
                controller.setActivityStarter(new Xea20ActivityStarter(context));
                return controller;
            }
        });
        registerFactory("hostapp_feature_anytime_talk_voice", new HostappServiceFactory() {
            @Override
            public Object create() {
                return AnytimeTalkRequestControllerFactory.createInstance(context);
            }
        });
        // From here to the end, each factory delegates to a static createInstance. All of them
        // except the settings factory pass the captured Context.
        registerFactory("egfw_client", new HostappServiceFactory() {
            @Override
            public Object create() {
                return EgfwClientControllerFactory.createInstance(context);
            }
        });
        registerFactory("hostapp_feature_settings", new HostappServiceFactory() {
            @Override
            public Object create() {
                return SettingsControllerFactory.createInstance();
            }
        });
        registerFactory("hostapp_feature_daily_job", new HostappServiceFactory() {
            @Override
            public Object create() {
                return DailyJobControllerFactory.createInstance(context);
            }
        });
        registerFactory("hostapp_feature_data_setup", new HostappServiceFactory() {
            @Override
            public Object create() {
                return DataSetupFactory.createInstance(context);
            }
        });
        registerFactory("hostapp_feature_demo_mode_controller", new HostappServiceFactory() {
            @Override
            public Object create() {
                return DemoModeControllerFactory.createInstance(context);
            }
        });
    }
}
