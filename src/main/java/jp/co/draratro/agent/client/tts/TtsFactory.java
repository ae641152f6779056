/*
 * Holds one AppController in a static field and builds a new DialogTtsEngine on it for each
 * createTts call. initialize must run first; until then createTts fails with
 * IllegalStateException. A later initialize affects only engines created after it, because each
 * engine looks up its dialog controller when it is built.
 */
package jp.co.draratro.agent.client.tts;

import android.content.Context;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.apps.AppController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Tts factory.
 */
public final class TtsFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(TtsFactory.class.getSimpleName());
    private static AppController controller;

    /**
     * Private, so the class is used only through its static methods.
     */
    private TtsFactory() {
        LOGGER.debug("<{}>ctor() enter", Thread.currentThread().getId());
        LOGGER.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    /**
     * Initializes this class with the {@link AppController}.
     * @param controller the controller
     */
    public static void initialize(AppController controller) {
        LOGGER.debug("<{}>initialize({}) enter", Thread.currentThread().getId(), controller);
        // A null controller throws IllegalArgumentException and leaves any earlier controller in
        // place.
        Preconditions.checkArgument(controller != null);

        TtsFactory.controller = controller;
        LOGGER.debug("<{}>initialize() leave", Thread.currentThread().getId());
    }

    /**
     * Create new {@link TtsEngine}.
     * @param context the context
     * @return the tts engine
     */
    public static TtsEngine createTts(Context context) {
        try {
            LOGGER.debug("<{}>createTts() enter", Thread.currentThread().getId());
            Preconditions.checkState(controller != null);
            return new DialogTtsEngine(context, controller);
        } finally {
            LOGGER.debug("<{}>createTts() leave", Thread.currentThread().getId());
        }
    }
}
