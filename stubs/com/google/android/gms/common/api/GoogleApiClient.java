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

        private boolean mAutoManage;

        /**
         * Starts a builder.
         *
         * @param context a context
         */
        public Builder(Context context) {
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
            GoogleApiClient client = new GoogleApiClient();
            if (mAutoManage) {
                client.connect();
            }
            return client;
        }
    }

    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mConnected;

    private GoogleApiClient() {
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
