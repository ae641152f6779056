/*
 * Base class for app models: it holds a Context that must not be null and posts events to the
 * static ModelEventBus; onInit and onError are empty hooks that subclasses can override.
 */
package jp.co.draratro.agent.client.model;

import android.content.Context;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObject;

public abstract class BaseModel {

    private Context mContext;

    public BaseModel(Context context) {
        // A null context fails right away with a NullPointerException from Guava.
        Preconditions.checkNotNull(context);
        mContext = context;
    }

    /**
     * 初期化通知.
     */
    protected void onInit() {
        // Subclasses may override
    }

    /**
     * エラー検知通知.
     */
    public void onError() {
        // Subclasses may override
    }

    /**
     * Modelのイベント通知.
     *
     * @param modelEvent Modelのイベント.
     */
    public void postEvent(ModelEventObject modelEvent) {
        ModelEventBus.post(modelEvent);
    }

    public Context getContext() {
        return mContext;
    }
}
