package jp.co.draratro.agent.client.speech.recognition;

import jp.co.draratro.agent.client.dialog.api.listener.ForegroundDialogTask;

/**
 * The interface of speech recognition session.
 */
public interface SpeechRecognitionSession extends ForegroundDialogTask {

}
