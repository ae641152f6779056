package com.velnenor.agent.asset.common.speech.player.source;

/**
 * Interface of SpeechDataSource, implemented by
 * {@link com.velnenor.agent.asset.common.speech.player.source.SpeechDataSourceFile}
 * and {@link com.velnenor.agent.asset.common.speech.player.source.SpeechDataSourceResource}
 */
public interface SpeechDataSource {
}
