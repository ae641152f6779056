/*
 * Base for downloaders that fetch a source URI either as a string through a StreamReader or into a
 * file at byte offsets, with or without progress reports; subclasses reach the shared context and
 * URI only through final getters.
 */
package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

public abstract class AbstractDownloader {

    /**
     * Gets a byte count during file copies; FileDownloader passes the target file's current
     * length, not the bytes copied in this call.
     */
    public interface ProgressListener {

        void onProgress(long copiedNum);

    }

    private final Context mContext;
    private final String mUri;

    protected AbstractDownloader(final Context context, final String uri) {
        this.mContext = context;
        this.mUri = uri;
    }

    public abstract String read(StreamReader r) throws SimpleDownloaderException, InterruptedException;

    public abstract void downloadWithProgress(String filePath, long startOffset, long endOffset, ProgressListener l) throws SimpleDownloaderException, InterruptedException;

    public abstract void downloadToFile(String filePath, long fromOffset, long toOffset) throws SimpleDownloaderException, InterruptedException;

    protected final Context getContext() {
        return mContext;
    }

    protected final String getUri() {
        return mUri;
    }

    /**
     * Accepts null and drops close failures, so cleanup in a finally block never hides the
     * exception already in flight.
     */
    protected static void closeQuietly(final Closeable stream) {
        try {
            if (stream == null) {
                return;
            }
            stream.close();
        } catch (final IOException e) {
            // discard
        }
    }

}
