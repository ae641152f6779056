/*
 * Application class that sets up configuration, preferences and leak watching at startup, and
 * hands out one shared AppController to registered activities and services. onCreate installs the
 * asset config loader and the SAGENT config source, obtains the preference factory, applies a
 * UserManager call on pre-O devices and installs LeakCanary. register checks that the caller is an
 * Activity or Service and returns the controller. The controller is created on the first
 * registration, together with TTS setup and notification binding. onTerminate closes that
 * controller and destroys the preference factory.
 */
package jp.co.draratro.agent.client.apps;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.agent.asset.config.AssetConfigManager;
import com.velnenor.agent.asset.config.loader.AssetConfigFactory;
import jp.co.draratro.agent.client.tts.TtsFactory;
import jp.co.draratro.agent.client.util.NotificationBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the application class of Client
 */
public class ClientApplication extends Application {

    private final Logger mLogger = LoggerFactory.getLogger(ClientApplication.class);
    /**
     * Base classes that register accepts; a component must be assignable to one of them.
     */
    private final List<Class<?>> mSupportedApplicationComponentList = new ArrayList<>(Arrays.asList(Activity.class, Service.class));

    private AppController mApplicationController;
    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        setupConfig();
        PreferenceFactory.obtain(this,getPackageName());
        fixUserManagerLeak();
        refWatcher = LeakCanary.install(this);
    }

    /**
     * On SDK O and above this returns at once. Below O it calls UserManager.get reflectively with
     * this Application as the context, and swallows any Throwable, including a missing method, so
     * startup continues.
     */
    private void fixUserManagerLeak() {
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            mLogger.trace("fixUserManagerLeak() not apply.");
            return;
        }
        mLogger.trace("fixUserManagerLeak() apply.");
        try {
            Method get = UserManager.class.getMethod("get", Context.class);
            get.setAccessible(true);
            get.invoke(null, this);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // A close failure is only logged, and the field is cleared either way, so any later
        // registration builds a fresh controller.
        if (mApplicationController != null) {
            try {
                mApplicationController.close();
            } catch (IOException ioEx) {
                mLogger.debug("onTerminate() interrupted");
                ioEx.printStackTrace();
            }
            mApplicationController = null;
        }
        PreferenceFactory.destroyFactory();
    }

    /**
     * Register the AppComponent ( Activity/ Service) and return the AppController if the component supported
     *
     * @param appComponent Activity/ Service instance
     * @return AppController
     * @throws IllegalArgumentException if the component is not supported in ApplicationController
     */
    public AppController register(final AppComponent appComponent) {
        if (!isSupported(appComponent)) {
            throw new IllegalArgumentException();
        }
        mLogger.debug("register {}", appComponent.toString());
        return getApplicationController();
    }

    /**
     * Check if the Component is supported in ApplicationController.
     *
     * @param applicationComponent AppComponent instance
     * @return true if the component is supported, false otherwise
     */
    private boolean isSupported(final AppComponent applicationComponent) {
        for (Class<?> elem : mSupportedApplicationComponentList) {
            // isAssignableFrom also accepts subclasses, so every Activity or Service subclass
            // passes; any other AppComponent makes register throw IllegalArgumentException.
            if (elem.isAssignableFrom(applicationComponent.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the application controller, creating it on first use
     *
     * @return AppController
     */
    private AppController getApplicationController() {
        // The side effects run only when the controller is first built: TTS is initialized with
        // it, and the notification service is bound using the application context.
        if (mApplicationController == null) {
            mApplicationController = new AppController2(this);

            TtsFactory.initialize(mApplicationController);
            new NotificationBinder().bindNotificationService(getApplicationContext());
        }
        return  mApplicationController;
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Throws ClassCastException if the context's application is not a ClientApplication, and
        // returns null before onCreate has installed the watcher.
        ClientApplication application = (ClientApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    protected void setupConfig() {
       AssetConfigManager.setConfigLoader(
                AssetConfigFactory.builder()
                        .context(getApplicationContext())
                        .configName("com.velnenor.agent.asset.config.suzaku.BuildConfig")
                        .build());
        // The provider reads the SAGENT section through the asset config loader installed just
        // above, so the loader must be set first.
        SAgentConfigLoader.setSource(new SagentConfigProvider());
    }

    private static final class SagentConfigProvider implements SAgentConfigLoader.ConfigSource {
        private Map<String, String> configMap;

        @Override
        public synchronized Map<String, String> load(final Context context) {
            // The SAGENT map is read once under the lock, wrapped as unmodifiable and returned on
            // every later call; the context argument is not used.
            if (configMap == null) {
                configMap = Collections.unmodifiableMap(AssetConfigManager.getConfigLoader().getConfig("SAGENT").getAll());
            }
            return configMap;
        }
    }
}
