package com.draratro.csx.sagent.recipe.core.dialog;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.recipe.core.BaseMarker;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Map;

/**
 * Message added by a recipe to the dialog output.
 */
public class DialogMessage {
    /**
     * No setter in this class assigns this, so it stays null unless set elsewhere.
     */
    private Map<String, String> extraArgs;

    /**
     * Marker whose resolved text is used as display text.
     */
    private BaseMarker dispTextKey;

    /**
     * Set by the sink from the MESSAGE_KEY_ENABLED dialog setting when the message is added.
     */
    private boolean enabled;

    /**
     * Marker to be used to generate a message key preceded by the name of
     * the {@link ComponentConfigItem} for this message's component.
     */
    private BaseMarker messageKey;

    /**
     * The arguments to use inside the message.
     */
    private String[] args;

    /**
     * Filled by the builder together with the display text.
     */
    private String[] sentences;

    /**
     * The arguments to use inside the message for named placeholders.
     */
    private Map<String, String> namedArgs;

    /**
     * Sentence of the message.
     */
    private String mSentence;


    /**
     * Display text.
     */
    private String mDispText;

    /**
     * Must be non-null once set; DialogMessageKeys needs it to build the message key.
     */
    private ComponentConfigItem mComponentConfigItem;

    /**
     * The duration of silence asked by a recipe.
     */
    private Long mSilenceDuration;

    /**
     * Is it remark or not?
     */
    private Boolean mIsRemarks;

    /**
     * The map itself is returned, not a copy.
     */
    public Map<String, String> getExtraArgs() {
        return extraArgs;
    }

    public BaseMarker getDispTextKey() {
        return dispTextKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public BaseMarker getMessageKey() {
        return messageKey;
    }

    /**
     * Positional arguments, numbered from "1" when turned into message key variables.
     */
    public String[] getArgs() {
        return args;
    }

    public String[] getSentences() {
        return sentences;
    }

    public Long getSilenceDuration() {
        return mSilenceDuration;
    }

    /**
     * Null means the remark flag was never set, distinct from false.
     */
    public Boolean getRemarks() {
        return mIsRemarks;
    }

    public Map<String, String> getNamedArgs() {
        return namedArgs;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Protected so only the builder and subclasses can set arguments.
     */
    protected void setArgs(String[] args) {
        this.args = args;
    }

    protected void setSentences(String[] sentences) {
        this.sentences = sentences;
    }

    public void setDispText(String dispText) {
        mDispText = dispText;
    }

    public ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;
    }

    public String getDispText() {
        return mDispText;
    }

    public String getSentence() {
        return mSentence;
    }

    public void setComponentConfigItem(ComponentConfigItem componentConfigItem) {
        // Rejects null at once instead of failing later while building a key.
        this.mComponentConfigItem = checkNotNull(componentConfigItem);
    }

    public void setSentence(String sentence) {
        this.mSentence = sentence;
    }
}
