package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Firebase Remote Config: parameter values published for the app in the Firebase
 * console, fetched and then activated. This build has no Firebase project, so a fetch completes at
 * once with no published parameters, and every parameter reads the empty default.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mFetched = new HashMap<>();

    private final Map<String, String> mActive = new HashMap<>();

    private boolean mHasFetched;

    private FirebaseRemoteConfig() {
    }

    /**
     * Returns the app's remote config.
     *
     * @return the single instance
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * Fetches the published parameters; they take effect with {@link #activateFetched()}.
     *
     * @param cacheExpirationSeconds how old cached values may be
     * @return a task completed when the fetch is done
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Task<Void> task = new Task<>();
        synchronized (this) {
            // Nothing is published for this build: the fetched set stays empty.
            mFetched.clear();
            mHasFetched = true;
        }
        task.setResult(null);
        return task;
    }

    /**
     * Makes the last fetched parameters the active ones.
     *
     * @return true if fetched values were activated
     */
    public synchronized boolean activateFetched() {
        if (!mHasFetched) {
            return false;
        }
        mActive.clear();
        mActive.putAll(mFetched);
        mHasFetched = false;
        return true;
    }

    /**
     * Returns the active value of a parameter.
     *
     * @param key the parameter name
     * @return its value, or "" when it has none
     */
    public synchronized String getString(String key) {
        String value = mActive.get(key);
        return value != null ? value : "";
    }
}
