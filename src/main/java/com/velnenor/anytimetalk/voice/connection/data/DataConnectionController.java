package com.velnenor.anytimetalk.voice.connection.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;

import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Data connection manager.
 * @hide
 */
public class DataConnectionController {
    private static final String LOG_TAG = "DataConnectionController";

    /**
     * Data type definition
     */
    public enum DataType {
        /**
         * Avatar sound
         */
        AVATAR_SOUND,
        /**
         * Unknown type.
         */
        UNKNOWN
    }

    /**
     * Data connection manager event listener.
     */
    public interface DataConnectionEventListener {
        /**
         * Notify the arrival of the data.
         *
         * @param dataType data type.
         * @param linkId Link ID specified when data was sent.
         */
        void onSentDataArrived(DataType dataType, String linkId);

        /**
         * Notify that data was received.
         *
         * @param dataType data type.
         * @param linkId Link ID specified when data was sent.
         * @param data received data in byte array.
         */
        void onDataReceived(DataType dataType, String linkId, byte[]data);
    }

    private DataConnectionEventListener mEventListener;
    private DataConnectionManager mManager;
    private DataConnectionReceiver mReceiver;
    private DataConnectionSender mSender;

    /**
     * Constructor.
     *
     * @param listener An implementation of a data connection event listener.
     */
    public DataConnectionController(final DataConnectionEventListener listener) {
        Log.d(LOG_TAG, "DataConnectionController");
        mEventListener = listener;
        mManager = new DataConnectionManager();
        mSender = new DataConnectionSender(mManager, new SenderEventListenerImpl());
        mReceiver = new DataConnectionReceiver(mManager, new ReceiverEventListenerImpl());
    }

