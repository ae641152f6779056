package com.velnenor.agent.asset.common.text_to_speech_ex;

public abstract class UtteranceCallback
{
	/**
	 * Both onError and onDone are required; onStop is optional.
	 */
	public abstract void onError(String utteranceId, final TextToSpeechExErrorCode errorCode);
	public abstract void onDone(String utteranceId);
	
	/**
     * Called when speak operation is stopped.
	 * The default is to do nothing.
     * 
     * @param utteranceId the utteranceId of the utterance that was stopped.
	 * @param isStarted whether the utterance had started.
     */
	public void onStop(String utteranceId, boolean isStarted)
	{
		// Override if required
	}
};
