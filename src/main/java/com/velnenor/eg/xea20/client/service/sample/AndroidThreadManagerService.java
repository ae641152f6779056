/*
 * Runs submitted work on one dedicated HandlerThread, which the constructor creates and starts.
 * Callers post runnables to its queue, code can assert that it is on that thread, and terminate
 * drops pending work and waits for the thread to end.
 */
package com.velnenor.eg.xea20.client.service.sample;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.velnenor.eg.xea20.pfservice.sample.ThreadManagerService;

/**
 * Android Thread Manage Service Implementation.
 *
 */
public class AndroidThreadManagerService implements ThreadManagerService {
    private Handler mHandler;
    private HandlerThread mThread;

    /**
     * Default constructor.
     */
    public AndroidThreadManagerService() {
        mThread = new HandlerThread(AndroidThreadManagerService.class.getSimpleName());
        // The thread must be started before getLooper, which waits until the looper exists.
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void assertRunOnServiceThread() {
        if (Looper.myLooper() != mHandler.getLooper()) {
            throw new IllegalStateException("Should run on service thread!!");
        }
    }

    @Override
    public void runOnFrontOfServiceThread(Runnable runnable) {
        // Runs before anything already queued.
        mHandler.postAtFrontOfQueue(runnable);
    }

    @Override
    public void runOnServiceThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void terminate() {
        // A null token removes every pending callback and message, so queued work is discarded
        // rather than run.
        mHandler.removeCallbacksAndMessages(null);
        mThread.quitSafely();

        try {
            // This blocks until the thread exits. Calling terminate from the service thread itself
            // would make it wait on itself forever.
            mThread.join();
        } catch (InterruptedException e) {
            // do nothing. just shutdown.
        }
    }
}
