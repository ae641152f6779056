package com.velnenor.agent.asset.common.speech.service.source;

/**
 * Interface of SpeechSource, used to specify source for SpeechService to play
 */
public interface SpeechSource {

}
