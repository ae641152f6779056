/*
 * Builds the first-page list in the background by asking each FirstPageItemLoader in turn for one
 * item, caches the last delivered list and hands it back at once on the next start. Item loaders
 * report changes through onContentChanged, which is posted to the given handler before it reaches
 * the base loader. onStartLoading and onReset are passed on to every item loader.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.ArrayList;
import java.util.List;

public class FirstPageLoader extends AsyncTaskLoader<List<FirstPageItem>> {

    private static final Class<FirstPageLoader> LOG_TAG = FirstPageLoader.class;

    private final List<FirstPageItemLoader> mItemLoaders;

    private List<FirstPageItem> mFirstPageItems;

    private Handler mHandler;

    public FirstPageLoader(Context context, Handler updatehandler, List<FirstPageItemLoader> itemLoaders) {
        super(context);
        mItemLoaders = itemLoaders;
        mHandler = updatehandler;
        for (FirstPageItemLoader loader : itemLoaders) {
            loader.init(this);
        }
    }

    @Override
    public void deliverResult(List<FirstPageItem> data) {
        HostAppLog.d(LOG_TAG, "deliverResult");
        // A result arriving after reset is dropped; while stopped it is cached but not delivered
        // until the next start.
        if (isReset()) {
            return;
        }

        mFirstPageItems = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public List<FirstPageItem> loadInBackground() {
        HostAppLog.d(LOG_TAG, "loadInBackground");
        List<FirstPageItem> activityItems = new ArrayList<>();

        // Runs the item loaders one after another in list order; a null result skips that row, so
        // three loaders with one null give a two-item list.
        for (FirstPageItemLoader loader : mItemLoaders) {
            FirstPageItem item = loader.loadInBackground();
            if (item != null) {
                activityItems.add(item);
            }
        }

        return activityItems;
    }

    /**
     * The base onContentChanged runs on the handler's thread rather than the caller's, so item
     * loaders may report changes from any thread.
     */
    @Override
    public void onContentChanged() {
        // Forward the change notification through the handler
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FirstPageLoader.super.onContentChanged();
            }
        });
    }

    @Override
    protected void onReset() {
        HostAppLog.d(LOG_TAG, "onReset");
        mFirstPageItems = null;
        for (FirstPageItemLoader loader : mItemLoaders) {
            loader.onReset();
        }
    }

    @Override
    protected void onStartLoading() {
        HostAppLog.d(LOG_TAG, "onStartLoading");
        // A cached list is shown immediately, before any reload below.
        if (mFirstPageItems != null) {
            deliverResult(mFirstPageItems);
        }

        for (FirstPageItemLoader loader : mItemLoaders) {
            loader.onStartLoading();
        }

        // Loads when nothing is cached yet or a change was flagged while stopped;
        // takeContentChanged also clears that flag.
        if (mFirstPageItems == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        HostAppLog.d(LOG_TAG, "onStopLoading");
    }
}
