/*
 * Reads a text asset into one String on a throwaway worker thread while the caller blocks for the
 * result. The worker opens the asset through AssetStreams, decodes it as UTF-8 and reads it line
 * by line. AtomicReferences carry the opened layers back so the caller's finally block can close
 * them. Read failures surface as SimpleFileReaderException, other worker failures as
 * RuntimeException, and an interrupt while waiting as InterruptedException.
 */
package com.velnenor.agent.asset.common.data_install.simple_components.file_reader;

import android.content.Context;

import com.velnenor.agent.asset.common.data_install.simple_components.stream.AssetStreams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * read file.
 *
 */
public abstract class FileContentReader {

    /**
     * use "utf-8" as read charset.
     * read inputstream in a new thread.
     * @param context context
     * @param path path of target file
     * @return contents of file as String
     * @throws SimpleFileReaderException something error occurred. cause is set as original.
     * @throws InterruptedException interrupted
     */
    public static String readFileToString(Context context, String path)
            throws SimpleFileReaderException, InterruptedException {
        // The worker sets these as each layer opens, and finally reads them on the calling thread.
        // A reference that is still null means that layer was never opened, so it is skipped.
        final AtomicReference<InputStream> streamRef = new AtomicReference<>(null);
        final AtomicReference<InputStreamReader> readerRef = new AtomicReference<>(null);
        final AtomicReference<BufferedReader> bufferedRef = new AtomicReference<>(null);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final Future<String> stringFuture = executor.submit(new Callable<String>() {
                @Override
                public String call() throws SimpleFileReaderException {
                    try {
                        streamRef.set(AssetStreams.openStream(context, path));
                        readerRef.set(new InputStreamReader(streamRef.get(), "utf-8"));
                        bufferedRef.set(new BufferedReader(readerRef.get()));

                        StringBuilder sb = new StringBuilder();
                        String aLine;
                        // readLine drops line terminators and nothing is put between lines, so
                        // content "a\nb\n" yields "ab". An empty asset yields an empty string.
                        while ((aLine = bufferedRef.get().readLine()) != null) {
                            sb.append(aLine);
                        }
                        return sb.toString();
                    } catch (IOException e) {
                        throw new SimpleFileReaderException(e);
                    }
                }
            });
            // Blocks until the worker finishes. An interrupt while waiting throws
            // InterruptedException straight out, skipping the catch below but still running
            // finally.
            return stringFuture.get();

        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();

            // Read failures are rethrown unchanged. Anything else the worker threw, such as an
            // unchecked exception, is wrapped in RuntimeException.
            if (cause instanceof SimpleFileReaderException) {
                throw SimpleFileReaderException.class.cast(cause);
            }

            throw new RuntimeException(cause);
        } finally {
            // shutdownNow interrupts the worker if it is still running. Close failures are then
            // ignored so they cannot replace the method's result or exception.
            executor.shutdownNow();
            if (bufferedRef.get() != null) {
                try { bufferedRef.get().close(); } catch (IOException e) { /* ignore */ }
            }
            if (readerRef.get() != null) {
                try { readerRef.get().close(); } catch (IOException e) { /* ignore */ }
            }
            if (streamRef.get() != null) {
                try { streamRef.get().close(); } catch (IOException e) { /* ignore */ }
            }
        }
    }

}
