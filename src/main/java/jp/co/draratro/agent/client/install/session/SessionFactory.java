/*
 * Singleton factory that creates InstallSessionImpl instances sharing one static ModelFactory.
 * setModelFactory must run before createSession, because a session built with a null factory
 * throws NullPointerException in its constructor.
 */
package jp.co.draratro.agent.client.install.session;

import android.content.Context;

import jp.co.draratro.agent.client.model.ModelFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum SessionFactory {
    INSTANCE;

    private static final Logger LOGGER = LoggerFactory.getLogger(SessionFactory.class);

    private static ModelFactory modelFactory;

    public static void setModelFactory(final ModelFactory modelFactory) {
        LOGGER.trace("setModelFactory()");
        SessionFactory.modelFactory = modelFactory;
    }

    public static InstallSession createSession(final Context context, final InstallSession.Listener listener) {
        return new InstallSessionImpl(context, listener, modelFactory);
    }
}
