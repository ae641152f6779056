package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for Firebase Auth's {@code FirebaseAuth}. Google's account service is not rebuilt:
 * this is an in-process account registry in which a Google ID token names one user (a new user
 * gets a new uid), with one signed-in user and auth-state listeners called on the main thread.
 */
public class FirebaseAuth {

    /**
     * Told when the signed-in user changes.
     */
    public interface AuthStateListener {

        /**
         * Called on the main thread when the signed-in user changes, and once when added.
         *
         * @param auth the auth instance
         */
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private final Map<String, FirebaseUser> mUsersByToken = new HashMap<>();

    private final List<AuthStateListener> mListeners = new CopyOnWriteArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile FirebaseUser mCurrentUser;

    /**
     * Returns the instance of the default app.
     *
     * @return the instance
     */
    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    /**
     * Adds a listener and tells it the current state.
     *
     * @param listener the listener
     */
    public void addAuthStateListener(final AuthStateListener listener) {
        mListeners.add(listener);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the signed-in user.
     *
     * @return the user, or null
     */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Signs in the user the credential names, making one for a new Google account.
     *
     * @param credential the credential
     * @return the completed task
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Task<AuthResult> task = new Task<>();
        String idToken = credential.getIdToken();
        if (idToken == null || idToken.isEmpty()) {
            task.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
            return task;
        }
        FirebaseUser user;
        synchronized (mUsersByToken) {
            user = mUsersByToken.get(idToken);
            if (user == null) {
                user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), idToken);
                mUsersByToken.put(idToken, user);
            }
        }
        setCurrentUser(user);
        task.setResult(new AuthResult(user));
        return task;
    }

    /**
     * Signs the current user out of this device.
     */
    public void signOut() {
        setCurrentUser(null);
    }

    String findUid(AuthCredential credential) {
        synchronized (mUsersByToken) {
            FirebaseUser user = mUsersByToken.get(credential.getIdToken());
            return user != null ? user.getUid() : null;
        }
    }

    boolean isRegistered(FirebaseUser user) {
        synchronized (mUsersByToken) {
            return mUsersByToken.get(user.getGoogleIdToken()) == user;
        }
    }

    void deleteUser(FirebaseUser user) {
        synchronized (mUsersByToken) {
            mUsersByToken.remove(user.getGoogleIdToken());
        }
        if (mCurrentUser == user) {
            setCurrentUser(null);
        }
    }

    private void setCurrentUser(FirebaseUser user) {
        if (mCurrentUser == user) {
            return;
        }
        mCurrentUser = user;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthStateListener listener : mListeners) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