    /**
     * Build a byte array from the file scheme Uri.
     *
     * @param uri file URI
     * @return byte array or null.
     */
    private static byte[] buildDataFromFileUri(final Uri uri) {
        Log.d(LOG_TAG, "buildDataFromFileUri: uri=" + uri.toString());

        // Stays null when the file cannot be opened, so callers get null for every failure.
        byte[]data = null;
        String path = uri.getPath();
        if (path == null) {
            Log.w(LOG_TAG, "buildDataFromFileUri: path is null.");
            return null;
        }

        File file = new File(path);
        // A missing file returns null before a stream is opened, so there is nothing to close.
        if (!file.exists()) {
            Log.w(LOG_TAG, "buildDataFromFileUri: file does not exist.");
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The whole file is read in one go; file.length() of zero makes readStream return
            // null.
            data = readStream(fis, 0, file.length());
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "buildDataFromFileUri: " + e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "buildDataFromFileUri: " + e.toString());
                    // A failed close discards data that was already read and returns null.
                    return null;
                }
            }
        }

        return data;
    }

    /**
     * Build a byte array from the Uri of a resource.
     *
     * @param context program context
     * @param uri target resource URI
     * @return byte array or null.
     */
    private static byte[] buildDataFromResUri(final Context context, final Uri uri) {
        Log.d(LOG_TAG, "buildDataFromResUri: uri=" + uri.toString());

        // The last path segment must be a decimal resource id; otherwise null is returned.
        String res = uri.getLastPathSegment();
        if (res == null) {
            Log.w(LOG_TAG, "buildDataFromResUri: res is null.");
            return null;
        }

        byte[]data = null;
        AssetFileDescriptor afd;
        try {
            // Only Resources.NotFoundException and NumberFormatException are handled; any other
            // failure propagates to the caller.
            afd = context.getResources().openRawResourceFd(Integer.parseInt(res));
        } catch (Resources.NotFoundException nfe) {
            Log.w(LOG_TAG, "buildDataFromResUri: resource is not found.");
            return null;
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "buildDataFromResUri: " + e.toString());
            return null;
        }

        try {
            data = readStream(afd.createInputStream(), 0, afd.getLength());
        } catch (IOException e) {
            Log.w(LOG_TAG, "buildDataFromResUri: " + e.toString());
        } finally {
            try {
                // The descriptor is closed even when reading failed; a failed close turns the
                // result into null.
                afd.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, "buildDataFromResUri: " + e.toString());
                return null;
            }
        }

        return data;
    }

    /**
     * Build a file from a byte array.
     *
     * @param dir directory path
     * @param fileName file name
     * @param data data to write
     * @return created file or null.
     */
    public static File buildFileFromByteArray(final File dir, final String fileName, final byte[] data) {
        Log.d(LOG_TAG, "buildFileFromByteArray: fileName=" + fileName + ", dir=" + dir);

        // Set by a failed write or a failed close, so a partly written file is never returned.
        boolean isError = false;
        FileOutputStream fos = null;
        File destFile = new File(dir, fileName);
        try {
            fos = new FileOutputStream(destFile);
            fos.write(data);
        } catch (IOException e) {
            Log.w(LOG_TAG, "buildFileFromByteArray: " + e.toString());
            isError = true;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "buildFileFromByteArray: " + e.toString());
                    isError = true;
                }
            }
        }

        File ret = null;
        if (isError) {
            // When the partial file cannot be deleted the method returns null, the same as a
            // deleted one.
            if (!destFile.delete()) {
                Log.w(LOG_TAG, "buildFileFromByteArray: destFile was not deleted.");
                return null;
            }
        } else {
            ret = destFile;
        }
        return ret;
    }

    /**
     * Create voice data to send.
     *
     * @param context program context
     *                     used for getting Uri of a resource file.
     * @param media target voice data
     * @return byte array or null.
     */
    public static Object buildSoundData(final Context context, final Uri media) {
        if (media == null) {
            Log.w(LOG_TAG, "buildSoundData: uri is null.");
            return null;
        }
        String schme = media.getScheme();
        Object data;
        // Only android.resource and file schemes are supported; any other scheme, including a null
        // scheme, yields null.
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(schme)) {
            data = buildDataFromResUri(context, media);
        } else if (ContentResolver.SCHEME_FILE.equals(schme)) {
            data = buildDataFromFileUri(media);
        } else {
            Log.w(LOG_TAG, "buildSoundData: unknown type.");
            return null;
        }
        return data;
    }

    private static byte[] readStream(final FileInputStream is, final int off, final long len) {
        if (is == null) {
            Log.w(LOG_TAG, "readStream: stream is null");
            return null;
        }

        // An empty or negative length yields null rather than a zero-length array.
        if (len <= 0) {
            Log.w(LOG_TAG, "readStream: length error." + "(" + len + ")");
            return null;
        }

        if (off > len) {
            Log.w(LOG_TAG, "readStream: offset error." + "(" + off + ")");
            return null;
        }

        int offset = off;
        long length = len;
        // The length is cast to int, so the caller must keep sizes small enough to fit in a single
        // array.
        byte[]data = new byte[(int)length];
        int readSize;
        // Allows at most five reads. For example, a 10-byte file delivered as 2 bytes per read
        // needs exactly five reads and still succeeds.
        int loopLimit = 5;

        try {
            while (true) {
                // Each read asks for the remaining length starting at the current offset, so the
                // reads fill the array in order without overlapping.
                readSize = is.read(data, offset, (int)length);
                // The stream ended before the expected length was reached, so a short file gives
                // null, not a partial array.
                if (readSize == -1) {
                    Log.d(LOG_TAG, "readStream: too small file end."
                            + " offset=" + offset + ", length=" + length + ", loopLimit=" + loopLimit);
                    return null;
                }

                offset += readSize;
                length -= readSize;
                if (length <= 0) {
                    break;
                }
                if (--loopLimit <= 0) {
                    Log.d(LOG_TAG, "readStream: loop count over."
                            + " offset=" + offset + ", length=" + length + ", readSize=" + readSize
                            + ", loopLimit=" + loopLimit);
                    return null;
                }
            }
        } catch (IOException e) {
            // An IOException after a partial read still returns the array, and the unread tail is
            // left as zeros.
            Log.w(LOG_TAG, "readStream: " + e.toString());
        }

        return data;
    }

    /**
     * Add data connection received.
     *
     * @param dataConnection data connection
     * @return Add results.
     */
    public boolean addReceivedDataConnection(final DataConnection dataConnection) {
        Log.d(LOG_TAG, "addReceivedDataConnection: peerId=" + dataConnection.getPeerId());

        // After release() the parts are null, so the connection is refused with false.
        if (!isPrepared()) {
            return false;
        }

        return mManager.addDataConnection(dataConnection, mReceiver);
    }

    /**
     * Close the data connection.
     *
     * @param peerId peer id
     * @return processing result.
     */
    public boolean closeDataConnection(final String peerId) {
        Log.d(LOG_TAG, "closeDataConnection: peerId=" + peerId);

        if (!isPrepared()) {
            return false;
        }

        // Returns true even if no connection matched the peer ID.
        mManager.closeDataConnectionById(peerId);
        return true;
    }

    /**
     * Initialize data connection controller.
     */
    public void init() {
        Log.d(LOG_TAG, "init");

        // The manager is cleared first, before the sender and receiver are set up.
        mManager.init();
        mSender.init();
        mReceiver.init();
    }

    /**
     * Whether data connection sending and receiving processing preparation has been completed.
     *
     * @return the preparation result.
     */
    public boolean isPrepared() {
        String logPrefix = "isPrepared: ";

        if (mManager == null) {
            Log.w(LOG_TAG, logPrefix + "mManager is null.");
            return false;
        }

        if (mReceiver == null) {
            Log.w(LOG_TAG, logPrefix + "mReceiver is null.");
            return false;
        }

        if (mSender == null) {
            Log.w(LOG_TAG, logPrefix + "mSender is null.");
            return false;
        }
        return true;
    }

    /**
     * Release data connection controller.
     */
    public void release() {
        Log.d(LOG_TAG, "release");

        // The listener is cleared first, so callbacks arriving during teardown are only logged.
        mEventListener = null;
        if (mManager != null) {
            mManager.release();
            mManager = null;
        }
        if (mSender != null) {
            mSender.release();
            mSender = null;
        }
        if (mReceiver != null) {
            mReceiver.release();
            mReceiver = null;
        }
    }

    /**
     * Reset data connection controller.
     */
    public void reset() {
        Log.d(LOG_TAG, "reset");

        if (mManager != null) {
            mManager.reset();
        }
        if (mSender != null) {
            mSender.reset();
        }
        if (mReceiver != null) {
            mReceiver.reset();
        }
    }

    /**
     * Data transmission request processing.
     *
     * @param linkId content ID
     * @param remotePeers target user list
     * @param data target data
     * @return accepted.
     */
    public boolean sendData(final String linkId, final List<DataConnection>remotePeers, final Object data) {
        Log.d(LOG_TAG, "sendData: keyLabel=" + linkId);

        if (!isPrepared()) {
            return false;
        }
        if (mSender != null) {
            return mSender.sendData(linkId, remotePeers, data);
        }
        Log.w(LOG_TAG, "sendData: mSender is null.");
        return false;
    }

    /**
     * DataConnectionSender event listener implementation.
     */
    private class SenderEventListenerImpl implements DataConnectionSender.SenderEventListener {
        private final String LOG_TAG = SenderEventListenerImpl.class.getSimpleName();
        @Override
        public void onSentDataArrived(final String linkId) {
            Log.d(LOG_TAG, "onSentDataArrived: uniqueLabel=" + linkId);
            // The data type comes from the link ID label, not from the payload.
            DataType dataType = LabelParser.getDataType(linkId);

            if (mEventListener != null) {
                mEventListener.onSentDataArrived(dataType, linkId);
            } else {
                Log.w(LOG_TAG, "onSentDataArrived: mEventListener is null");
            }
        }
    }

    /**
     * DataConnectionReceiver event listener implementation.
     */
    private class ReceiverEventListenerImpl implements DataConnectionReceiver.ReceiverEventListener {
        private final String LOG_TAG = ReceiverEventListenerImpl.class.getSimpleName();
        @Override
        public void onDataReceived(final String linkId, final byte[] data) {
            Log.d(LOG_TAG, "onDataReceived: uniqueLabel=" + linkId);

            DataType dataType = LabelParser.getDataType(linkId);
            if (mEventListener != null) {
                mEventListener.onDataReceived(dataType, linkId, data);
            } else {
                Log.w(LOG_TAG, "onDataReceived: mEventListener is null");
            }
        }
    }
}
