package com.draratro.csx.sagent.recipe.core.dialog.internal;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.common.api.RecipeNopOption;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.container.ReverseInvokerContainer;
import com.draratro.csx.sagent.recipe.core.dialog.DialogInput;

/**
 * Input of one dialog turn: the user's sentence(s), an event, a client control command, a UiDoc
 * and the answer of a reverse invocation. The UiDoc is held as its class name and SIMPLEJSON_1
 * text, as the client sends it, and is rebuilt on {@link #getUiDoc()}.
 */
public class DialogInputObject implements DialogInput {

    private RecipeNopOption mControlCommand;

    private String mSentence;

    private String[] mSentences;

    private String mSentenceUID;

    private String mRecognizerEngineName;

    private Event mEvent;

    private String mUiDocClassName;

    private String mUiDocObject;

    private ReverseInvokerContainer mReverseInvokerContainer;

    @Override
    public DialogInputObject clone() {
        try {
            final DialogInputObject cloned = (DialogInputObject) super.clone();
            cloned.mSentences = (mSentences == null) ? null : mSentences.clone();
            cloned.mReverseInvokerContainer =
                    (mReverseInvokerContainer == null) ? null : mReverseInvokerContainer.clone();
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public RecipeNopOption getControlCommand() {
        return mControlCommand;
    }

    public void setControlCommand(final RecipeNopOption controlCommand) {
        mControlCommand = controlCommand;
    }

    @Override
    public String getSentence() {
        return mSentence;
    }

    public void setSentence(final String sentence) {
        mSentence = sentence;
    }

    @Override
    public String[] getSentences() {
        return mSentences;
    }

    public void setSentences(final String[] sentences) {
        mSentences = sentences;
    }

    @Override
    public String getSentenceUID() {
        return mSentenceUID;
    }

    public void setSentenceUID(final String sentenceUID) {
        mSentenceUID = sentenceUID;
    }

    /**
     * @return name of the speech recognizer engine that produced the sentence
     */
    public String getRecognizerEngineName() {
        return mRecognizerEngineName;
    }

    public void setRecognizerEngineName(final String recognizerEngineName) {
        mRecognizerEngineName = recognizerEngineName;
    }

    @Override
    public Event getEvent() {
        return mEvent;
    }

    public void setEvent(final Event event) {
        mEvent = event;
    }

    /**
     * @return whether the input holds an event
     */
    public boolean hasEvent() {
        return mEvent != null;
    }

    /**
     * Removes the event from the input.
     */
    public void clearEvent() {
        mEvent = null;
    }

    @Override
    public UiDoc getUiDoc() {
        if (mUiDocClassName == null || mUiDocObject == null) {
            return null;
        }
        final StreamSerializer serializer = StreamSerializer.class.cast(SAgentSerializers
                .createSerializer(SerializationFormat.SIMPLEJSON_1));
        try {
            final Class<?> clazz = Class.forName(mUiDocClassName, true,
                    DialogInputObject.class.getClassLoader());
            return (UiDoc) serializer.deserialize(mUiDocObject, clazz);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("UiDoc class not found: " + mUiDocClassName, e);
        }
    }

    /**
     * Sets the UiDoc as its class name and serialized text.
     *
     * @param className class name of the UiDoc
     * @param object the UiDoc as SIMPLEJSON_1 text
     */
    public void setUiDoc(final String className, final String object) {
        mUiDocClassName = className;
        mUiDocObject = object;
    }

    /**
     * Sets the UiDoc; null removes it.
     *
     * @param uiDoc the UiDoc or null
     */
    public void setUiDoc(final UiDoc uiDoc) {
        if (uiDoc == null) {
            setUiDoc(null, null);
            return;
        }
        final StreamSerializer serializer = StreamSerializer.class.cast(SAgentSerializers
                .createSerializer(SerializationFormat.SIMPLEJSON_1));
        setUiDoc(uiDoc.getClass().getName(), serializer.serializeToString(uiDoc));
    }

    /**
     * Sets the container holding the answer of the reverse invocation.
     *
     * @param container the container
     */
    public void setReverseInvokerContainer(final ReverseInvokerContainer container) {
        mReverseInvokerContainer = container;
    }

    /**
     * @return the answer of the last reverse invocation, or null if none
     */
    public Object getReverseInvokerOutput() {
        return (mReverseInvokerContainer == null) ? null : mReverseInvokerContainer.getObject();
    }

    /**
     * Removes the answer of the reverse invocation.
     */
    public void clearReverseInvoker() {
        mReverseInvokerContainer = null;
    }
}
