/*
 * Creates DataInstallerImpl objects wired to a ModelFactory kept in a static field, so
 * setModelFactory must run before create.
 */
package jp.co.draratro.agent.client.datainstall;

import android.content.Context;

import jp.co.draratro.agent.client.model.ModelFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum DataInstallerFactory {

    INSTANCE;

    private static final Logger LOGGER = LoggerFactory
            .getLogger(DataInstallerFactory.class);

    /**
     * Left null until setModelFactory runs; create then passes null, and the DataInstallerImpl
     * constructor throws NullPointerException when it calls getModel.
     */
    private static ModelFactory modelFactory;

    public static void setModelFactory(final ModelFactory modelFactory) {
        LOGGER.trace("setModelFactory()");
        DataInstallerFactory.modelFactory = modelFactory;
    }

    public static DataInstaller create(final Context context,
            final DataInstaller.Listener listener) {
        return new DataInstallerImpl(context, listener, modelFactory);
    }

}
