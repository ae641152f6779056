/*
 * Builds the Platform that holds the service implementations callers look up by interface type.
 * create first makes three shared pieces: a speech service from a SpeechServiceFactory, a resource
 * provider loaded from the eg roots, and the event relay taken from the SpotLegacyHelper. It then
 * registers each implementation against its interface on a PlatformBuilder with a permission
 * checker that grants all, and returns the built platform. The speech service, resource provider
 * and event relay are registered under their own interfaces and also passed to
 * AssistantCharacterActionServiceImpl, so both uses share the same instances.
 */
package com.velnenor.eg.xea20.client;

import android.content.Context;

import com.velnenor.agent.asset.common.nlu.registry.NaturalLanguageRegistry;
import com.velnenor.agent.asset.common.resource.ResourceManager;
import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;
import com.velnenor.agent.asset.common.speech.SpeechServiceFactory;
import com.velnenor.agent.asset.common.speech.service.SpeechService;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.agent.egfw.platform.PlatformBuilder;
import com.velnenor.agent.egfw.platform.PermissionChecker;
import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.eg.xea20.client.service.activityrecognition.ActivityRecognitionServiceImpl;
import com.velnenor.eg.xea20.client.service.anytimetalk.AnytimeTalkServiceImpl;
import com.velnenor.eg.xea20.client.service.assistantcharacter.AssistantCharacterActionServiceImpl;
import com.velnenor.eg.xea20.client.service.assistantcharacter.AssistantCharacterDecisionServiceImpl;
import com.velnenor.eg.xea20.client.service.assistantcharacter.AssistantCharacterLoaderServiceImpl;
import com.velnenor.eg.xea20.client.service.assistantcharacter.AssistantCharacterServiceImpl;
import com.velnenor.eg.xea20.client.service.assistantcharacter.DialogueActRecognitionServiceImpl;
import com.velnenor.eg.xea20.client.service.dailyassist.OnThisDayServiceImpl;
import com.velnenor.eg.xea20.client.service.debug.DebugServiceImpl;
import com.velnenor.eg.xea20.client.service.geofence.GeofenceServiceImpl;
import com.velnenor.eg.xea20.client.service.loadresource.LoadResourceServiceImpl;
import com.velnenor.eg.xea20.client.service.music.MusicServiceImpl;
import com.velnenor.eg.xea20.client.service.nlu.NaturalLanguageServiceImpl;
import com.velnenor.eg.xea20.client.service.radiko.RadikoBridgeServiceImpl;
import com.velnenor.eg.xea20.client.service.sample.AndroidThreadManagerService;
import com.velnenor.eg.xea20.client.service.sco.ScoObserveServiceImpl;
import com.velnenor.eg.xea20.client.service.sco.ScoServiceImpl;
import com.velnenor.eg.xea20.client.service.settings.SettingsServiceImpl;
import com.velnenor.eg.xea20.client.service.smartphonedevice.SmartPhoneDeviceServiceImpl;
import com.velnenor.eg.xea20.client.service.telephony.TelephonyServiceImpl;
import com.velnenor.eg.xea20.client.service.timer.TimerServiceImpl;
import com.velnenor.eg.xea20.client.service.xea20device.Xea20DeviceBatteryObserveServiceImpl;
import com.velnenor.eg.xea20.client.service.xea20device.Xea20DeviceConnectObserveServiceImpl;
import com.velnenor.eg.xea20.client.service.xea20device.Xea20DeviceFirmwareObserveObserveServiceImpl;
import com.velnenor.eg.xea20.client.service.xea20device.Xea20DeviceHeadGestureObserveServiceImpl;
import com.velnenor.eg.xea20.client.service.xea20device.Xea20DeviceServiceImpl;
import com.velnenor.eg.xea20.client.service.xea20device.Xea20DeviceSettingsObserveServiceImpl;
import com.velnenor.eg.xea20.client.service.xea20device.Xea20DeviceWearObserveServiceImpl;
import com.velnenor.eg.xea20.client.util.SpotUtil;
import com.velnenor.eg.xea20.pfservice.LoadResource.LoadResourceService;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionService;
import com.velnenor.eg.xea20.pfservice.anytimetalk.AnytimeTalkService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterActionService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterDecisionService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterLoaderService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.DialogueActRecognitionService;
import com.velnenor.eg.xea20.pfservice.dailyassist.OnThisDayService;
import com.velnenor.eg.xea20.pfservice.debug.DebugService;
import com.velnenor.eg.xea20.pfservice.geofence.GeofenceService;
import com.velnenor.eg.xea20.pfservice.music.MusicService;
import com.velnenor.eg.xea20.pfservice.radiko.RadikoBridgeService;
import com.velnenor.eg.xea20.pfservice.sample.ThreadManagerService;
import com.velnenor.eg.xea20.pfservice.sco.ScoObserveService;
import com.velnenor.eg.xea20.pfservice.sco.ScoService;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.eg.xea20.pfservice.smartphonedevice.SmartPhoneDeviceService;
import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;
import com.velnenor.eg.xea20.pfservice.timer.TimerService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceBatteryObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceConnectObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceFirmwareObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceHeadGestureObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceKeyObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceSettingsObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceWearObserveService;

/**
 * A factory for creating Platform objects.
 */
