/*
 * Wraps an AddonListener so that each add-on callback, made from any thread, is rerun later on the
 * main thread through a Handler bound to the main Looper. Each callback captures its list argument
 * and posts a Runnable that calls the wrapped listener with that same list. After close(), pending
 * runs are dropped and new callbacks are discarded.
 */
package jp.co.draratro.agent.client.model.addon;

import android.os.Handler;
import android.os.Looper;

import com.velnenor.agent.asset.addon.AddonItem;
import com.velnenor.agent.asset.addon.AddonListener;

import java.io.Closeable;
import java.util.List;

/**
 * A helper class that forwards {@link com.velnenor.agent.asset.addon.AddonListener}
 * callbacks to the main thread.
 */
public class AsyncListenerHelper implements AddonListener, Closeable {

    private final AddonListener mAddonListener;
    private Handler mHandler;

    public AsyncListenerHelper(AddonListener listener) {
        mAddonListener = listener;

        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized with close() so a post cannot race the clearing of the handler; once mHandler
     * is null the Runnable is silently dropped.
     */
    private synchronized void post(Runnable r) {
        if (mHandler != null) {
            mHandler.post(r);
        }
    }

    @Override
    public synchronized void close() {
        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler, so no
            // queued call runs the wrapped listener afterwards.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onAdded(final List<AddonItem> addedAddon) {
        post(new Runnable() {
            @Override
            public void run() {
                mAddonListener.onAdded(addedAddon);
            }
        });
    }

    @Override
    public void onDetected(final List<AddonItem> detectedAddons) {
        post(new Runnable() {
            @Override
            public void run() {
                mAddonListener.onDetected(detectedAddons);
            }
        });
    }

    @Override
    public void onRemoved(final List<AddonItem> removedAddon) {
        post(new Runnable() {
            @Override
            public void run() {
                mAddonListener.onRemoved(removedAddon);
            }
        });
    }

    @Override
    public void onUpdated(final List<AddonItem> updatedAddon) {
        post(new Runnable() {
            @Override
            public void run() {
                mAddonListener.onUpdated(updatedAddon);
            }
        });
    }
}
