package jp.co.draratro.agent.client.model.voice;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for handling the voice information.
 */
public class Voice implements Cloneable {
    /**
     * Type of voice.
     */
    public enum Type {
        /** Default voice. */
        DEFAULT,
        /** Added voice. */
        ADDED,
    }

    /** Logger that can use in this class. */
    private final Logger mLogger = LoggerFactory.getLogger(Voice.class);

    /** Locale of this voice. */
    private Locale mLocale;
    /** Archive base name of this voice. */
    private String mArchiveBaseName;
    /** Display text. */
    private String mDisplayText;
    /** Type of voice. */
    private Type mType;

    /**
     * get shallow copied instance of this voice.
     *
     * @return instance of cloned object, or null if cloning failed
     */
    @Override
    public synchronized Voice clone() {
        try {
            // The copy is shallow. Its locale and strings are shared with the original, and the
            // mLogger field refers to the same logger.
            return (Voice)super.clone();
        } catch (Exception e) {
            mLogger.debug("failed to clone voice object.");
        }
        return null;
    }

    /**
     * Get archive base name of this voice.
     *
     * @return archive base name
     */
    public String getArchiveBaseName() {
        return mArchiveBaseName;
    }

    /**
     * Get display text of this voice.
     *
     * @return display text
     */
    public String getDisplayText() {
        return mDisplayText;
    }

    /**
     * Get locale of this voice.
     *
     * @return locale
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Get type of this voice.
     *
     * @return type of this voice
     */
    public Type getType() {
        return mType;
    }

    /**
     * set archive base name for voice.
     *
     * @param archiveBaseName archive base name
     */
    public synchronized void setArchiveBaseName(String archiveBaseName) {
        mArchiveBaseName = archiveBaseName;
    }

    /**
     * Set display text of this voice.
     *
     * @param displayText display text
     */
    public synchronized void setDisplayText(String displayText) {
        mDisplayText = displayText;
    }

    /**
     * Set locale of this voice.
     *
     * @param locale locale
     */
    public synchronized void setLocale(Locale locale) {
        mLocale = locale;
    }

    /**
     * Set type of this voice.
     *
     * @param type voice type
     */
    public synchronized void setType(Type type) {
        mType = type;
    }

    @Override
    public String toString() {
        return "voice={" +
                "mLocale:" + mLocale +
                ",mArchiveBaseName:" + mArchiveBaseName +
                ",mDisplayText:" + mDisplayText +
                ",mType:" + (mType != null ? mType.name() : "") +
                "}";
    }
}
