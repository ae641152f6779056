package com.draratro.csx.sagent.recipe.core.dialog;

/**
 * Sink for adding {@link DialogMessage}s to the dialog output.
 *
 */
public interface DialogMessageSink {

    /**
     * Adds a message to be returned as part of a {@link DialogOutput}.
     */
    void addMessage(DialogMessage message);
}
