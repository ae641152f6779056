package jp.co.draratro.agent.client.voice;

import android.content.Context;

import jp.co.draratro.agent.client.model.ModelFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Enum VoiceChangerFactory.
 */
public enum VoiceChangerFactory {
    INSTANCE;
    private static final Logger LOGGER = LoggerFactory.getLogger(VoiceChangerFactory.class);
    /**
     * Static and unset until setModelFactory() is called; create() passes whatever value it holds
     * at that moment.
     */
    private static ModelFactory modelFactory;

    /**
     * Creates a new {@link VoiceChanger} instance.
     * @param context the context
     * @param listener the listener
     * @return the voice changer
     */
    public static VoiceChanger create(final Context context, final VoiceChanger.Listener listener) {
        // The factory must be set before this call, because the constructor calls getModel() on it
        // at once.
        return new VoiceChangerImpl(context, listener, modelFactory);
    }

    /**
     * Sets the model factory.
     * @param factory the model factory
     */
    public static void setModelFactory(ModelFactory factory) {
        LOGGER.trace("setModelFactory()");
        modelFactory = factory;
    }
}
