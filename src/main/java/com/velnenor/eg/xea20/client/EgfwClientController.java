/*
 * Wraps the bound PluginActivationService for callers: it starts, stops, binds and unbinds that
 * service, and forwards engine start and stop, platform status and platform-service lookups to it.
 * Every forwarding call fetches the service from the bind helper, which may return null. The
 * engine methods then return silently, while findRegisteredPlatformService throws
 * IllegalStateException. startPluginActivationService registers a callback with the helper. When
 * the helper reports both connections complete, the installed character's voice and locale are
 * applied, and that step itself waits for the platform to be created. The one context given at
 * construction is shared with the helper and used for the Intents and the character lookup.
 */
package com.velnenor.eg.xea20.client;

import android.content.Context;
import android.content.Intent;

import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.eg.xea20.module.util.EgfwLog;

public final class EgfwClientController {

    /**
     * Callback for plugin connection.
     */
    public interface PluginCallback {
        /**
         * Called once both connections are complete.
         */
        void onCompleteBothConnected();
    }

    /**
     * Callback for platform creation.
     */
    public interface PlatformCallback {
        void onCreated();
    }

    /**
     * Class object passed as the tag to each EgfwLog call in this class.
     */
    private static final Class CLASS_TAG = EgfwClientController.class;

    public static final String EGFW_NAME = "egfw_client";

    /**
     * Owns the binding to the service. All service access goes through its getService(), whose
     * result may be null, so each caller checks it before use.
     */
    private final PluginActivationServiceBindHelper mPluginActivationServiceBindHelper;
    private final Context mContext;

    public EgfwClientController(Context context) {
        mContext = context;
        mPluginActivationServiceBindHelper = new PluginActivationServiceBindHelper(mContext);
    }

    /**
     * With no installed character this returns without touching the engine. Otherwise it applies
     * that character's voice and locale. Runs from the both-connected callback registered in
     * startPluginActivationService.
     */
    private void applyLanguageFromSetting() {
        final SpotCharacterWrapper spotCharacterWrapper = CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext);
        if (spotCharacterWrapper == null) {
            return;
        }
        EgfwLog.d(CLASS_TAG, "archiveBaseName:" + spotCharacterWrapper.getArchiveBaseName());

        selectVoiceNameAndSetLocaleToEngine(spotCharacterWrapper);
    }

    /**
     * @return PluginActivationService or null.
     */
    private PluginActivationService getPluginActivationService() {
        return mPluginActivationServiceBindHelper.getService();
    }

    /**
     * Builds an explicit Intent naming PluginActivationService, made fresh for both startService
     * and stopService so the two calls target the same component.
     */
    private Intent newIntent() {
        final Intent intent = new Intent();
        intent.setClass(mContext, PluginActivationService.class);
        return intent;
    }

    /**
     * Returns the status of a platform.
     * @return Whether the platform is created.
     */
    public boolean isPlatformCreated() {
        // Returns false instead of failing when no service is bound, so this can be checked before
        // or after binding without a null test by the caller.
        final PluginActivationService service = mPluginActivationServiceBindHelper.getService();
        if (service == null) {
            return false;
        }
        return service.hasPlatform();
    }

    /**
     * Defers the engine call until the helper reports the platform created. The service reference
     * captured here is the one used when the callback runs. The false flag is passed through
     * unchanged.
     */
    private void selectVoiceNameAndSetLocaleToEngine(final SpotCharacterWrapper spotCharacterWrapper) {
        final PluginActivationService pluginActivationService = getPluginActivationService();
        if (pluginActivationService == null) {
            EgfwLog.e(CLASS_TAG, "Service is already disconnected or it doesn't connected");
            return;
        }
        waitCreatePlatform(new PlatformCallback() {
            @Override
            public void onCreated() {
                pluginActivationService.selectVoiceNameAndSetLocaleToEngine(spotCharacterWrapper, false);
            }
        });
    }

    public void bindPluginActivationService() {
        mPluginActivationServiceBindHelper.doBindService();
    }

    /**
     * Looks up an implementation by its interface type, such as the classes registered in
     * PlatformFactory. Throws IllegalStateException in three cases: no bound service, no platform,
     * or a PlatformException from the lookup, which is kept as the cause.
     */
    public <T> T findRegisteredPlatformService(Class<T> type) {
        final PluginActivationService pluginActivationService = getPluginActivationService();
        if (pluginActivationService == null) {
            throw new IllegalStateException("Service is already disconnected or it doesn't connected");
        }
        final Platform platform = pluginActivationService.getPlatform();
        if (platform == null) {
            throw new IllegalStateException("EgfwClientController can't get platform");
        }
        try {
            return platform.findService(type);
        } catch (PlatformException e) {
            throw new IllegalStateException("PlatformService must be contain in platform", e);
        }
    }

    /**
     * The service is started before the initialization wait is registered. The language step runs
     * only when the helper fires the callback, not during this call.
     */
    public void startPluginActivationService() {
        mContext.startService(newIntent());

        // Apply the language setting once both connections are complete
        mPluginActivationServiceBindHelper.waitInitialized(new PluginCallback() {

            @Override
            public void onCompleteBothConnected() {
                applyLanguageFromSetting();
            }

        });
    }

    /**
     * Starts plugin engine if the service is connected.
     * @param spotCharacterWrapper character to start the engine with
     */
    public void startPluginEngine(SpotCharacterWrapper spotCharacterWrapper) {
        PluginActivationService service = getPluginActivationService();
        if (service == null) {
            return;
        }
        service.startPluginEngine(spotCharacterWrapper);
    }

    /**
     * Stops the service with the same kind of explicit Intent used to start it. Unbinding is
     * separate, through unbindPluginActivationService.
     */
    public void stopPluginActivationService() {
        mContext.stopService(newIntent());
    }

    public void stopPluginEngine() {
        PluginActivationService service = getPluginActivationService();
        if (service == null) {
            return;
        }
        service.stopPluginEngine();
    }

    public void unbindPluginActivationService() {
        mPluginActivationServiceBindHelper.doUnbindService();
    }

    /**
     * Delegates to the bind helper, which holds the callback until the platform exists. Also used
     * internally before setting the voice and locale.
     */
    public void waitCreatePlatform(PlatformCallback platformCallback) {
        mPluginActivationServiceBindHelper.waitCreatePlatform(platformCallback);
    }

}
