/*
 * Runs a single play of a player's cue and passes loop straight through as the repeat count. The
 * stream is marked in the scheduler's currentSoundId under scheduler.lock for the length of the
 * call.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

class SinglePlayback implements Runnable {

    final SoundScheduler scheduler;
    final Integer streamId; 
    final SoundPlayer2 player;
    final int streamType;
    final int loop;
    final long postDelay;

    SinglePlayback(final SoundScheduler scheduler, Integer streamId, SoundPlayer2 player,
        int streamType, int loop, long postDelay) {

        this.scheduler = scheduler;
        this.streamId = streamId;
        this.player = player;
        this.streamType = streamType;
        this.loop = loop;
        this.postDelay = postDelay;
    }

    @Override
    public void run() {
        scheduler.mLogger.debug("startPlay() non-interval operation run enter");
        synchronized (scheduler.lock) {
            scheduler.currentSoundId = streamId;
        }

        // An interrupt while loading or waiting is only logged, so the id below is still cleared.
        try {
            // Plays with no pre-delay; the call returns only after the cue's post-delay has passed
            // or been cut short.
            player.play(true, streamType, loop, 0, postDelay);
        } catch (InterruptedException e) {
            scheduler.mLogger.debug("startPlay() non-interval operation run interrupted");
        }

        // currentSoundId is cleared only on this path. RepeatingPlayback never resets it.
        synchronized (scheduler.lock) {
            scheduler.currentSoundId = null;
        }
        scheduler.mLogger.debug("startPlay() non-interval operation run leave");

    }

}
