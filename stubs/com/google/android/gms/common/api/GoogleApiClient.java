package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play services' {@code GoogleApiClient}: a connection to the Play services
 * APIs. This build's APIs are the local stand-ins, so connecting always succeeds; the callbacks
 * run on the main thread.
 */
public class GoogleApiClient {

    /**
     * Told when the client connects or its connection is suspended.
     */
    public interface ConnectionCallbacks {

        /**
         * Called when the client has connected.
         *
         * @param connectionHint extra data, may be null
         */
        void onConnected(Bundle connectionHint);

        /**
         * Called when the connection was suspended.
         *
         * @param cause the cause
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * Told when the client failed to connect.
     */
    public interface OnConnectionFailedListener {

        /**
         * Called with the failure.
         *
         * @param result the failure
         */
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    /**
     * Builds a client.
     */
    public static final class Builder {

        private final Context mContext;

        private final List<ConnectionCallbacks> mBuilderCallbacks = new ArrayList<>();

        private final List<OnConnectionFailedListener> mBuilderFailedListeners = new ArrayList<>();

        private boolean mAutoManage;

        /**
         * Starts a builder.
         *
         * @param context a context
         */
        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Adds a callback told when the client connects.
         *
         * @param callbacks the callback
         * @return this builder
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mBuilderCallbacks.add(callbacks);
            return this;
        }

        /**
         * Adds a listener told when the client fails to connect.
         *
         * @param listener the listener
         * @return this builder
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mBuilderFailedListeners.add(listener);
            return this;
        }

        /**
         * Adds an API that takes no options.
         *
         * @param api the API
         * @return this builder
         */
        public Builder addApi(Api<?> api) {
            return this;
        }

        /**
         * Lets the client connect by itself, tied to the activity.
         *
         * @param activity the activity
         * @param listener told about failures
         * @return this builder
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            mAutoManage = true;
            return this;
        }

        /**
         * Adds an API with its options.
         *
         * @param api the API
         * @param options its options
         * @param <O> the options type
         * @return this builder
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /**
         * Builds the client; an auto-managed client connects at once.
         *
         * @return the client
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(mContext);
            client.mCallbacks.addAll(mBuilderCallbacks);
            client.mFailedListeners.addAll(mBuilderFailedListeners);
            if (mAutoManage) {
                client.connect();
            }
            return client;
        }
    }

    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

    private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

    private final Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mConnected;

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    /**
     * Returns the context the client was built with.
     *
     * @return the context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Returns whether the client is connected.
     *
     * @return true between connect and disconnect
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Disconnects the client.
     */
    public void disconnect() {
        mConnected = false;
    }

    /**
     * Removes a connection failure listener.
     *
     * @param listener the listener
     */
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        mFailedListeners.remove(listener);
    }

    /**
     * Adds a connection callback; it is called at once if the client is connected.
     *
     * @param callbacks the callback
     */
    public void registerConnectionCallbacks(final ConnectionCallbacks callbacks) {
        mCallbacks.add(callbacks);
        if (mConnected) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallbacks.contains(callbacks)) {
                        callbacks.onConnected(null);
                    }
                }
            });
        }
    }

    /**
     * Removes a connection callback.
     *
     * @param callbacks the callback
     */
    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mCallbacks.remove(callbacks);
    }

    /**
     * Connects the client and tells the callbacks on the main thread.
     */
    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }
}
