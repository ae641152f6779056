package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnenor.agent.asset.common.data_install.simple_components.downloader.AbstractDownloader.ProgressListener;

import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an implementation of {@link DefaultDownloader} that repeatedly tries downloads
 * until it succeeds, or until an attempt fails without progress while the network is
 * connected. It implements pause/resume function by having a wrapper around the
 * upper class's downloadFile() function. It also keeps track of network status, so it is
 * able to pause downloading when network gets lost, and also for the same reason will
 * pause/resume downloading when good network comes back/dies.
 */
public class NetworkAwareDownloader extends DefaultDownloader {

    private final Logger mLogger = LoggerFactory.getLogger(NetworkAwareDownloader.class.getSimpleName());

    private final Context mContext;

    /**
     * Creates a network-aware downloader.
     *
     * @param baseDirUri
     *            Which base directory this downloader is operating on
     */
    public NetworkAwareDownloader(final Context context, final String baseDirUri) {
        super(context, baseDirUri);
        mLogger.debug("ctor() enter");

        mContext = context;

        mLogger.debug("ctor() leave");
    }

    /**
     * Blocks the caller for at most about 30 seconds; returns true once a connectivity broadcast
     * reports a connected network, or if a final check after the timeout finds one.
     */
    private boolean waitForNetworkConnected() throws InterruptedException {
        mLogger.debug("waitForNetworkIsConnected() enter");

        boolean isNetworkConnected = false;

        try {
            // return as soon as possible if already connected
            if (isNetworkConnected()) {
                mLogger.debug("waitForNetworkIsConnected() already connected");

                isNetworkConnected = true;
            } else {
                BroadcastReceiver receiver = null;
                HandlerThread thread = null;

                try {

                    // A dedicated looper thread receives the broadcast, so onReceive runs even
                    // while the calling thread is parked on the latch.
                    thread = new HandlerThread(this.getClass().getName());
                    thread.start();
                    final Handler handler = new Handler(thread.getLooper());


                    // create a latch and a receiver
                    final CountDownLatch latch = new CountDownLatch(1);
                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(final Context context, final Intent intent) {
                            mLogger.debug("waitForNetworkIsConnected() onReceive(intent:{})", intent == null ? null : intent.getAction());

                            // just check the status
                            if (isNetworkConnected()) {
                                mLogger.debug("waitForNetworkIsConnected() just connected");
                                latch.countDown();
                            }
                        }
                    };

                    // wait on the latch, and register the receiver
                    final IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // Registration happens before the await, so a change arriving during the wait
                    // is not lost; a connection made between the first check and registration is
                    // caught by the recheck after the timeout.
                    mContext.registerReceiver(receiver, intentFilter, Manifest.permission.ACCESS_NETWORK_STATE, handler);

                    final long timeoutInSeconds = 30;
                    isNetworkConnected = latch.await(timeoutInSeconds, TimeUnit.SECONDS);

                    if (!isNetworkConnected) {
                        mLogger.debug("waitForNetworkIsConnected() timeout");
                        // The latch only trips on a broadcast, so a network that came up without
                        // one is still found here.
                        isNetworkConnected = isNetworkConnected();
                        mLogger.debug("waitForNetworkIsConnected() isNetworkConnected:{}", isNetworkConnected);
                    }

                    // log InterruptedException here, then re-throw it
                } catch (InterruptedException e) {
                    mLogger.debug("waitForNetworkIsConnected() InterruptedException");
                    throw e;
                } finally {
                    // Both cleanups run on success, timeout and interrupt, so no receiver or
                    // looper thread outlives the call.
                    if (receiver != null) {
                        mLogger.debug("waitForNetworkIsConnected() unregisterReceiver");
                        mContext.unregisterReceiver(receiver);
                    }

                    if (thread != null) {
                        thread.quit();
                        // join waits for the looper to finish after quit, so no onReceive is still
                        // running when this method returns.
                        thread.join();
                    }
                }
            }
        } finally {
            mLogger.debug("waitForNetworkIsConnected() leave");
        }

