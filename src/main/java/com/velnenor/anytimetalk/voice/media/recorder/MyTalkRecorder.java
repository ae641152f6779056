/*
 * Saves audio delivered through the AudioInterceptor record callbacks as WAV files in a "mytalk"
 * folder under the app's external files directory. Each onRecordStart first finishes any open
 * file. It then deletes the oldest WAV files so the folder holds at most mMaxFileSize files once
 * the new one exists, and starts a fresh SaveAudioData. onRecordRead appends bytes to that writer,
 * and onRecordStop or release finishes it and passes the saved file to the media scanner. The
 * writer and the released flag are shared state, guarded by the instance lock.
 */
package com.velnenor.anytimetalk.voice.media.recorder;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.velnenor.anytimetalk.core.AudioInterceptor;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * Manages recorded MyTalk data files.
 */
public class MyTalkRecorder implements AudioInterceptor.AudioRecordListener {
    private static final String LOG_TAG = "MyTalkRecorder";
    private static final String DIR_NAME = "mytalk";
    private static final String MIME_WAV = "audio/wav";
    private static final int DEFAULT_MAX_FILE_SIZE = 5;

    private final Context mContext;

    /**
     * Limit on WAV files in the folder after a new recording starts. It is read only in
     * onRecordStart, so a change takes effect at the next start.
     */
    private int mMaxFileSize = DEFAULT_MAX_FILE_SIZE;

    /**
     * Writer for the recording in progress. It is null when nothing is being saved, and a new one
     * is created for every start.
     */
    private SaveAudioData mSaveAudioData;

    public MyTalkRecorder(Context context) {
        mContext = context;
    }

    /**
     * Returns null when external storage is unavailable or the path exists but is not a directory.
     * A failed mkdirs is only logged, because the check after it decides whether the folder is
     * usable.
     */
    private File getTargetDirectory() {
        File externalFilesDir = mContext.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            Log.w(LOG_TAG, "getTargetDirectory: external storage mount failed");
            return null;
        }

        File myTalkDir = new File(externalFilesDir.getPath() + File.separator + DIR_NAME);
        if (!myTalkDir.exists()) {
            boolean mkRet = myTalkDir.mkdirs();
            if (!mkRet) {
                Log.d(LOG_TAG, "mkdir failed: " + myTalkDir.getPath());
            }
        }
        if (!myTalkDir.exists() || !myTalkDir.isDirectory()) {
            Log.w(LOG_TAG, "getTargetDirectory: unavailable path " + myTalkDir.getPath());
            return null;
        }

