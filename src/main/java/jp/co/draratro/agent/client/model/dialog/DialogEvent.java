package jp.co.draratro.agent.client.model.dialog;

import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.UUID;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * This class manages dialog events.
 *
 */
public class DialogEvent implements ModelEventObject {

    /**
     * The meaning of the string, int and id extras depends on which of these types the event
     * carries.
     */
    public enum DialogEventType {
        /**
         * Dialog state changed.
         */
        DIALOG_STATE_CHANGED,

        /**
         * UI document is accepted.
         */
        UI_DOC_ACCEPT_STATE_CHANGED,

        /**
         * Stop dialog from UI.
         */
        DIALOG_STOP,

        /**
         * Cancels dialog from UI.
         */
        DIALOG_CANCEL,

        /**
         * RMS (Root Mean Square) value of user's voice changed.
         */
        DIALOG_RMS_CHANGED,

        /**
         * Utterance completed in text to speech.
         */
        TTS_UTTERANCE_COMPLETED,

        /**
         * Foreground dialog completed.
         */
        SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END,

        /**
         * Dialog error occurs.
         */
        DIALOG_ERROR,

        /**
         * Server presentation started.
         */
        PRESENTATION_STARTED,

        /**
         * Update dialog-flow.
         */
        UPDATE_DIALOG_FLOW,

        /**
         * Partial result in speech recognition.
         */
        SPEECH_RECOGNITION_PARTIAL_RESULT,

        /**
         * Start speech recognition failed.
         */
        SPEECH_START_FAILED,
    }

    private DialogEventType mEventType;
    private String mStringExtra;
    /**
     * Not set by any constructor; stays 0 unless setExtra(int) is called after construction.
     */
    private int mIntExtra;
    private UUID mId;
    private SAgentErrorCode mErrorCode;

    public DialogEvent(DialogEventType eventType) {
        // All extras stay null and the int extra 0; listeners must not assume an extra for this
        // form.
        this(eventType, null, null, null);
    }

    public DialogEvent(DialogEventType eventType, SAgentErrorCode errorCode) {
        this(eventType, null, null, errorCode);
    }

    public DialogEvent(DialogEventType eventType, String stringExtra) {
        this(eventType, stringExtra, null, null);
    }

    public DialogEvent(DialogEventType eventType, String stringExtra, UUID id) {
        this(eventType, stringExtra, id, null);
    }

    /**
     * Gets error code.
     *
     * @return The error code.
     */
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * Every other constructor delegates here, so any new field must be assigned in this one.
     */
    public DialogEvent(DialogEventType eventType, String stringExtra, UUID id, SAgentErrorCode errorCode) {
        mEventType = eventType;
        mStringExtra = stringExtra;
        mId = id;
        mErrorCode = errorCode;
    }

    public DialogEventType getEventType() {
        return mEventType;
    }

    public UUID getId() {
        return mId;
    }

    public int getIntExtra() {
        return mIntExtra;
    }

    /**
     * The extras are mutable after construction, so an event already posted can change under its
     * listeners.
     */
    public void setExtra(int extra) {
        mIntExtra = extra;
    }

    public String getStringExtra() {
        return mStringExtra;
    }

    public void setExtra(String extra) {
        mStringExtra = extra;
    }

    @Override
    public String toString() {
        // The error code is left out of this string, so logs of DIALOG_ERROR events do not show
        // it.
        return MoreObjects.toStringHelper(DialogEvent.class)
            .add("mEventType", mEventType)
            .add("mStringExtra", mStringExtra)
            .add("mIntExtra", mIntExtra)
            .add("mId", mId)
            .toString();
    }
}
