package jp.co.draratro.agent.client.install.session;

import android.content.Context;

import jp.co.draratro.agent.client.model.ModelFactory;

import org.a.b_2;
import org.a.c_2;

public enum SessionFactory {
    INSTANCE;

    private static final b_2 LOGGER = c_2.ag(SessionFactory.class);

    /**
     * Static and unset until setModelFactory runs; createSession before that passes null, and the
     * session constructor then fails on getModel.
     */
    private static ModelFactory modelFactory;

    public static void setModelFactory(final ModelFactory modelFactory) {
        LOGGER.eR("setModelFactory()");
        SessionFactory.modelFactory = modelFactory;
    }

    /**
     * Every call builds a new session; the enum instance itself holds no state.
     */
    public static InstallSession createSession(final Context context, final InstallSession.Listener listener) {
        return new InstallSessionImpl(context, listener, modelFactory);
    }
}
