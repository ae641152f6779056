package com.draratro.csx.sagent.recipe.core.dialog.internal;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.container.PresentationContainer;
import com.draratro.csx.sagent.recipe.container.ReverseInvokerContainer;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessage;
import com.draratro.csx.sagent.recipe.core.dialog.DialogOutput;

import java.util.ArrayList;
import java.util.List;

/**
 * Output of one dialog turn: the dialog state, the messages the recipe added, the presentations
 * sent to the client, the reverse invocation requested from the client and whether speech
 * recognition is to pause.
 */
public class DialogOutputObject implements DialogOutput {

    private DialogState mState;

    private List<DialogMessage> mMessages = new ArrayList<DialogMessage>();

    private List<PresentationContainer> mPresentations = new ArrayList<PresentationContainer>();

    private ReverseInvokerContainer mReverseInvokerContainer;

    private boolean mRecognitionInhibited;

    @Override
    public DialogOutputObject clone() {
        try {
            final DialogOutputObject cloned = (DialogOutputObject) super.clone();
            cloned.mMessages = new ArrayList<DialogMessage>(mMessages);
            cloned.mPresentations = new ArrayList<PresentationContainer>();
            for (final PresentationContainer p : mPresentations) {
                cloned.mPresentations.add(p.clone());
            }
            cloned.mReverseInvokerContainer =
                    (mReverseInvokerContainer == null) ? null : mReverseInvokerContainer.clone();
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public DialogState getState() {
        return mState;
    }

    public void setState(final DialogState state) {
        mState = state;
    }

    /**
     * Adds a message of the recipe.
     *
     * @param message the message
     */
    public void addDialogMessage(final DialogMessage message) {
        mMessages.add(message);
    }

    /**
     * @return the messages added so far (the live list)
     */
    public List<DialogMessage> getMessages() {
        return mMessages;
    }

    /**
     * Removes all messages.
     */
    public void clearMessages() {
        mMessages.clear();
    }

    /**
     * Adds a presentation for the client.
     *
     * @param presentation the presentation
     */
    public void addPresentation(final Presentation presentation) {
        final PresentationContainer container = new PresentationContainer();
        container.setPresentation(presentation);
        mPresentations.add(container);
    }

    /**
     * @return the presentations added so far (the live list)
     */
    public List<PresentationContainer> getPresentationContainers() {
        return mPresentations;
    }

    /**
     * @return the container of the reverse invocation requested from the client, or null
     */
    public ReverseInvokerContainer getReverseInvokerContainer() {
        return mReverseInvokerContainer;
    }

    /**
     * @return the input of the requested reverse invocation, or null if none
     */
    public Object getReverseInvokerInput() {
        return (mReverseInvokerContainer == null) ? null : mReverseInvokerContainer.getObject();
    }

    /**
     * Removes the requested reverse invocation.
     */
    public void clearReverseInvoker() {
        mReverseInvokerContainer = null;
    }

    /**
     * @return whether speech recognition is to pause after this turn
     */
    public boolean isRecognitionInhibited() {
        return mRecognitionInhibited;
    }
}
