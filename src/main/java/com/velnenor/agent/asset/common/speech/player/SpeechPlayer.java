/*
 * Contract for playing a list of speech data sources on a given audio stream type, closed once no
 * longer needed.
 */
package com.velnenor.agent.asset.common.speech.player;

import com.velnenor.agent.asset.common.speech.player.source.SpeechDataSource;

import java.io.Closeable;
import java.util.List;

public interface SpeechPlayer extends Closeable {

    void play(List<SpeechDataSource> speechDataSourceList, int streamType)
            throws SpeechPlayerException, InterruptedException;
}
