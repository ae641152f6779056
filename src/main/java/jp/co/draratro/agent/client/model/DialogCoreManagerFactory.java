/*
 * Singleton holding a ClientManager, a ConfigUpdateResponder and an application Context, from
 * which it builds a new helper object on each create call; nothing is cached. createFactory must
 * run before the create methods can be reached, and ModelFactory uses this class to supply model
 * dependencies.
 */
package jp.co.draratro.agent.client.model;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.manager.ClientManager;

import jp.co.draratro.agent.client.model.config.ConfigInstaller;
import jp.co.draratro.agent.client.model.config.ConfigInstallerImpl;
import jp.co.draratro.agent.client.model.init.DialogInitializer;
import jp.co.draratro.agent.client.model.logger.EventLogger;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;
import jp.co.draratro.agent.client.model.service_info.ServiceConditionChecker;

/**
 * Factory class to generate classes which is manage dialog core
 */
public final class DialogCoreManagerFactory {

    private static DialogCoreManagerFactory sInstance;

    private ClientManager mClientManager;

    private ConfigUpdateResponder mConfigUpdateResponder;

    private Context mAppContext;

    private DialogCoreManagerFactory(ClientManager clientManager, ConfigUpdateResponder configUpdateResponder, Context appContext) {
        mClientManager = clientManager;
        mConfigUpdateResponder = configUpdateResponder;
        mAppContext = appContext;
    }

    /**
     * create the instance of DialogCoreManagerFactory
     */
    public static DialogCoreManagerFactory createFactory(final ClientManager clientManager, final ConfigUpdateResponder configUpdateResponder, final Context appContext) {
        // All three arguments are checked on every call, even though only the first call's values
        // are kept.
        Preconditions.checkNotNull(clientManager);
        Preconditions.checkNotNull(configUpdateResponder);
        Preconditions.checkNotNull(appContext);

        // Later calls return the first instance and ignore their arguments.
        if (sInstance == null) {
            sInstance = new DialogCoreManagerFactory(clientManager, configUpdateResponder, appContext);
        }
        return sInstance;
    }

    /**
     * create the instance of ConfigInstaller
     */
    public ConfigInstaller createConfigInstaller() {
        // The config installer is the only product that gets the Context and the responder instead
        // of the ClientManager.
        return new ConfigInstallerImpl(mAppContext, mConfigUpdateResponder);
    }

    /**
     * DialogInitializerのインスタンスを生成.
     */
    public DialogInitializer createDialogInitializer() {
        // The initializer, the event logger and the service condition checker are each built
        // around the single stored ClientManager.
        return new DialogInitializer(mClientManager);
    }

    /**
     * EventLoggerのインスタンスを生成.
     */
    public EventLogger createEventLogger() {
        return new EventLogger(mClientManager);
    }

    /**
     * ServiceConditionCheckerのインスタンスを生成.
     */
    public ServiceConditionChecker createServiceConditionChecker() {
        return new ServiceConditionChecker(mClientManager);
    }
}
