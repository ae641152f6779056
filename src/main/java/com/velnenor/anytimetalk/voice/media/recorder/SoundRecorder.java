/*
 * Wraps the platform MediaRecorder so each instance carries a fixed numeric id and remembers its
 * output path, and turns the recorder's error and info callbacks into SoundRecordListener errors
 * tagged with that id. The listener is swapped and cleared under the object's monitor but called
 * outside it, and release() drops it so later callbacks go nowhere.
 */
package com.velnenor.anytimetalk.voice.media.recorder;

import android.media.MediaRecorder;

import com.velnenor.anytimetalk.voice.media.recorder.SoundRecordListener.ErrorType;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;

class SoundRecorder extends MediaRecorder
        implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private static final String LOG_TAG = "SoundRecorder";

    /**
     * Fixed at construction and passed to every listener call, so a listener shared by several
     * recorders can tell them apart.
     */
    private final int mId;
    /**
     * Set only by setOutputFile, so it stays null until an output file is given and getOutputFile
     * then returns null.
     */
    private String mPath;
    /**
     * Guarded by this object's monitor; read into a local before each call so the listener can
     * change at any time.
     */
    private SoundRecordListener mErrorListener;

    SoundRecorder(int id) {
        mId = id;
    }

    int getId() {
        return mId;
    }

    public File getOutputFile() {
        if (mPath != null) {
            return new File(mPath);
        }
        return null;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.d(LOG_TAG, "onError: what=" + what);
        // Only MEDIA_ERROR_SERVER_DIED gets its own type; every other what code, and the extra
        // value, collapse to UNKNOWN.
        ErrorType error =
                (what == MEDIA_ERROR_SERVER_DIED) ? ErrorType.MEDIA_SERVER_DIED : ErrorType.UNKNOWN;

        SoundRecordListener listener = null;
        // The lock is held only long enough to copy the field, so the listener runs without this
        // recorder's monitor held.
        synchronized (this) {
            listener = mErrorListener;
        }
        if (listener != null) {
            listener.onError(mId, error);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.d(LOG_TAG, "onInfo: what=" + what);

        ErrorType error;
        switch (what) {
            case MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                error = ErrorType.MAX_DURATION;
                break;
            case MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                error = ErrorType.MAX_FILE_SIZE;
                break;
            case MEDIA_RECORDER_INFO_UNKNOWN:
                error = ErrorType.UNKNOWN;
                break;
            // Info codes other than the three above are logged and dropped without reaching the
            // listener.
            default:
                return;
        }

        SoundRecordListener listener = null;
        synchronized (this) {
            listener = mErrorListener;
        }
        if (listener != null) {
            listener.onError(mId, error);
        }
    }

    @Override
    public synchronized void release() {
        super.release();
        // Cleared after the native release, so a callback that arrives later finds no listener and
        // is ignored.
        mErrorListener = null;
    }

    synchronized void setOnErrorListener(SoundRecordListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOutputFile(String path) {
        super.setOutputFile(path);
        // Stored only after the superclass accepts the path; if that call throws, the previous
        // path is kept.
        mPath = path;
    }
}
