/*
 * Accepts recipe messages for one context and completes each before storing it. Missing sentence
 * or display text is resolved from marker keys through the context's key resolver. The enabled
 * flag comes from the client's dialog settings, and the component config item is attached before
 * the message is appended to the output.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.impl.CommonDialogSettings;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessage;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessageSink;
import com.draratro.csx.sagent.recipe.core.dialog.DialogTextResolver;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

/**
 * Implementation of {@link DialogMessageSink}.
 *
 */
public final class DialogSinkImpl implements DialogMessageSink {

    private final DialogContextBase context;

    private final DialogTextResolver textResolver;

    private final DialogOutputObject mOutput;

    private ComponentConfigItem mComponentConfigItem;

    /**
     * The output and text resolver are fixed here from the context's current container. The text
     * resolver is built on the context when absent.
     */
    DialogSinkImpl(DialogContextBase context) {
        mOutput = context.getContainer().getOutput();
        textResolver = context.getTextResolver();
        this.context = context;
    }

    DialogSinkImpl(DialogContextBase context, ComponentConfigItem ci) {
        this(context);
        this.mComponentConfigItem = ci;

    }

    @Override
    public void addMessage(DialogMessage message) {
        applyDefaults(message, context);
        applySettings(message);
        mOutput.addDialogMessage(message);
    }

    private static void applyDefaults(DialogMessage message, DialogContextBase context) {
        // With a message key K and no sentence, display text or named args, both sentence and
        // display text become the resolved text of K. If named args are present, only the sentence
        // is filled.
        if (message.getMessageKey() != null) {
            if (message.getSentence() == null) {
                message.setSentence(context.getKeyResolver().resolveKey(message.getMessageKey()));
            }
            if (message.getDispText() == null && message.getNamedArgs() == null) {
                message.setDispText(context.getKeyResolver().resolveKey(message.getMessageKey()));
            }
        }
        // A display text key always wins. It overwrites any display text, including one just taken
        // from the message key.
        if (message.getDispTextKey() != null) {
            message.setDispText(context.getKeyResolver().resolveKey(message.getDispTextKey()));
        }
    }

    private void applySettings(DialogMessage message) {
        // the component config item must have been set before messages are added
        Preconditions.checkState(mComponentConfigItem != null);

        // getting ENABLED/DISABLED value
        final String enableSetting = textResolver.resolve(CommonDialogSettings.MESSAGE_KEY_ENABLED);
        // Only the exact value "SETTING_ENABLE" enables the message. A null or any other setting
        // disables it.
        message.setEnabled("SETTING_ENABLE".equals(enableSetting));

        message.setComponentConfigItem(mComponentConfigItem);
    }

    ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;
    }

    void setComponentConfigItem(ComponentConfigItem componentConfigItem) {
        this.mComponentConfigItem = componentConfigItem;
    }
}
