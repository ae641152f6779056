/*
 * Presentation that carries an ordered list of speech messages in the message list inherited from
 * BasePresentation; the constructors append the given messages, and setSpeechMessages swaps in a
 * new set.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import java.util.List;
import java.util.UUID;

public final class SimplePresentation extends BasePresentation {
    public SimplePresentation() {
    }

    public SimplePresentation(List<SpeechPresentationMessage> messages) {
        this.getMessages().addAll(messages);
    }

    public SimplePresentation(UUID convId, List<SpeechPresentationMessage> messages) {
        this.getMessages().addAll(messages);
    }

    public void setSpeechMessages(List<SpeechPresentationMessage> messages) {
        // Clearing first makes this call replace the current messages instead of appending to
        // them.
        this.getMessages().clear();
        this.getMessages().addAll(messages);
    }
}
