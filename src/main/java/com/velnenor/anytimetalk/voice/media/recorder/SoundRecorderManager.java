/*
 * Keeps one process-wide registry of SoundRecorder instances keyed by integer id and drives their
 * whole lifecycle. record either makes a new recorder with the next id or reuses a registered one,
 * resets it, sets up microphone capture to a 3GPP file with optional limits, prepares and starts
 * it, and returns the id or ERROR_RECORDER_ID. stop and release act on one id or on every
 * registered recorder. Each public method locks the manager, and per-recorder work also locks the
 * recorder, the same monitor SoundRecorder uses to guard its listener.
 */
package com.velnenor.anytimetalk.voice.media.recorder;

import android.media.MediaRecorder;

import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class SoundRecorderManager {

    private static final String LOG_TAG = "SoundRecorderManager";
    /**
     * Returned by record on every failure; it cannot clash with a real id because ids start at 100
     * and only grow.
     */
    public static final int ERROR_RECORDER_ID = -1;

    /**
     * The first new recorder gets 100, the next 101, and so on; released ids are never handed out
     * again.
     */
    private static final int FIRST_RECORDER_ID = 100;
    private final static SoundRecorderManager sSelf = new SoundRecorderManager();

    private int mRecorderId = FIRST_RECORDER_ID;
    /**
     * Entries leave only through release(id) or release(); stop leaves recorders registered so
     * they can be reused.
     */
    private final HashMap<Integer, SoundRecorder> mRecorders = new HashMap<>();

    private SoundRecorderManager() {
    }

    public static SoundRecorderManager getInstance() {
        return sSelf;
    }

    public synchronized int record(
            int id, String pathname, SoundRecordListener listener, RecordOption option) {
        Log.d(LOG_TAG, "record: id=" + id);
        if (pathname == null) {
            Log.w(LOG_TAG, "record: output path is null.");
            return ERROR_RECORDER_ID;
        }

        SoundRecorder recorder = null;
        // id 0 requests a new recorder
        if (id == 0) {
            // The new recorder is put in the map before setup, so it stays registered even if
            // setup below fails.
            recorder = new SoundRecorder(mRecorderId);
            mRecorders.put(mRecorderId, recorder);
            mRecorderId++;

        } else {
            recorder = mRecorders.get(id);
            if (recorder == null) {
                return ERROR_RECORDER_ID;
            }
        }

        synchronized (recorder) {
            // A null listener keeps the one a reused recorder already has rather than clearing it.
            if (listener != null) {
                recorder.setOnErrorListener(listener);
            }

            // reset puts a reused recorder back in its initial state, so the source, format,
            // encoder and file setters below are called in the order MediaRecorder requires before
            // prepare.
            recorder.reset();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                recorder.setOutputFile(pathname);

                // These forward the platform callbacks to the recorder's own handlers; the cast
                // holds because mr is the recorder the listener was set on.
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        ((SoundRecorder) mr).onError(mr, what, extra);
                    }
                });

                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        ((SoundRecorder) mr).onInfo(mr, what, extra);
                    }
                });

                if (option != null) {
                    // -1 in either option field leaves that limit unset; for example maxDuration
                    // 30000 with maxFileSize -1 sets only a 30 second duration limit.
                    if (option.maxDuration != -1) {
                        recorder.setMaxDuration(option.maxDuration);
                    }
                    if (option.maxFileSize != -1L) {
                        recorder.setMaxFileSize(option.maxFileSize);
                    }
                }

                // prepare must come before start; an IOException from prepare or an
                // IllegalStateException from a call made in the wrong state lands in the catches
                // below.
                recorder.prepare();
                Log.d(LOG_TAG, "record: recorder(" + recorder.getId() + ")");
                recorder.start();
                return recorder.getId();

            } catch (IllegalStateException e) {
                Log.w(LOG_TAG, "record: " + e.toString());
            } catch (IOException e) {
                Log.w(LOG_TAG, "record: " + e.toString());
            }

            // Reached only after an exception; reset returns the recorder to idle and keeps it
            // registered, but the caller receives ERROR_RECORDER_ID instead of its id.
            recorder.reset();
            return ERROR_RECORDER_ID;
        }
    }

    public synchronized int record(String pathname, SoundRecordListener listener, RecordOption option) {
        // Passing id 0 makes this overload always create a new recorder.
        return record(0, pathname, listener, option);
    }

    public synchronized void release() {
        Log.d(LOG_TAG, "release");
        Collection<SoundRecorder> recorders = mRecorders.values();
        // Every recorder is released without a reset first, then the whole map is cleared.
        for (SoundRecorder recorder : recorders) {
            recorder.release();
        }
        mRecorders.clear();
    }

    public synchronized void release(int id) {
        Log.d(LOG_TAG, "release: id=" + id);
        // The id is removed first, so later calls with it find nothing even while this recorder is
        // still being torn down.
        SoundRecorder recorder = mRecorders.remove(id);
        if (recorder != null) {
            synchronized (recorder) {
                recorder.reset();
                recorder.release();
            }
        } else {
            Log.w(LOG_TAG, "release: recorder is not registered.(" + id + ")");
        }
    }

    public synchronized boolean setRecordErrorListener(int id, SoundRecordListener listener) {
        Log.d(LOG_TAG, "setRecordErrorListener: id=" + id);
        SoundRecorder recorder = mRecorders.get(id);
        if (recorder != null) {
            // Replaces the listener outright, so a null listener clears it; an unknown id is only
            // logged.
            recorder.setOnErrorListener(listener);
            return false;
        } else {
            Log.w(LOG_TAG, "registerRecordErrorListener: recorder is not registered.(" + id + ")");
        }
        return false;
    }

    public synchronized void stop() {
        Log.d(LOG_TAG, "stop");
        Iterator<Integer> iterator = mRecorders.keySet().iterator();
        while (iterator.hasNext()) {
            // Each id goes through stop(int), which handles its own errors, so one failing
            // recorder does not stop the loop.
            stop(iterator.next());
        }
    }

    public synchronized boolean stop(int id) {
        Log.d(LOG_TAG, "stop: id=" + id);
        SoundRecorder recorder = mRecorders.get(id);
        if (recorder != null) {
            try {
                // true is returned only when the platform stop succeeds; every other path ends
                // with false.
                recorder.stop();
                return true;
            } catch (IllegalStateException e) {
                Log.w(LOG_TAG, "stop: " + e.toString());
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "stop: " + e.toString());
                File outputFile = recorder.getOutputFile();
                if ((outputFile != null) && outputFile.exists()) {
                    outputFile.delete();
                }
                recorder.reset();
            }
        } else {
            Log.w(LOG_TAG, "stop: recorder is not registered.(" + id + ")");
        }
        return false;
    }
}