        return myTalkDir;
    }

    /**
     * The caller must hold the instance lock. stop returns null for a recording that was too short
     * or whose header failed, so only finished files reach the media scanner, tagged audio/wav.
     */
    private void stopSaveAudioData() {
        if (mSaveAudioData != null) {
            File file = mSaveAudioData.stop();
            mSaveAudioData = null;
            if (file != null) {
                MediaScannerConnection
                        .scanFile(mContext, new String[] {
                            file.getPath()
                        }, new String[] {
                            MIME_WAV
                        }, null);
            }
        }
    }

    /**
     * Gets List of recorded files. File is ordered from old to new.
     *
     * @return Array of recorded File. May be null in some situation.
     */
    public File[] getRecordedFiles() {
        File targetDirectory = getTargetDirectory();
        if (targetDirectory == null) {
            Log.w(LOG_TAG, "getRecordedFiles: directory error");
            return null;
        }
        final String recordingFile;
        String[] allNames;
        // The current file name is read and the folder listed under the same lock as the
        // callbacks, so a start cannot swap the writer in between. The file still carrying its
        // zero placeholder header is left out.
        synchronized (this) {
            File tmpFile = null;
            if (mSaveAudioData != null) {
                tmpFile = mSaveAudioData.getCurrentRecordingFile();
            }
            recordingFile = tmpFile != null ? tmpFile.getName() : null;
            allNames = targetDirectory.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (recordingFile != null && recordingFile.equals(filename)) {
                        return false;
                    }
                    return filename.toLowerCase(Locale.ENGLISH).endsWith(SaveAudioData.EXTENSION_WAV);
                }
            });
        }
        // File.list gives null on an I/O error, and that null is returned as is.
        if (allNames == null) {
            return null;
        }
        // Sorted lexically, which is the same order onRecordStart uses to pick the files it
        // deletes first.
        Arrays.sort(allNames);
        File[] result = new File[allNames.length];
        for (int i = 0; i < allNames.length; i++) {
            result[i] = new File(targetDirectory, allNames[i]);
        }
        return result;
    }

    @Override
    public synchronized void onRecordRead(ByteBuffer data, int dataSize) {
        if (mIsReleased) {
            Log.d(LOG_TAG, "onRecordRead: already released");
            return;
        }
        if (mSaveAudioData == null) {
            Log.d(LOG_TAG, "onRecordRead: not start save");
            return;
        }
        if (data.isDirect()) {
            int originalPosition = data.position();
            int originalLimit = data.limit();
            // Narrows the limit so only dataSize bytes are written. For example, position 0, limit
            // 4096 and dataSize 1024 write bytes 0 to 1023. If fewer bytes remain, all of them are
            // written.
            if (originalLimit - originalPosition > dataSize) {
                ((Buffer) data).limit(originalPosition + dataSize);
            }
            // writeAudioData moves the position up to the limit, so the next two lines restore
            // both and the caller sees the buffer unchanged.
            mSaveAudioData.writeAudioData(data);
            ((Buffer) data).position(originalPosition);
            ((Buffer) data).limit(originalLimit);
        } else {
            // Heap buffer: the bytes are copied from the backing array, starting at the buffer's
            // position.
            mSaveAudioData.writeAudioData(data.array(), data.position(), dataSize);
        }
    }

    @Override
    public synchronized void onRecordStart(int sampleRateInHz, int channelCount, int audioFormat) {
        if (mIsReleased) {
            Log.d(LOG_TAG, "onRecordStart: already released");
            return;
        }
        // Finishes a recording that never got a stop, so its header is written before the pruning
        // below counts it.
        stopSaveAudioData();
        File targetDirectory = getTargetDirectory();
        if (targetDirectory == null) {
            Log.w(LOG_TAG, "onRecordStart: directory error");
            return;
        }
        String[] allNames = targetDirectory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase(Locale.ENGLISH).endsWith(SaveAudioData.EXTENSION_WAV);
            }
        });
        // Example: six WAV files and a limit of 5 give 6 - 5 + 1 = 2 deletions. That leaves four
        // old files plus the new one.
        if (allNames != null && allNames.length >= mMaxFileSize) {
            Arrays.sort(allNames);
            // Bounded by the array length so that a max size of 0 deletes every old file
            for (int i = 0; i < allNames.length - mMaxFileSize + 1 && i < allNames.length; i++) {
                File oldFile = new File(targetDirectory, allNames[i]);
                if (oldFile.delete()) {
                    Log.d(LOG_TAG, "delete old file: " + allNames[i]);
                    // Scanning the removed path lets the media store update its entry for it.
                    MediaScannerConnection.scanFile(mContext, new String[] {
                        oldFile.getPath()
                    }, null, null);
                } else {
                    Log.w(LOG_TAG, "delete old file failed: " + allNames[i]);
                }
            }
        }
        mSaveAudioData = new SaveAudioData();
        mSaveAudioData.setSaveDirectory(targetDirectory);
        // start throws IllegalArgumentException unless the format is 8-bit or 16-bit PCM, and that
        // exception reaches whoever invoked this callback.
        mSaveAudioData.start(sampleRateInHz, channelCount, audioFormat);
    }

    @Override
    public synchronized void onRecordStop() {
        stopSaveAudioData();
    }

    /**
     * Set only by release and never cleared, so no new recording starts afterwards.
     */
    private boolean mIsReleased;

    /**
     * Must be called after use.
     */
    public synchronized void release() {
        mIsReleased = true;
        stopSaveAudioData();
    }

    /**
     * Sets max recorded file size.
     *
     * @param size size(Default 5).
     */
    public synchronized void setMaxFileSize(int size) {
        // Zero is accepted and makes each start delete every existing WAV file. A negative size
        // throws.
        if (size < 0) {
            throw new IllegalArgumentException("Invalid size value: " + size);
        }
        mMaxFileSize = size;
    }
}