        return isNetworkConnected;
    }

    /**
     * Gets network connection status
     *
     * @return boolean to indicate if network is connected or not
     */
    @Override
    protected boolean isNetworkConnected() {
        mLogger.debug("isNetworkConnected() enter");

        boolean isNetworkConnected = false;

        try {
            final ConnectivityManager manager = ConnectivityManager.class.cast(mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE));

            final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // A null NetworkInfo means no active network and counts as disconnected.
            isNetworkConnected = (networkInfo != null && networkInfo.isConnected());
        } finally {
            mLogger.debug("isNetworkConnected() leave {}", isNetworkConnected);
        }

        return isNetworkConnected;
    }

    /**
     * Download a file from desired path to a file, with the network-aware retring mechanism.
     *
     * @param saveFilePath
     *            The path of file to be saved in
     * @param startingOffset
     *            The startingOffset to start downloading from; used for pause/resume
     * @param downloadLength
     *            The desired downloading file length; used for notifying upper layer
     * @param progressListener
     *            The listener used to notify upper layer download progress
     *
     * @throws SimpleDownloaderException
     *             for general downloader issues
     * @throws InterruptedException
     *             interrupted by other thread
     */
    @Override
    public void downloadWithProgress(final String saveFilePath,
                             final long startingOffset,
                             final long downloadLength,
                             final ProgressListener progressListener)
            throws
            SimpleDownloaderException,
            InterruptedException {
        mLogger.debug("downloadFile(saveFilePath:\"{}\", startingOffset:{}, downloadLength:{}) enter", saveFilePath, startingOffset, downloadLength);

        try {
            // Shared with the listener so each retry resumes from the last offset reported, not
            // from startingOffset.
            final AtomicLong downloadedOffset = new AtomicLong(startingOffset);

            // do download until downloadedOffset reaches downloadLength
            while (downloadedOffset.get() < downloadLength) {

                // block and wait for network connected
                if (waitForNetworkConnected()) {
                    final long attemptOffset = downloadedOffset.get();
                    try {
                        // If the network wait times out, the loop simply waits again, so a long
                        // outage keeps this call blocked.
                        super.downloadWithProgress(saveFilePath, downloadedOffset.get(), downloadLength,
                                new ProgressListener() {
                                    @Override
                                    public void onProgress(final long updatedOffset) {
                                        // The offset is recorded before the caller is told, so the
                                        // next attempt starts from at least what the caller has
                                        // seen.
                                        downloadedOffset.set(updatedOffset);
                                        progressListener.onProgress(updatedOffset);
                                    }
                                });

                    } catch (SimpleDownloaderException e) {
                        // if the caught exception is fatal, or the attempt made no progress while
                        // the network stayed connected, re-throw it
                        if (isFatalError(e)
                                || (downloadedOffset.get() == attemptOffset && isNetworkConnected())) {
                            throw e;
                        }

                        // otherwise do retry
                    }
                }
            }
        } catch (final InterruptedException e) {
            mLogger.debug("downloadFile() InterruptedException");
            throw e;
        } finally {
            mLogger.debug("downloadFile() leave");
        }
    }

    /**
     * This implementation distinguishes FileNotFoundException from other
     * exceptions, and marks it to be a fatal (non-retryable) error.
     *
     * @param e
     *            the caught exception
     * @return boolean to indicate if e is considered fatal or not
     */
    protected boolean isFatalError(final SimpleDownloaderException e) {
        boolean isFatalError = false;

        try {
            final Throwable cause = e.getCause();
            mLogger.debug("isFatalError(e:{}, e.cause:{}) enter", e.getClass().getSimpleName(), cause == null ? null : cause.getClass().getSimpleName());

            // Only a FileNotFoundException cause stops the retries; a null cause or any other
            // cause is retried.
            isFatalError = (cause instanceof FileNotFoundException);

        } finally {
            mLogger.debug("isFatalError() leave {}", isFatalError);
        }

        return isFatalError;
    }

}
