/*
 * Helps the user find the phone by waking and brightening the screen, vibrating, and looping the
 * default ringtone on the alarm stream with the ringer forced on. Playback starts at full alarm
 * volume, drops to half, and a background thread then ramps it back to the maximum. stop undoes
 * this: it releases the wake lock, cancels vibration, restores the saved alarm volume, and halts
 * playback and the ramp. It then sends a local "findphone.finish" broadcast. Call start before
 * stop, because stop restores the volume that start saved.
 */
package jp.co.draratro.agent.client.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle vibration, ring and wakelock for finding phone.
 */
public class FindPhoneAlarm {
    /**
     * Alarm volume captured by start and written back by stop; if stop runs without a prior start
     * it writes 0.
     */
    private int savedVolume;
    private final Logger mLogger = LoggerFactory.getLogger(FindPhoneAlarm.class);
    private final Context mContext;
    private final AudioManager mAudioManager;
    private Vibrator mVibrator;
    private final MediaPlayer mMediaPlayer;
    // Play to find my phone should wake up device when screen is off.
    private PowerManager.WakeLock mWakeLock;
    private final PowerManager powerManager;
    /**
     * The ramp thread reads this before each step; start clears it before playback and stop sets
     * it.
     */
    private boolean volumeRampCancelled;

    /**
     * Constructor of this.
     *
     * @param context to use system service
     */
    public FindPhoneAlarm(final Context context) {
        mContext = context;
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mMediaPlayer = new MediaPlayer();
    }

    public void startVibration() {
        if (mVibrator != null) {
            // "pattern" parameter of vibrate() is used for repeated vibration
            long[] pattern = {0, 200, 500};
            // Even indices are off times and odd ones on times: no delay, 200 ms on, 500 ms off,
            // with repeat index 1 looping the 200/500 pair until cancel.
            mVibrator.vibrate(pattern, 1);
        }
    }

    /**
     * Start alarming
     */
    public void start() {
        mLogger.debug("startAlert() is called.");
        if (powerManager != null) {
            mWakeLock = powerManager
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                    | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "findphone.PhoneAlert");
            // Acquired without a timeout, so the screen stays on until stop releases it.
            mWakeLock.acquire();
        }

        startVibration();
        // Save alarm volume setting before ringing
        if (mAudioManager != null) {
            savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            // Change alarm volume to max
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
            // Set silent mode off
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }

        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (mMediaPlayer == null) {
            return;
        }
        volumeRampCancelled = false;
        try {
            // The single MediaPlayer is reused; it is reset so setDataSource can succeed again
            // after stop().
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mContext, alert);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException iEx) {
            iEx.printStackTrace();
        }
        // Example: a maximum of 15 gives midVolume 7, so the ringtone first plays at 15 and then
        // drops to 7 before the ramp begins.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        final int midVolume = maxVolume / 2;

        mLogger.debug("[TEST]maxVolume:{}", maxVolume);
        if (mAudioManager != null) {
            // Change alarm volume to mid
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, midVolume, 0);
        }

        //Raise volume gradually from middle to max
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The two values are equal only when the maximum is 0; then no ramp runs, which
                // also avoids dividing by zero in the sleep below.
                if (midVolume != maxVolume) {
                    for (int ringVolume = midVolume; ringVolume <= maxVolume; ringVolume++){
                        mLogger.debug("ringVolume:{}", ringVolume);
                        if (volumeRampCancelled){
                            mLogger.debug("ringVolume up stop.");
                            break;
                        }
                        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, ringVolume, 0);
                        try {
                            // About ten seconds are spread over the steps: with maximum 15 and mid
                            // 7 it sleeps 10000 / 8 = 1250 ms after each of the nine settings 7
                            // through 15. An interruption is logged and the ramp continues.
                            Thread.sleep(10000 / (maxVolume - midVolume));
                        } catch (InterruptedException e) {
                            mLogger.error("InterruptedException", e);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Stop alarming
     */
    public void stop() {
        mLogger.debug("stop() is called.");
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        // Restore alarm volume setting
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
        }
        if (mMediaPlayer != null) {
            // Setting the flag ends the ramp thread at its next check, so it stops raising the
            // volume.
            volumeRampCancelled = true;
            mMediaPlayer.stop();
        }

        // Local listeners for "findphone.finish" learn the alarm has ended; this broadcast is sent
        // even if start never ran.
        Intent intent = new Intent("findphone.finish");
        intent.setPackage(mContext.getPackageName());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


}
