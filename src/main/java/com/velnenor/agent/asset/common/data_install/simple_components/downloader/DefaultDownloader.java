/*
 * Fetches the resource at the base class's URI over connections from HttpConnectionFactory, either
 * as a string through a StreamReader or as a byte range written into a file at that range's
 * offset. Each public method first checks for an active network, then runs the blocking HTTP work
 * on a new single-thread executor and waits up to 40 seconds for it. Worker failures arrive
 * wrapped in ExecutionException: SimpleDownloaderException instances are rethrown unchanged and
 * any other cause is wrapped in RuntimeException. Every call shuts its executor down in finally,
 * waiting up to a minute before forcing it.
 */
package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.pinning.HttpConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class DefaultDownloader extends AbstractDownloader {

    /**
     * Applied separately to connecting and to each blocking read, so the whole transfer is bounded
     * only by the 40 second executor wait.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 20000; //ms
    /**
     * Size of each copy chunk; also the unit of the progress step in ProgressRangeFetchTask.
     */
    private static final int WRITE_BUFFER_SIZE = 1024;          //byte
    /**
     * Multiplied by WRITE_BUFFER_SIZE to give a progress step of 1024 * 100 = 102400 bytes.
     */
    private static final int PERCENT_MAX = 100;

    /**
     * The timeout for using ExecutorService
     */
    private static final int EXECUTOR_SERVICE_TIMEOUT_MILLIS = 40000; //ms

    /**
     * Built once per downloader and read by every task on its worker thread.
     */
    private final HttpConnectionFactory connectionFactory;

    public DefaultDownloader(Context context, String uri) {
        super(context, uri);
        this.connectionFactory = new HttpConnectionFactory(context);
    }

    /**
     * Check if the network connected or not.
     *
     * @return true Connected
     */
    protected boolean isNetworkConnected() {
        // Check network connection.
        ConnectivityManager conMgr = ConnectivityManager.class.cast(
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE));

        // A null service casts to null rather than throwing, so this check also covers a missing
        // connectivity service.
        if (null != conMgr) {
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            // No active network yields null info, which counts as disconnected.
            if (null != networkInfo) {
                return networkInfo.isConnected();
            }
        }

        return false;
    }

    @Override
    public String read(final StreamReader reader) throws SimpleDownloaderException,
            InterruptedException{

        // This code runs on the current thread
        if (!isNetworkConnected()) {
            // Checked on the caller's thread before any executor is created, so no thread is
            // started while offline.
            throw new SimpleDownloaderNetworkDisconnectedException();
        }

        // A fresh executor per call; nothing is shared between concurrent reads.
        ExecutorService _execExecutorService = Executors.newSingleThreadExecutor();
        try {
            Future<String> future = _execExecutorService.submit(new Callable<String>() {
                @Override
                public String call() throws SimpleDownloaderException {

                    InputStream inputStream = null;
                    try {
                        // Opening the connection inside the worker keeps the blocking connect off
                        // the caller's thread and under the 40 second wait.
                        HttpURLConnection urlConnection = connectionFactory.createHttpURLConnection(
                                new URL(getUri()));

                        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
                        urlConnection.setReadTimeout(CONNECTION_TIMEOUT_MILLIS);
                        // An HTTP error status makes getInputStream throw an IOException, which
                        // ends up as a plain SimpleDownloaderException below.
                        inputStream = urlConnection.getInputStream();

                        return reader.readString(inputStream);

                    } catch (SocketTimeoutException e) {
                        // SocketTimeoutException is an IOException, so it must be caught before
                        // the general IOException handler to keep its own type.
                        throw new SimpleDownloaderNetworkAccessTimeoutException(e);
                    } catch (IOException e) {
                        throw new SimpleDownloaderException(e);
                    } finally {
                        // Only the stream is closed here; the connection itself is not
                        // disconnected.
                        closeQuietly(inputStream);
                    }

                }
            });

            // This code runs on the blocked thread
            return future.get(EXECUTOR_SERVICE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        } catch (java.util.concurrent.TimeoutException e) {

            // The worker may still be running at this point; the finally block below waits for it
            // to stop or interrupts it.
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);

        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            } else {
                // Runtime exceptions and errors from the worker, such as a failure inside the
                // StreamReader, reach the caller wrapped in RuntimeException.
                throw new RuntimeException(cause);
            }
        } finally {
            // shutdown lets a running task finish; awaitTermination gives it one minute, after
            // which shutdownNow interrupts it.
            _execExecutorService.shutdown();
            try {
                if (!_execExecutorService.awaitTermination(1, TimeUnit.MINUTES)) {
                    _execExecutorService.shutdownNow();
                }
            } catch (InterruptedException ex) {
                _execExecutorService.shutdownNow();
                // Restores the caller's interrupt flag that awaitTermination cleared.
                Thread.currentThread().interrupt();
            }
        }

    }

    @Override
    public void downloadWithProgress(
            final String filePath
            , final long rangeStart
            , final long rangeEnd
            , final ProgressListener progressListener)
            throws SimpleDownloaderException, InterruptedException {

        // rangeEnd is exclusive, so these checks require at least one byte; violations throw
        // IllegalArgumentException before the network is checked.
        Preconditions.checkArgument(0 <= rangeStart);
        Preconditions.checkArgument(rangeStart < rangeEnd);

        if (!isNetworkConnected()) {
            throw new SimpleDownloaderNetworkDisconnectedException();
        }

        ExecutorService _execExecutorService = Executors.newSingleThreadExecutor();

        // Shared with the worker so the caller can disconnect the connection in finally, including
        // after a timeout while the worker is still reading.
        final AtomicReference<HttpURLConnection> connectionRef =
                new AtomicReference<HttpURLConnection>(null);

        try {
            Future<Void> _future = _execExecutorService.submit(
                    new ProgressRangeFetchTask(
                            filePath
                            , rangeStart
                            , rangeEnd
                            , progressListener
                            , connectionRef)
            );

            _future.get(EXECUTOR_SERVICE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        } catch (java.util.concurrent.TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);

        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            } else {
                throw new RuntimeException(cause);
            }

        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError on this thread is reported to the caller as an interruption.
            throw new InterruptedException();

        } finally {
            // Disconnecting before shutdown closes the connection the worker may still be blocked
            // on, so awaitTermination can return sooner.
            if (connectionRef.get() != null) {
                connectionRef.get().disconnect();
            }
            _execExecutorService.shutdown();

            try {
                if (!_execExecutorService.awaitTermination(1, TimeUnit.MINUTES)) {
                    _execExecutorService.shutdownNow();
                }
            } catch (InterruptedException ex) {
                _execExecutorService.shutdownNow();
                Thread.currentThread().interrupt();
            }

        }

    }

    @Override
    public void downloadToFile(final String fileName, final long offset, final long length)
            throws SimpleDownloaderException, InterruptedException {

        // Unlike downloadWithProgress, offset and length are not validated here.
        if (!isNetworkConnected()) {
            throw new SimpleDownloaderNetworkDisconnectedException();
        }
        ExecutorService _execExecutorService = Executors.newSingleThreadExecutor();

        try {
            Future<Void> _future = _execExecutorService.submit(
                    new RangeFetchTask(fileName, offset, length)
            );

            _future.get(EXECUTOR_SERVICE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        } catch (java.util.concurrent.TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);

        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            } else {
                throw new RuntimeException(cause);
            }

        } catch (OutOfMemoryError e) {
            throw new InterruptedException();

        } finally {
            _execExecutorService.shutdown();

            try {
                if (!_execExecutorService.awaitTermination(1, TimeUnit.MINUTES)) {
                    _execExecutorService.shutdownNow();
                }
            } catch (InterruptedException ex) {
                _execExecutorService.shutdownNow();
                Thread.currentThread().interrupt();
            }

        }

    }

    /**
     * Fetches a byte range into a file; run on an ExecutorService
     */
    private final class RangeFetchTask implements Callable<Void> {
        /**
         * Path opened in "rw" mode, so an existing file is reused rather than truncated.
         */
        private final String filePath;
        /**
         * Absolute file offset where the first received byte is written, and also the first
         * requested byte.
         */
        private final long rangeStart;
        /**
         * Byte count; the requested end is inclusive, rangeStart + rangeLength - 1.
         */
        private final long rangeLength;

        /**
         * @param filePath    destination file name
         * @param rangeStart  range start index(contained)
         * @param rangeLength range length
         */
        RangeFetchTask(String filePath, long rangeStart, long rangeLength) {
            this.filePath = filePath;
            this.rangeStart = rangeStart;
            this.rangeLength = rangeLength;
        }

        @Override
        public Void call() throws SimpleDownloaderException {
            InputStream inputStream = null;
            RandomAccessFile randomAccessFile = null;

            try {
                HttpURLConnection urlConnection = connectionFactory.createHttpURLConnection(
                        new URL(getUri()));

                urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
                urlConnection.setReadTimeout(CONNECTION_TIMEOUT_MILLIS);

                // For rangeStart 100 and rangeLength 50 the header is "bytes=100-149";
                // Locale.ENGLISH keeps the digits ASCII in any default locale.
                String rangeHeader =
                        String.format(Locale.ENGLISH, "bytes=%d-%d",
                                rangeStart,
                                rangeStart + rangeLength - 1);

                urlConnection.setRequestProperty("Range", rangeHeader);
                inputStream = urlConnection.getInputStream();

                // Any status other than 206, including 200 for a full body, is rejected so that a
                // whole resource is never written at rangeStart.
                if (HttpURLConnection.HTTP_PARTIAL != urlConnection.getResponseCode()) {
                    throw new SimpleDownloaderException();
                }

                // Seeking past the current end extends the file, so separate ranges can fill one
                // file in any order.
                randomAccessFile = new RandomAccessFile(filePath, "rw");
                randomAccessFile.seek(rangeStart);
                byte[] buffer = new byte[WRITE_BUFFER_SIZE];
                int numRead;

                // read returns -1 at end of stream; the loop stops on that or on a zero-byte read.
                while ((numRead = inputStream.read(buffer)) > 0) {
                    try {
                        randomAccessFile.write(buffer, 0, numRead);
                    } catch (IOException e) {
                        // Any write failure is reported as a full file system, whatever its real
                        // cause.
                        throw new SimpleDownloaderFileSpaceFullException(e);
                    }
                }

            } catch (SocketTimeoutException e) {
                throw new SimpleDownloaderNetworkAccessTimeoutException(e);
            } catch (IOException e) {
                throw new SimpleDownloaderException(e);
            } finally {
                // Both are closed even when the status check fails after the stream was opened.
                closeQuietly(randomAccessFile);
                closeQuietly(inputStream);
            }

            return null;
        }

    }

    /**
     * Same range copy as RangeFetchTask, but with an exclusive end, a progress callback, and the
     * connection published through connectionRef.
     */
    private final class ProgressRangeFetchTask implements Callable<Void> {

        private final String filePath;
        private final long rangeStart;
        private final long rangeEnd;
        private final ProgressListener progressListener;
        private final AtomicReference<HttpURLConnection> connectionRef;

        /**
         * @param filePath         destination file name
         * @param rangeStart       range start index(contained)
         * @param rangeEnd         range end index(not contained)
         * @param progressListener callback on intermediate download progress,
         *                         argument is the current length of the destination file
         * @param connectionRef    pointer for collect to HttpURLConnection instance
         */
        ProgressRangeFetchTask(String filePath,
                               long rangeStart,
                               long rangeEnd,
                               ProgressListener progressListener,
                               AtomicReference<HttpURLConnection> connectionRef) {
            this.filePath = filePath;
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            this.progressListener = progressListener;
            this.connectionRef = connectionRef;
        }

        @Override
        public Void call() throws SimpleDownloaderException {

            InputStream inputStream = null;
            RandomAccessFile randomAccessFile = null;

            try {
                // Published before any further use so the caller's finally can disconnect it even
                // if the worker blocks on connecting or reading.
                connectionRef.set(connectionFactory.createHttpURLConnection(
                        new URL(getUri())));

                connectionRef.get().setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
                connectionRef.get().setReadTimeout(CONNECTION_TIMEOUT_MILLIS);

                // The exclusive end becomes HTTP's inclusive one: rangeStart 0 and rangeEnd 1000
                // give "bytes=0-999".
                String rangeHeader
                        = String.format(Locale.ENGLISH, "bytes=%d-%d"
                        , rangeStart
                        , rangeEnd - 1);

                connectionRef.get().setRequestProperty("Range", rangeHeader);
                inputStream = connectionRef.get().getInputStream();

                if (HttpURLConnection.HTTP_PARTIAL != connectionRef.get().getResponseCode()) {
                    throw new SimpleDownloaderException();
                }

                randomAccessFile = new RandomAccessFile(filePath, "rw");
                randomAccessFile.seek(rangeStart);
                byte[] buffer = new byte[WRITE_BUFFER_SIZE];
                int numRead;
                // The long cast makes the product long so it compares directly with the long byte
                // counter.
                final long sumLengthPerProgressRatio = WRITE_BUFFER_SIZE * (long) PERCENT_MAX;
                long progressAccumulatedSize = 0;

                while ((numRead = inputStream.read(buffer)) > 0) {
                    try {
                        randomAccessFile.write(buffer, 0, numRead);
                    } catch (IOException e) {
                        throw new SimpleDownloaderFileSpaceFullException(e);
                    }
                    progressAccumulatedSize += numRead;
                    // With full 1024-byte reads this fires every 100 reads; keeping the remainder
                    // stops short reads from drifting the cadence.
                    if (sumLengthPerProgressRatio <= progressAccumulatedSize) {
                        // Reports the file's total length, not the bytes of this range, so data
                        // beyond the range or written earlier is included.
                        progressListener.onProgress(randomAccessFile.length());
                        progressAccumulatedSize %= sumLengthPerProgressRatio;
                    }
                }

                // A final report after the loop means the listener gets the finished length on
                // success, even for ranges under 102400 bytes.
                progressListener.onProgress(randomAccessFile.length());

            } catch (SocketTimeoutException e) {
                throw new SimpleDownloaderNetworkAccessTimeoutException(e);
            } catch (IOException e) {
                throw new SimpleDownloaderException(e);
            } finally {
                closeQuietly(randomAccessFile);
                closeQuietly(inputStream);
            }

            return null;
        }
    }
}
