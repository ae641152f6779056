/*
 * Plays one cue repeatedly on a worker thread. Before each play it writes streamId into the
 * scheduler's shared currentSoundId under scheduler.lock.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

class RepeatingPlayback implements Runnable {

    final SoundScheduler scheduler;
    final long preDelay;
    final int repeatCount;
    final Integer streamId; 
    final SoundPlayer2 player;
    final int streamType;
    final long postDelay;
    final long interval;

    RepeatingPlayback(final SoundScheduler scheduler, long preDelay, int repeatCount, Integer streamId, SoundPlayer2 player,
        int streamType, long postDelay, long interval) {

        this.scheduler = scheduler;
        this.preDelay = preDelay;
        this.repeatCount = repeatCount;
        this.streamId = streamId;
        this.player = player;
        this.streamType = streamType;
        this.postDelay = postDelay;
        this.interval = interval;
    }

    @Override
    public void run() {
        try {
            scheduler.mLogger.debug("startPlay() interval operation run enter");
            if (0 < preDelay) {
                Thread.sleep(preDelay);
            }
            // A non-negative repeatCount means that many extra plays, so 0 gives one play and 2
            // gives three. A negative value gives Integer.MAX_VALUE iterations, which in effect
            // runs until stopped.
            final int sum = (0 <= repeatCount) ? repeatCount + 1 : Integer.MAX_VALUE;
            // These checks run before each play, so setting scheduler.stopRequested or
            // interrupting the thread ends the loop without starting another play.
            for (int index = 0; index < sum && (Thread.interrupted() == false) && scheduler.stopRequested == false; ++index) {
                synchronized (scheduler.lock) {
                    scheduler.currentSoundId = streamId;
                }

                // Each play uses loop 0 and no pre-delay and blocks through the cue's post-delay.
                // The sleep then adds interval on top of that.
                player.play(true, streamType, 0, 0, postDelay);

                Thread.sleep(interval);
            }
        } catch (InterruptedException e) {
            scheduler.mLogger.debug("startPlay() {}", e.getClass().getSimpleName());
        } finally {
            scheduler.mLogger.debug("startPlay() interval operation run leave");
        }
    }
}
