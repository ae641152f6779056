/*
 * Copies a local source, either a packaged asset or a file path resolved by AssetStreams, into a
 * string through a StreamReader or into a target file starting at a byte offset. Each public
 * method runs its work on a new single-thread executor and waits at most 10 seconds. A timeout
 * becomes SimpleDownloaderNetworkAccessTimeoutException, a SimpleDownloaderException from the task
 * is rethrown unchanged, and any other task failure is wrapped in RuntimeException. Failed writes
 * to the target become SimpleDownloaderFileSpaceFullException.
 */
package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.data_install.simple_components.stream.AssetStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class FileDownloader extends AbstractDownloader {

    public FileDownloader(final Context context, final String uri) {
        super(context, uri);
    }

    @Override
    public String read(final StreamReader reader) throws SimpleDownloaderException, InterruptedException {
        // A null reader fails with NullPointerException on the caller's thread, before any
        // executor is created.
        Preconditions.checkNotNull(reader);

        final ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            // Blocks the caller up to 10 seconds; on timeout the task is not cancelled and keeps
            // running until the shutdown in finally.
            return ex.submit(new Callable<String>() {
                @Override
                public String call() throws SimpleDownloaderException {
                    InputStream rs = null;
                    try {
                        rs = AssetStreams.openStream(getContext(), getUri());
                        // The reader consumes the stream, and its string becomes the value
                        // returned by get.
                        return reader.readString(rs);
                    } catch (final IOException e) {
                        throw new SimpleDownloaderException(e);
                    } finally {
                        closeQuietly(rs);
                    }
                }
            }).get(10000, TimeUnit.MILLISECONDS);
        } catch (final TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);
        } catch (final ExecutionException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                // Unwraps checked downloader failures so callers see the original subtype; other
                // causes become unchecked.
                throw SimpleDownloaderException.class.cast(cause);
            }

            throw new RuntimeException(cause);
        } finally {
            // After a timeout the task may still be running: shutdown lets it finish, waiting up
            // to one more minute before shutdownNow interrupts it, so a timed-out call can block
            // about 70 seconds in all.
            ex.shutdown();
            try {
                if (!ex.awaitTermination(1, TimeUnit.MINUTES)) {
                    ex.shutdownNow();
                }
            } catch (final InterruptedException e) {
                ex.shutdownNow();
                // Restores the interrupt flag that the caught InterruptedException cleared, so
                // callers can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void downloadWithProgress(final String filePath, final long startOffset, final long endOffset, final ProgressListener l) throws SimpleDownloaderException, InterruptedException {
        // These checks throw IllegalArgumentException on the caller's thread; for example,
        // startOffset 5 with endOffset 5 is rejected.
        Preconditions.checkArgument(0 <= startOffset);
        Preconditions.checkArgument(startOffset < endOffset);

        final ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            ex.submit(new Callable<Void>() {
                @Override
                public Void call() throws SimpleDownloaderException {
                    // Both resources open before the skip, so the target file is created even when
                    // the skip fails; they close in reverse order.
                    try (
                            final InputStream rs = AssetStreams.openStream(getContext(), getUri());
                            final RandomAccessFile file = new RandomAccessFile(filePath, "rw");
                            ) {
                        // skip may return less than asked; any shortfall, such as a source shorter
                        // than startOffset, is treated as an IOException.
                        if (rs.skip(startOffset) != startOffset) {
                            throw new IOException();
                        }
                        // Writing at the same offset keeps source and target byte positions
                        // aligned; rw mode keeps existing content and extends the file as needed.
                        file.seek(startOffset);
                        final byte[] b = new byte[1024];
                        // Progress fires every 102400 bytes (1024 × 100): after 100 full 1024-byte
                        // reads c reaches 102400, the listener runs and c drops to 0, while the
                        // modulo keeps any overshoot.
                        final long n = b.length * 100L;
                        long c = 0;
                        for (int i = 0; (i = rs.read(b)) > 0; ) {
                            try {
                                file.write(b, 0, i);
                            } catch (final IOException e) {
                                // Maybe file space shortage.
                                throw new SimpleDownloaderFileSpaceFullException(e);
                            }
                            c += i;
                            if (n <= c) {
                                // Reports the file's total length, which includes bytes before
                                // startOffset and any older content past the write position.
                                l.onProgress(file.length());
                                c = c % n;
                            }
                        }
                        // Runs even when nothing was read, so a successful call reports at least
                        // once; l is called without a null check and must be non-null.
                        l.onProgress(file.length());
                    } catch (final IOException e) {
                        // Open, skip and read failures become the base exception; the file-space
                        // subtype thrown in the loop is not an IOException and passes through
                        // unchanged.
                        throw new SimpleDownloaderException(e);
                    }
                    return null;
                }
            }).get(10000, TimeUnit.MILLISECONDS);
        } catch (final TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);
        } catch (final ExecutionException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            }

            throw new RuntimeException(cause);
        } finally {
            ex.shutdown();
            try {
                if (!ex.awaitTermination(1, TimeUnit.MINUTES)) {
                    ex.shutdownNow();
                }
            } catch (final InterruptedException e) {
                ex.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void downloadToFile(final String filePath, final long fromOffset, final long toOffset) throws SimpleDownloaderException, InterruptedException {
        final ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            ex.submit(new Callable<Void>() {
                @Override
                public Void call() throws SimpleDownloaderException {
                    InputStream rs = null;
                    RandomAccessFile file = null;
                    try {
                        rs = AssetStreams.openStream(getContext(), getUri());
                        // Unlike downloadWithProgress, the target file opens only after the skip
                        // succeeds, so a failed skip creates no file.
                        if (rs.skip(fromOffset) != fromOffset) {
                            throw new IOException();
                        }
                        file = new RandomAccessFile(filePath, "rw");
                        file.seek(fromOffset);
                        final byte[] b = new byte[1024];
                        for (int i = 0; (i = rs.read(b)) > 0; ) {
                            try {
                                file.write(b, 0, i);
                            } catch (final IOException e) {
                                // Maybe file space shortage.
                                throw new SimpleDownloaderFileSpaceFullException(e);
                            }
                        }
                    } catch (final IOException e) {
                        throw new SimpleDownloaderException(e);
                    } finally {
                        // Closes the target before the source; either may still be null if opening
                        // failed.
                        closeQuietly(file);
                        closeQuietly(rs);
                    }
                    return null;
                }
            }).get(10000, TimeUnit.MILLISECONDS);
        } catch (final TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);
        } catch (final ExecutionException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            }

            throw new RuntimeException(cause);
        } finally {
            ex.shutdown();
            try {
                if (!ex.awaitTermination(1, TimeUnit.MINUTES)) {
                    ex.shutdownNow();
                }
            } catch (final InterruptedException e) {
                ex.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

}