/* package */ class PlatformFactory {

    /**
     * The helper must be non-null, since getService() is called on it directly. The context goes
     * only to the implementations whose constructors take one; the rest are built with no
     * arguments.
     */
    public static Platform create(Context context, SpotLegacyHelper helper) {
        // Built with the eg name, two TTS constants from SpotUtil and false. The single
        // SpeechService it creates is registered once and also handed to the character action
        // service.
        SpeechServiceFactory factory = new SpeechServiceFactory(context,
                "eg",
                SpotUtil.ARE_FOR_TTS_FACTORY,
                SpotUtil.ARE_FOR_TTS_ENGINE,
                false);
        SpeechService speechService = factory.createSpeechService();
        // The provider has already loaded its resources when the builder receives it, because
        // setupResourceService calls load() before returning.
        ResourceProvider spotResourceService = setupResourceService(context);
        // The relay comes from the helper, so the platform registers the helper's object rather
        // than a new one.
        EventRelay spotLegacyEventRelay = helper.getService();

        // Uses GRANT_ALL as the permission checker, and every registration below goes through
        // registerUnrestrictedService.
        PlatformBuilder builder = new PlatformBuilder(PermissionChecker.GRANT_ALL);
        // Each call ties one interface class to one instance and returns the builder, so the chain
        // runs in order and each implementation is constructed as its turn comes. The interface
        // class is the key that findRegisteredPlatformService in EgfwClientController passes as
        // its type argument. Xea20DeviceKeyObserveService is served here by
        // Xea20DeviceServiceImpl, and NaturalLanguageRegistry by NaturalLanguageServiceImpl.
        builder.registerUnrestrictedService(ThreadManagerService.class, new AndroidThreadManagerService())
                .registerUnrestrictedService(Xea20DeviceKeyObserveService.class, new Xea20DeviceServiceImpl())
                .registerUnrestrictedService(SmartPhoneDeviceService.class, new SmartPhoneDeviceServiceImpl(context))
                .registerUnrestrictedService(ActivityRecognitionService.class, new ActivityRecognitionServiceImpl())
                .registerUnrestrictedService(TimerService.class, new TimerServiceImpl(context))
                .registerUnrestrictedService(SettingsService.class, new SettingsServiceImpl(context))
                .registerUnrestrictedService(ScoService.class, new ScoServiceImpl(context))
                .registerUnrestrictedService(EventRelay.class, spotLegacyEventRelay)
                .registerUnrestrictedService(AnytimeTalkService.class, new AnytimeTalkServiceImpl())
                .registerUnrestrictedService(TelephonyService.class, new TelephonyServiceImpl())
                .registerUnrestrictedService(ScoObserveService.class, new ScoObserveServiceImpl())
                .registerUnrestrictedService(GeofenceService.class, new GeofenceServiceImpl())
                .registerUnrestrictedService(Xea20DeviceBatteryObserveService.class, new Xea20DeviceBatteryObserveServiceImpl())
                .registerUnrestrictedService(Xea20DeviceConnectObserveService.class, new Xea20DeviceConnectObserveServiceImpl())
                .registerUnrestrictedService(Xea20DeviceWearObserveService.class, new Xea20DeviceWearObserveServiceImpl())
                .registerUnrestrictedService(Xea20DeviceHeadGestureObserveService.class, new Xea20DeviceHeadGestureObserveServiceImpl())
                .registerUnrestrictedService(Xea20DeviceSettingsObserveService.class, new Xea20DeviceSettingsObserveServiceImpl())
                .registerUnrestrictedService(Xea20DeviceFirmwareObserveService.class, new Xea20DeviceFirmwareObserveObserveServiceImpl())
                .registerUnrestrictedService(MusicService.class, new MusicServiceImpl(context))
                .registerUnrestrictedService(NaturalLanguageRegistry.class, new NaturalLanguageServiceImpl())
                .registerUnrestrictedService(SpeechService.class, speechService)
                .registerUnrestrictedService(ResourceProvider.class, spotResourceService)
                .registerUnrestrictedService(LoadResourceService.class, new LoadResourceServiceImpl(context))
                .registerUnrestrictedService(DebugService.class, new DebugServiceImpl())
                .registerUnrestrictedService(OnThisDayService.class, new OnThisDayServiceImpl())
                .registerUnrestrictedService(RadikoBridgeService.class, new RadikoBridgeServiceImpl(context))
                .registerUnrestrictedService(AssistantCharacterService.class, new AssistantCharacterServiceImpl())
                .registerUnrestrictedService(AssistantCharacterLoaderService.class, new AssistantCharacterLoaderServiceImpl(context))
                .registerUnrestrictedService(AssistantCharacterDecisionService.class, new AssistantCharacterDecisionServiceImpl(context))
                .registerUnrestrictedService(AssistantCharacterActionService.class, new AssistantCharacterActionServiceImpl(context,
                                speechService, spotResourceService, spotLegacyEventRelay))
                .registerUnrestrictedService(DialogueActRecognitionService.class, new DialogueActRecognitionServiceImpl());
        // Returns the platform only after every registration in the chain has run.
        return builder.getPlatform();
    }

    /**
     * Builds a ResourceManager that uses eg for both resource and config roots, with external
     * resources disallowed. It calls load() before returning, so the same object acts as both
     * loader and ResourceProvider.
     */
    private static ResourceProvider setupResourceService(Context context) {
        ResourceManager resourceManager = new ResourceManager.ResourceManagerBuilder(context)
                .setRootDirs("eg")
                .setConfigRoots("eg")
                .setAllowExternal(false)
                .build();
        resourceManager.load();
        return resourceManager;
    }
}
