/*
 * Bundles a sound file with its PlayOption and listener as one entry in a SoundPlayer's play
 * queue.
 */
package com.velnenor.anytimetalk.voice.media.player;

import java.io.File;

class PlayQueueData {

    final File dataSource;

    final SoundPlayListener listener;

    final PlayOption playOption;

    PlayQueueData(File dataSource, PlayOption playOption, SoundPlayListener listener) {
        this.dataSource = dataSource;
        this.playOption = playOption;
        this.listener = listener;
    }
}
