/*
 * Keeps one app's Firebase Authentication state in a state machine that runs on the main thread,
 * and serializes sign-in, sign-out and state queries through it. Entry points wrap each call in a
 * Runnable posted to a main-looper Handler. When it runs, the request dispatches to the current
 * InternalState, which answers at once, starts a Firebase operation, or parks the request in
 * pendingTasks. Firebase completions (sign-in, reauthenticate, user delete, ID-token fetch) update
 * currentUser, uid and the state, answer through the caller's Executor, and re-post parked
 * requests. FirebaseAuth's own auth-state callback refreshes currentUser and may start a token
 * check through CHECK_SIGN. destroy() sets a volatile flag that entry points and completions
 * check.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.velnenor.anytimetalk.core.ServiceError.ErrorCode;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Manager class for Firebase Authentication.
 */
/* package */ class AuthManager implements FirebaseAuth.AuthStateListener {

    /* package */ interface SignInListener {
        /**
         * On success uid is set and error is null. Both are null when no one is signed in and
         * there is no error, as INIT and SIGNED_OUT answer. On failure uid is null and error is
         * set. The constructor's listener also gets unrequested calls when token checks change or
         * expire the sign-in.
         */
        void onSignInResult(String uid, ServiceError error);
    }

    /* package */ interface SignOutListener {
        /**
         * A null error means the sign-out succeeded or there was nothing to sign out.
         */
        void onSignOutResult(ServiceError error);
    }

    /* package */ interface AuthStateListener {
        /**
         * The state is null when the manager has already been destroyed (see getAuthState and
         * StateRequest.run).
         */
        void onAuthState(AuthState state);
    }

    /** enumeration of Auth State */
    /* package */ enum AuthState {
        /** signed-in */
        SIGNED_IN,
        /** signed-out */
        SIGNED_OUT,
        /** signed-in but expired */
        SIGN_EXPIRED
    }

    private volatile boolean mIsDestroyed;

    private static final String LOG_TAG = "q";

    /**
     * Used only to ask Google Play Services whether it is available.
     */
    private final Context mContext;

    /**
     * Bound to the main looper, so requests, state changes, pendingTasks and the user fields are
     * all handled on one thread.
     */
    private final Handler mHandler;

    /**
     * Refreshed from FirebaseAuth.getCurrentUser() in onAuthStateChanged. It is also cleared
     * locally when deletion, a token failure or a simple sign-out shows the user is gone.
     */
    private com.google.firebase.auth.FirebaseUser currentUser;
    /**
     * Non-null while a getIdToken fetch is outstanding, so no second fetch is started. Setting it
     * to null abandons the fetch, because the completion listener ignores any task that is not
     * this one.
     */
    private com.google.android.gms.tasks.Task<com.google.firebase.auth.GetTokenResult> pendingTokenTask;
    /**
     * Receives sign-in changes that nobody asked for, such as expiry or a restored user.
     * Per-request callbacks travel in the request objects instead.
     */
    private final SignInListener signInListener;
    /**
     * Uid of the last confirmed sign-in. onTokenResult compares against it to decide whether to
     * tell signInListener about a change.
     */
    private String uid;

    /**
     * Stays null if FirebaseAuth.getInstance() threw in the constructor; the entry points and
     * sign-out paths check for that.
     */
    private FirebaseAuth firebaseAuth;

    /**
     * Each constant defines how every request kind and event is handled in that state. SIGN_IN and
     * SIGN_OUT only park requests until their Firebase call completes. CHECK_SIGN parks requests
     * and also nudges the token check. INIT, SIGNED_IN, SIGNED_OUT and SIGN_EXPIRED answer
     * directly.
     */
    private enum InternalState {
        /**
         * The state before the first auth-state callback or token check; queries answer as signed
         * out.
         */
        INIT {
            @Override
            void onSignInSync(AuthManager manager, SignInSyncRequest request) {
                // Null uid with null error means "not signed in" rather than a failure.
                notifySignInResult(request.callbackExecutor, request.signInCallback, null, null);
            }

            @Override
            void onAuthStateSync(AuthManager manager, StateRequest state) {
                notifyAuthState(state.callbackExecutor, state.stateCallback, AuthState.SIGNED_OUT);
            }

            @Override
            void onAuthStateChanged(AuthManager manager) {
                // Firebase reports a user it kept from an earlier run; a forced token refresh
                // verifies that user and moves the machine into CHECK_SIGN.
                if (manager.currentUser != null ) {
                    manager.refreshTokenIfNeeded(true);
                }
            }

            @Override
            void onCheckToken(AuthManager manager) {
            }

            @Override
            void onSignOutSimply(AuthManager manager, SignOutSimplyRequest request) {
                // Only signs out of Firebase and answers; the state and the parked requests stay
                // as they are.
                manager.signOutLocally(request);
            }

            @Override
            void onSignIn(AuthManager manager, SignInRequest request) {
                manager.handleSignIn(request);
            }

            @Override
            void onSignOut(AuthManager manager, SignOutRequest request) {
                manager.handleSignOut(request);
            }
        },
        /**
         * A signInWithCredential or reauthenticate call is outstanding. Other requests wait until
         * onSignInComplete or onReauthenticateComplete settles the state and re-posts them.
         */
        SIGN_IN {
            @Override
            void onSignInSync(AuthManager manager, SignInSyncRequest request) {
                Logger.d(LOG_TAG, "getSignInSync: Wait for finish of sign-in");
                manager.addPendingTask(request);
            }

            @Override
            void onAuthStateSync(AuthManager manager, StateRequest state) {
                Logger.d(LOG_TAG, "getStateSync: Wait for finish of sign-in");
                manager.addPendingTask(state);
            }

            // Auth-state changes are ignored here, because the sign-in completion handler picks
            // the next state.
            @Override
            void onAuthStateChanged(AuthManager manager) {
            }

            @Override
            void onCheckToken(AuthManager manager) {
            }

            @Override
            void onSignOutSimply(AuthManager manager, SignOutSimplyRequest request) {
                Logger.d(LOG_TAG, "signOutSimply: Wait for finish of sign-in");
                manager.addPendingTask(request);
            }

            @Override
            void onSignIn(AuthManager manager, SignInRequest request) {
                Logger.d(LOG_TAG, "signIn: Already sign-in now");
                // A second sign-in is refused rather than queued.
                notifySignInFailure(request.callbackExecutor, request.signInCallback,
                        ErrorCode.SIGN_IN_REDUNDANT,
                        "Already sign-in now");
                // Re-posts any parked requests; while the state is still SIGN_IN, they land back
                // in this state's handlers and park again.
                manager.runPendingTasks();
            }

            @Override
            void onSignOut(AuthManager manager, SignOutRequest request) {
                Logger.d(LOG_TAG, "signOut: Wait for finish of sign-in");
                manager.addPendingTask(request);
            }
        },
        /**
         * A sign-in or token check succeeded and uid holds that user's id.
         */
        SIGNED_IN {
            @Override
            void onSignInSync(AuthManager manager, SignInSyncRequest request) {
                notifySignInResult(request.callbackExecutor, request.signInCallback, manager.uid,
                        null);
            }

            @Override
            void onAuthStateSync(AuthManager manager, StateRequest state) {
                notifyAuthState(state.callbackExecutor, state.stateCallback, AuthState.SIGNED_IN);
            }

            @Override
            void onAuthStateChanged(AuthManager manager) {
                if (manager.currentUser != null) {
                    // A non-forced refresh may be answered from the cached token, yet it still
                    // passes through CHECK_SIGN.
                    manager.refreshTokenIfNeeded(false);
                } else {
                    // Firebase no longer has a user, so the sign-in is dropped and signInListener
                    // is told it expired.
                    manager.setInternalState(InternalState.SIGNED_OUT);
                    Logger.w(LOG_TAG, "user becomes invalid : old uid=" + manager.uid);
                    manager.uid = null;
                    manager.signInListener.onSignInResult(null, new ServiceError(ErrorCode.SIGN_IN_INVALID_TOKEN,
                            "user auth was expired"));
                }
            }

            @Override
            void onCheckToken(AuthManager manager) {
            }

            // Only this state overrides onTokenError. A token error reported from outside forces a
            // fresh token fetch.
            @Override
            void onTokenError(AuthManager manager) {
                if (manager.currentUser == null) {
                    Logger.e(LOG_TAG, "logic error: user must exist on signed-in");
                } else {
                    manager.refreshTokenIfNeeded(true);
                }
            }

            @Override
            void onSignOutSimply(AuthManager manager, SignOutSimplyRequest request) {
                // Clears the local sign-in without deleting the Firebase user.
                manager.handleSignOutSimply(request);
            }

            @Override
            void onSignIn(AuthManager manager, SignInRequest request) {
                Logger.d(LOG_TAG, "signIn: Already signed in");
                if (manager.currentUser == null) {
                    Logger.e(LOG_TAG, "logic error: user must exist on signed-in");
                }
                notifySignInFailure(request.callbackExecutor, request.signInCallback,
                        ErrorCode.SIGN_IN_REDUNDANT,
                        "Already signed in");
                // Re-posts parked requests after refusing the redundant sign-in.
                manager.runPendingTasks();
            }

            @Override
            void onSignOut(AuthManager manager, SignOutRequest request) {
                // A full sign-out deletes the Firebase user; see handleSignOut.
                manager.handleSignOut(request);
            }
        },
        /**
         * A FirebaseUser.delete() call is outstanding. Every request waits until onSignOutComplete
         * settles the state.
         */
        SIGN_OUT {
            @Override
            void onSignInSync(AuthManager manager, SignInSyncRequest request) {
                Logger.d(LOG_TAG, "getSignInSync: Wait for finish of sign-out");
                manager.addPendingTask(request);
            }

            @Override
            void onAuthStateSync(AuthManager manager, StateRequest state) {
                Logger.d(LOG_TAG, "getStateSync: Wait for finish of sign-out");
                manager.addPendingTask(state);
            }

            @Override
            void onAuthStateChanged(AuthManager manager) {
            }

            @Override
            void onCheckToken(AuthManager manager) {
            }

            @Override
            void onSignOutSimply(AuthManager manager, SignOutSimplyRequest request) {
                Logger.d(LOG_TAG, "signOutSimply: Wait for finish of last sign-out");
                manager.addPendingTask(request);
            }

            @Override
            void onSignIn(AuthManager manager, SignInRequest request) {
                Logger.d(LOG_TAG, "signIn: Wait for finish of sign-out");
                manager.addPendingTask(request);
            }

            @Override
            void onSignOut(AuthManager manager, SignOutRequest request) {
                Logger.d(LOG_TAG, "signOut: Wait for finish of last sign-out");
                manager.addPendingTask(request);
            }
        },
        /**
         * No user is signed in and uid is normally null.
         */
        SIGNED_OUT {
            @Override
            void onSignInSync(AuthManager manager, SignInSyncRequest request) {
                notifySignInResult(request.callbackExecutor, request.signInCallback, null, null);
            }

            @Override
            void onAuthStateSync(AuthManager manager, StateRequest state) {
                notifyAuthState(state.callbackExecutor, state.stateCallback, AuthState.SIGNED_OUT);
            }

            @Override
            void onAuthStateChanged(AuthManager manager) {
                // A user showed up that this manager did not sign in, so it is verified with a
                // forced token check.
                if (manager.currentUser != null) {
                    Logger.w(LOG_TAG, "(unexpected) signed-in");
                    manager.refreshTokenIfNeeded(true);
                } else {
                    // Firebase confirms there is no user, so uid is cleared to match.
                    manager.uid = null;
                }
            }

            @Override
            void onCheckToken(AuthManager manager) {
            }

            @Override
            void onSignOutSimply(AuthManager manager, SignOutSimplyRequest request) {
                manager.signOutLocally(request);
            }

            @Override
            void onSignIn(AuthManager manager, SignInRequest request) {
                manager.handleSignIn(request);
            }

            @Override
            void onSignOut(AuthManager manager, SignOutRequest request) {
                manager.handleSignOut(request);
            }
        },
        /**
         * A token check is in flight, or is deferred until Google Play Services is available.
         * Requests park here and most of them also push the check forward.
         */
        CHECK_SIGN {
            @Override
            void onSignInSync(AuthManager manager, SignInSyncRequest request) {
                // With Play Services available, the sign-in query waits for the check and starts a
                // fetch if none is running. It calls startTokenCheck directly, so the state stays
                // CHECK_SIGN.
                if (manager.isPlayServicesAvailable()) {
                    Logger.d(LOG_TAG, "getSignInSync: Wait for finish of check-sign");
                    manager.addPendingTask(request);
                    if (manager.pendingTokenTask == null) {
                        manager.startTokenCheck(true);
                    }
                } else {
                    // Without Play Services, a running fetch is abandoned, and the query fails at
                    // once with GOOGLE_PLAY_SERVICES_ERROR.
                    if (manager.pendingTokenTask != null) {
                        // Nulling the field before abortGetToken makes the abandoned task's late
                        // completion fail the identity check, so it is dropped.
                        manager.pendingTokenTask = null;
                        manager.abortGetToken();
                    }
                    notifySignInFailure(request.callbackExecutor, request.signInCallback,
                            ErrorCode.GOOGLE_PLAY_SERVICES_ERROR,
                            "Google Play Services is not available");
                }
            }

            @Override
            void onAuthStateSync(AuthManager manager, StateRequest state) {
                Logger.d(LOG_TAG, "getStateSync: Wait for finish of check-sign");
                manager.addPendingTask(state);
                // refreshTokenIfNeeded goes back through checkUserToken, which does not start a
                // second fetch while one is pending.
                manager.refreshTokenIfNeeded(true);
            }

            @Override
            void onAuthStateChanged(AuthManager manager) {
                if (manager.currentUser != null) {
                    manager.refreshTokenIfNeeded(true);
                } else {
                    // The user vanished. With no fetch running, the state settles as SIGNED_OUT
                    // now and the parked requests are released; otherwise onTokenResult sees the
                    // null user and settles it.
                    if (manager.pendingTokenTask == null) {
                        // no get-token task is ongoing
                        manager.setInternalState(InternalState.SIGNED_OUT);
                        Logger.w(LOG_TAG, "user becomes invalid : old uid=" + manager.uid);
                        manager.uid = null;
                        manager.runPendingTasks();
                    } else {
                        Logger.w(LOG_TAG, "user becomes invalid, take care in getIdToken onComplete");
                    }
                }
            }

            @Override
            void onCheckToken(AuthManager manager) {
                // A scheduled token check retries the fetch; checkUserToken does not stack a
                // second fetch on a pending one.
                manager.refreshTokenIfNeeded(true);
            }

            @Override
            void onSignOutSimply(AuthManager manager, SignOutSimplyRequest request) {
                Logger.d(LOG_TAG, "signOutSimply: Wait for finish of check-sign");
                manager.addPendingTask(request);
                // showError is false, so if the check has to be aborted for lack of Play Services,
                // signInListener is not told.
                manager.checkUserToken(true, false);
            }

            @Override
            void onSignIn(AuthManager manager, SignInRequest request) {
                Logger.d(LOG_TAG, "signIn: Wait for finish of check-sign");
                manager.addPendingTask(request);
                // The sign-in waits until the check settles the state, then runs again against
                // SIGNED_IN, SIGNED_OUT or SIGN_EXPIRED.
                manager.refreshTokenIfNeeded(true);
            }

            @Override
            void onSignOut(AuthManager manager, SignOutRequest request) {
                Logger.d(LOG_TAG, "signOut: Wait for finish of check-sign");
                manager.addPendingTask(request);
                manager.refreshTokenIfNeeded(true);
            }
        },
        /**
         * A Firebase user exists, but a token fetch, sign-in or sign-out failed with that user
         * still present. Queries report expiry, and sign-in takes the reauthenticate path. A
         * simple sign-out clears local state; a full sign-out is refused.
         */
        SIGN_EXPIRED {
            @Override
            void onSignInSync(AuthManager manager, SignInSyncRequest request) {
                Logger.d(LOG_TAG, "getSignInSync: signed-in but expired");
                notifySignInResult(request.callbackExecutor, request.signInCallback, null,
                        new ServiceError(ErrorCode.SIGN_IN_INVALID_TOKEN, "user auth was expired"));
            }

            @Override
            void onAuthStateSync(AuthManager manager, StateRequest state) {
                notifyAuthState(state.callbackExecutor, state.stateCallback, AuthState.SIGN_EXPIRED);
            }

            @Override
            void onAuthStateChanged(AuthManager manager) {
                // The user is still present, so the state stays expired and no refresh is started.
                if (manager.currentUser != null) {
                    Logger.d(LOG_TAG, "signed-in but expired");
                } else {
                    Logger.w(LOG_TAG, "(unexpected) sign-out : old uid=" + manager.uid);
                    manager.setInternalState(InternalState.SIGNED_OUT);
                    manager.uid = null;
                }
            }

            @Override
            void onCheckToken(AuthManager manager) {
                Logger.d(LOG_TAG, "InternalState is SIGN_EXPIRED");
                // A scheduled check retries a forced refresh, and success there brings the machine
                // back to SIGNED_IN.
                manager.refreshTokenIfNeeded(true);
            }

            @Override
            void onSignOutSimply(AuthManager manager, SignOutSimplyRequest request) {
                manager.handleSignOutSimply(request);
            }

            @Override
            void onSignIn(AuthManager manager, SignInRequest request) {
                manager.handleSignIn(request);
            }

            @Override
            void onSignOut(AuthManager manager, SignOutRequest request) {
                // Deleting the user needs a recent login, so the caller has to sign in again
                // first.
                notifySignOutResult(request.callbackExecutor, request.signOutCallback,
                        new ServiceError(ErrorCode.SIGN_OUT_NEED_SIGN_IN,
                                 "sign out needs to reauthenticate"));
                manager.runPendingTasks();
            }
        };

        /**
         * Every constant overrides all seven abstract handlers, so a new state must define each of
         * them.
         */
        abstract void onSignInSync(AuthManager manager, SignInSyncRequest request);

        abstract void onAuthStateSync(AuthManager manager, StateRequest state);

        abstract void onAuthStateChanged(AuthManager manager);

        abstract void onCheckToken(AuthManager manager);

        abstract void onSignOutSimply(AuthManager manager, SignOutSimplyRequest request);

        abstract void onSignIn(AuthManager manager, SignInRequest request);

        abstract void onSignOut(AuthManager manager, SignOutRequest request);

        /**
         * The default ignores token errors; only SIGNED_IN reacts to them.
         */
        void onTokenError(AuthManager manager) {
            Logger.d(LOG_TAG, "notifyAuthTokenError: ignore because current InternalState is : " + toString());
        }
    }

    /**
     * Changed only through setInternalState, on the main thread.
     */
    private InternalState internalState = InternalState.INIT;

    /**
     * Requests parked while a transient state runs. runPendingTasks re-posts them in the order
     * they arrived, and each dispatches again against the state current when it runs. destroy()
     * empties the list.
     */
    private final ArrayList<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Used when a caller passes a null executor; it runs the callback at once on the current
     * thread. For posted requests that is the main thread, but for early failures in the entry
     * points it is the caller's thread.
     */
    private final Executor directExecutor = new Executor() {
        @Override
        public void execute(Runnable task) {
            task.run();
        }
    };

    /**
     * Must run on the main thread. Registering as FirebaseAuth's listener makes Firebase call
     * onAuthStateChanged with the current user, which is what moves the machine out of INIT.
     */
    @MainThread
    AuthManager(Context context, SignInListener listener) {
        mContext = context;
        signInListener = listener;
        mHandler = new Handler(Looper.getMainLooper());

        // If getInstance() throws, firebaseAuth stays null. signIn then fails with "auth
        // initialize failed", getSignIn answers not signed in, and the listener is never
        // registered.
        try {
            firebaseAuth = FirebaseAuth.getInstance();
        } catch(RuntimeException e){
            Logger.e(LOG_TAG, "FirebaseAuth failed: " + e);
        }

        if (firebaseAuth != null) {
            firebaseAuth.addAuthStateListener(this);
        }
    }

    /**
     * Called after a token fetch is abandoned because Play Services is missing. The state settles
     * as SIGN_EXPIRED if a user remains, since its token went unverified, or as SIGNED_OUT
     * otherwise, and the parked requests are released.
     */
    private void abortGetToken() {
        Logger.d(LOG_TAG, "abortGetToken");
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }

        if (currentUser != null) {
            setInternalState(InternalState.SIGN_EXPIRED);
        } else {
            setInternalState(InternalState.SIGNED_OUT);
            Logger.w(LOG_TAG, "user becomes invalid : old uid=" + uid);
        }
        runPendingTasks();
    }

    /**
     * Posting instead of running inline lets each parked request run after the current handler
     * step, against the state just set. Re-parking happens in later messages, so the list is not
     * changed during this loop.
     */
    @MainThread
    private void runPendingTasks() {
        for (Runnable task: pendingTasks) {
            mHandler.post(task);
        }
        pendingTasks.clear();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other result code is logged with its
     * error string and treated as unavailable.
     */
    @MainThread
    private boolean isPlayServicesAvailable() {
        int result;
        com.google.android.gms.common.GoogleApiAvailability instance =
                com.google.android.gms.common.GoogleApiAvailability.getInstance();
        result = instance.isGooglePlayServicesAvailable(mContext);
        if (result == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            return true;
        }
        Logger.w(LOG_TAG, "Google Play Services is not available: " + instance.getErrorString(result));
        return false;
    }

    /**
     * Completion of signInWithCredential, delivered on the main thread because no executor is
     * given to addOnCompleteListener.
     */
    @MainThread
    private void onSignInComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task,
                                  Executor callbackExecutor,
                                  SignInListener callback) {
        boolean success = task.isSuccessful();
        Logger.d(LOG_TAG, "signInWithCredential onComplete: " + success);
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            // Once destroyed, the caller still gets an answer, but the state and fields are left
            // alone.
            notifySignInFailure(callbackExecutor, callback, ErrorCode.SIGN_IN_UNEXPECTED,
                    "Already destroyed");
            return;
        }
        ServiceError error = null;
        String newUid = null;
        if (success) {
            com.google.firebase.auth.AuthResult authResult = task.getResult();
            com.google.firebase.auth.FirebaseUser firebaseUser = authResult.getUser();
            newUid = firebaseUser.getUid();
            // Only uid is set here; currentUser is set by the separate onAuthStateChanged callback
            // that Firebase sends for the new user.
            uid = newUid;

        } else {
            Exception ex = task.getException();
            error = toSignInError(ex);
        }
        if (internalState != InternalState.SIGN_IN) {
            Logger.e(LOG_TAG, "logic error: unexpected InternalState: " + internalState);
        }
        // Success gives SIGNED_IN. Failure while a user was already present, such as one restored
        // at startup, gives SIGN_EXPIRED. Failure with no user gives SIGNED_OUT.
        setInternalState(error == null ? InternalState.SIGNED_IN: currentUser != null ?
                InternalState.SIGN_EXPIRED : InternalState.SIGNED_OUT);
        // The caller's callback is handed to its executor before the parked requests are
        // re-posted.
        notifySignInResult(callbackExecutor, callback, newUid, error);
        runPendingTasks();
    }

    /**
     * Completion of FirebaseUser.delete(). The outcome decides between SIGNED_OUT and
     * SIGN_EXPIRED.
     */
    @MainThread
    private void onSignOutComplete(com.google.android.gms.tasks.Task<Void> task,
                                   Executor callbackExecutor,
                                   SignOutListener callback) {
        boolean success = task.isSuccessful();
        Logger.d(LOG_TAG, "FirebaseUser delete onComplete: " + success);
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            notifySignOutResult(callbackExecutor, callback,
                    new ServiceError(ErrorCode.SIGN_OUT_FAILED, "Already destroyed"));
            return;
        }
        ServiceError error = null;
        if (!success) {
            Exception exception = task.getException();
            Logger.w(LOG_TAG, "FirebaseUser delete failed: " + exception);
            // An invalid user counts as already gone. The local Firebase session is signed out and
            // the fields are cleared, and error stays null so the result is success.
            if (exception instanceof FirebaseAuthInvalidUserException) {
                // the user is no longer valid: treat as signed-out
                if (firebaseAuth != null) {
                    firebaseAuth.signOut();
                }
                currentUser = null;
                uid = null;
            } else if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                // Firebase needs a recent login before deleting; the caller must sign in again.
                error = new ServiceError(ErrorCode.SIGN_OUT_NEED_SIGN_IN,
                        "sign out needs to reauthenticate");
            } else if (exception instanceof FirebaseException) {
                // Judge by the error message:
                //  - CREDENTIAL_TOO_OLD_LOGIN_AGAIN: needs to reauthenticate
                //  - USER_NOT_FOUND: treat as signed-out
                //  - other errors: sign out failed

                String errorMessage = exception.getMessage();
                // A FirebaseException with no message cannot be classified, so it is a plain
                // failure.
                if (errorMessage == null) {
                    error = new ServiceError(ErrorCode.SIGN_OUT_FAILED, "sign out error");
                } else if (errorMessage.contains("CREDENTIAL_TOO_OLD_LOGIN_AGAIN")) {
                    error = new ServiceError(ErrorCode.SIGN_OUT_NEED_SIGN_IN,
                            "sign out needs to reauthenticate");
                } else if (errorMessage.contains("USER_NOT_FOUND")) {
                    if (firebaseAuth != null) {
                        firebaseAuth.signOut();
                    }
                    currentUser = null;
                    uid = null;
                } else {
                    error = new ServiceError(ErrorCode.SIGN_OUT_FAILED, errorMessage);
                }
            } else {
                error = new ServiceError(ErrorCode.SIGN_OUT_FAILED,
                        exception == null ? "sign out error": exception.getMessage());
            }
        } else {
            // The user was deleted; Firebase's own auth-state callback arrives separately and
            // finds SIGNED_OUT.
            currentUser = null;
            uid = null;
        }
        if (internalState != InternalState.SIGN_OUT) {
            Logger.e(LOG_TAG, "logic error: unexpected InternalState: " + internalState);
        }
        // Any error, a plain failure included, leaves the machine in SIGN_EXPIRED. From there,
        // sign-in reauthenticates and a full sign-out is refused until then.
        InternalState nextState;
        if (error == null) {
            nextState = InternalState.SIGNED_OUT;
        } else {
            if (error.errorCode != ErrorCode.SIGN_OUT_NEED_SIGN_IN) {
                Logger.d(LOG_TAG, "temporary sign-in expired on fail");
            }
            nextState = InternalState.SIGN_EXPIRED;
        }
        setInternalState(nextState);
        notifySignOutResult(callbackExecutor, callback, error);
        runPendingTasks();
    }

    /**
     * Starts a fresh Firebase sign-in. Callers reach it only after signIn has checked that
     * firebaseAuth is non-null.
     */
    @MainThread
    private void signInWithCredential(final Executor callbackExecutor,
                                      final SignInListener callback,
                                      com.google.firebase.auth.AuthCredential credential) {
        com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult> listener =
                new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
            /**
             * {@inheritDoc}
             */
            @MainThread
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) {
                onSignInComplete(task, callbackExecutor, callback);
            }
        };
        firebaseAuth.signInWithCredential(credential)
                 .addOnCompleteListener(listener);
    }

    /**
     * Shortcut that reports a null uid together with a new ServiceError.
     */
    private static void notifySignInFailure(Executor callbackExecutor,
                                            final SignInListener callback,
                                            final ErrorCode errorCode,
                                            final String errorMessage) {
        notifySignInResult(callbackExecutor, callback, null,
                new ServiceError(errorCode, errorMessage));
    }

    /**
     * Static so the InternalState constants can call it. The callback runs on whatever thread
     * callbackExecutor chooses.
     */
    private static void notifySignInResult(Executor callbackExecutor,
                                           final SignInListener callback,
                                           final String uid, final ServiceError error) {
        callbackExecutor.execute(new Runnable() {
            /**
             * {@inheritDoc}
             */
            @MainThread
            @Override
            public void run() {
                callback.onSignInResult(uid, error);
            }
        });
    }

    private static void notifySignOutResult(Executor callbackExecutor,
                                            final SignOutListener callback,
                                            final ServiceError error) {
        callbackExecutor.execute(new Runnable() {
            /**
             * {@inheritDoc}
             */
            @MainThread
            @Override
            public void run() {
                callback.onSignOutResult(error);
            }
        });
    }

    /**
     * Same delivery rule as the other notify helpers; state may be null for a destroyed manager.
     */
    private static void notifyAuthState(Executor callbackExecutor,
                                        final AuthStateListener callback,
                                        final AuthState state) {
        Logger.d(LOG_TAG, "invokeOnGetFirebaseAuthState: State=" + state);
        callbackExecutor.execute(new Runnable() {
            /**
             * {@inheritDoc}
             */
            @MainThread
            @Override
            public void run() {
                callback.onAuthState(state);
            }
        });
   }

    /**
     * Completion of FirebaseUser.reauthenticate(). The task carries no user, so the uid is read
     * from currentUser.
     */
    @MainThread
    private void onReauthenticateComplete(com.google.android.gms.tasks.Task<Void> task,
                                          Executor callbackExecutor,
                                          SignInListener callback) {
        boolean success = task.isSuccessful();
        Logger.d(LOG_TAG, "reauthenticate onComplete: " + success);
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            notifySignInFailure(callbackExecutor, callback, ErrorCode.SIGN_IN_UNEXPECTED,
                    "Already destroyed");
            return;
        }
        ServiceError error = null;
        String newUid = null;
        if (success) {
            if (currentUser != null) {
                newUid = currentUser.getUid();
                uid = newUid;

            } else {
                error = new ServiceError(ErrorCode.SIGN_IN_UNEXPECTED,
                                         "sign out just after sign in(?)");
            }
        } else {
            Exception ex = task.getException();
            // Unlike toSignInError, this mapping has no user-collision case.
            error = toReauthError(ex);
        }
        if (internalState != InternalState.SIGN_IN) {
            Logger.e(LOG_TAG, "logic error: unexpected InternalState: " + internalState);
        }
        // Same choice as in onSignInComplete: success gives SIGNED_IN, otherwise SIGN_EXPIRED or
        // SIGNED_OUT depending on whether a user remains.
        setInternalState(error == null ? InternalState.SIGNED_IN : currentUser != null ?
                InternalState.SIGN_EXPIRED : InternalState.SIGNED_OUT);
        notifySignInResult(callbackExecutor, callback, newUid, error);
        runPendingTasks();
    }

    /**
     * Reauthenticates the current user with a new credential. If Firebase reports
     * ERROR_USER_MISMATCH, the token belongs to a different account, so the manager signs out and
     * signs in fresh with the same credential, staying in SIGN_IN.
     */
    @MainThread
    private void reauthenticate(final Executor callbackExecutor, final SignInListener callback,
                                final com.google.firebase.auth.AuthCredential credential) {

        com.google.android.gms.tasks.OnCompleteListener<Void> listener =
                new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            /**
             * {@inheritDoc}
             */
            @MainThread
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (isUserMismatch(task)) {
                    // A user mismatch skips onReauthenticateComplete, so the destroyed check it
                    // would have made is repeated here.
                    if (mIsDestroyed) {
                        Logger.w(LOG_TAG, "Already destroyed");
                        notifySignInFailure(callbackExecutor, callback,
                                ErrorCode.SIGN_IN_UNEXPECTED, "Already destroyed");
                        return;
                    }
                    Logger.d(LOG_TAG, "reauthenticate was failed by ERROR_USER_MISMATCH, try signInWithCredential");
                    // Signing out first lets signInWithCredential replace the mismatched user; the
                    // state is still SIGN_IN.
                    firebaseAuth.signOut();
                    signInWithCredential(callbackExecutor, callback, credential);
                } else {
                    onReauthenticateComplete(task, callbackExecutor, callback);
                }
            }
        };

        // Only reached through handleSignIn's currentUser != null branch.
        currentUser.reauthenticate(credential).addOnCompleteListener(listener);
    }

    /**
     * Enters SIGN_IN before calling Firebase, so any request that arrives meanwhile parks. A
     * Google credential is built from the ID token with no access token. An existing user is
     * reauthenticated; otherwise a fresh sign-in runs.
     */
    @MainThread
    private void handleSignIn(SignInRequest request) {
        Logger.d(LOG_TAG, "signIn: start sign-in");
        setInternalState(InternalState.SIGN_IN);
        com.google.firebase.auth.AuthCredential credential =  com.google.firebase.auth.GoogleAuthProvider.getCredential(
                request.idToken, null);

        if (currentUser == null) {
            signInWithCredential(request.callbackExecutor, request.signInCallback, credential);
        } else {
            reauthenticate(request.callbackExecutor, request.signInCallback, credential);
        }
    }

    /**
     * Token check that reports a Play Services abort to signInListener; checkUserToken(…, false)
     * is the silent variant.
     */
    @MainThread
    private void refreshTokenIfNeeded(boolean forceRefresh) {
        checkUserToken(forceRefresh, true);
    }

    /**
     * The caller must ensure currentUser is set. A task that is already complete, for example one
     * answered from cache, is handled inline. Otherwise it becomes pendingTokenTask and its
     * listener acts only if it is still the pending task.
     */
    @MainThread
    private void startTokenCheck(boolean forceRefresh) {
        Logger.d(LOG_TAG, "startCheckUserToken");

        com.google.android.gms.tasks.Task<com.google.firebase.auth.GetTokenResult> tokenTask =
                currentUser.getIdToken(forceRefresh);
        if (tokenTask.isComplete()) {
            pendingTokenTask = null;
            onTokenResult(tokenTask);
        } else {
            pendingTokenTask = tokenTask;
            tokenTask.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.GetTokenResult>() {
                /**
                 * {@inheritDoc}
                 */
                @MainThread
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.GetTokenResult> task) {
                    // Clearing the field before onTokenResult lets that handler, or the requests
                    // it releases, start a new fetch.
                    if (pendingTokenTask == task) {
                        pendingTokenTask = null;
                        onTokenResult(task);
                    }
                    // else: getIdTokenは複数同時に呼べるか分からない上、もし呼べるとしても
                    //       ここで完了を無視しても問題ないはず....。
                    //       どのTaskの完了か分からないためOnCompleteListenerを使い回せない。
                }
            });
        }
    }

    /**
     * True only for a failed task whose exception is a FirebaseAuthException with error code
     * ERROR_USER_MISMATCH.
     */
    private static boolean isUserMismatch(com.google.android.gms.tasks.Task<Void> task) {
        if (task.isSuccessful()) {
            return false;
        }
        Exception ex = task.getException();
        return ((ex instanceof FirebaseAuthException)
                && "ERROR_USER_MISMATCH".equals(((FirebaseAuthException)ex).getErrorCode()));
    }

    /**
     * Maps a sign-in failure to ErrorCode. An invalid user with ERROR_USER_DISABLED or
     * ERROR_USER_NOT_FOUND gives SIGN_IN_INVALID_ACCOUNT, and any other invalid-user code gives
     * SIGN_IN_INVALID_TOKEN. Invalid credentials give SIGN_IN_INVALID_TOKEN, a user collision
     * gives SIGN_IN_INVALID_ACCOUNT, and anything else gives SIGN_IN_UNEXPECTED.
     */
    private static ServiceError toSignInError(Exception exception) {
        Logger.w(LOG_TAG, "Firebase sign in failed: " + describeException(exception));
        ErrorCode errorCode;
        String errorMessage;

        // A failed task with no exception has nothing to report, so the message stays null.
        if (exception == null) {
            Logger.e(LOG_TAG, "Task is completed and failed but no exception");
            errorCode = ErrorCode.SIGN_IN_UNEXPECTED;
            errorMessage = null;

        } else {
            if (exception instanceof FirebaseAuthException) {
                FirebaseAuthException fe = (FirebaseAuthException) exception;
                String code = fe.getErrorCode();
                if (fe instanceof FirebaseAuthInvalidUserException) {
                    if ("ERROR_USER_DISABLED".equals(code) || "ERROR_USER_NOT_FOUND".equals(code)) {
                        errorCode = ErrorCode.SIGN_IN_INVALID_ACCOUNT;
                    } else {
                        errorCode = ErrorCode.SIGN_IN_INVALID_TOKEN;
                    }
                } else if (fe instanceof FirebaseAuthInvalidCredentialsException) {
                    errorCode = ErrorCode.SIGN_IN_INVALID_TOKEN;
                } else if (fe instanceof FirebaseAuthUserCollisionException) {
                    errorCode = ErrorCode.SIGN_IN_INVALID_ACCOUNT;
                } else {
                    errorCode = ErrorCode.SIGN_IN_UNEXPECTED;
                }
            } else {
                errorCode = ErrorCode.SIGN_IN_UNEXPECTED;
            }
            // The message comes from the exception for every non-null case, whichever code was
            // chosen.
            errorMessage = exception.getMessage();
        }
        return new ServiceError(errorCode, errorMessage);
    }


    /**
     * Settles the state after a getIdToken fetch. Success with a user gives SIGNED_IN; failure
     * gives SIGN_EXPIRED if the user survives, or SIGNED_OUT otherwise. Parked requests are
     * released either way.
     */
    @MainThread
    private void onTokenResult(com.google.android.gms.tasks.Task<com.google.firebase.auth.GetTokenResult> task) {
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        if (task.isSuccessful()) {
            Logger.d(LOG_TAG, "GetTokenResult: success");
            if (currentUser != null) {
                setInternalState(InternalState.SIGNED_IN);
                // For example, a user restored at startup moves uid from null to that user's id,
                // and signInListener is told. A refresh for the same uid sends no callback.
                String old_uid = uid;
                uid = currentUser.getUid();
                if (!TextUtils.equals(old_uid, uid)) {
                    // the signed-in user changed: notify the listener
                    signInListener.onSignInResult(uid, null);
                }
            } else {
                setInternalState(InternalState.SIGNED_OUT);
                Logger.w(LOG_TAG, "user becomes invalid : old uid=" + uid);
                // The token fetch succeeded but the user vanished, so this is reported as expiry.
                signInListener.onSignInResult(null, new ServiceError(ErrorCode.SIGN_IN_INVALID_TOKEN,
                                                                     "user auth was expired"));
            }
        } else {
            Exception exception = task.getException();
            Logger.d(LOG_TAG, "GetTokenResult: fail : " + describeException(exception));
            // Saved before uid may be cleared below, so the log shows which user was lost.
            String oldUid = uid;
            // Invalid-user errors, and FirebaseExceptions whose message contains USER_NOT_FOUND,
            // mean the account is gone, so the session is dropped locally. Other failures keep the
            // user and end in SIGN_EXPIRED.
            if (exception instanceof FirebaseAuthInvalidUserException) {
                if (firebaseAuth != null) {
                    firebaseAuth.signOut();
                }
                currentUser = null;
                uid = null;
            } else if (exception instanceof FirebaseException) {
                // the message may report USER_NOT_FOUND
                String errorMessage = exception.getMessage();
                if (errorMessage != null && errorMessage.contains("USER_NOT_FOUND")) {
                    if (firebaseAuth != null) {
                        firebaseAuth.signOut();
                    }
                    currentUser = null;
                    uid = null;
                }
            }
            if (currentUser != null) {
                setInternalState(InternalState.SIGN_EXPIRED);
            } else {
                setInternalState(InternalState.SIGNED_OUT);
                Logger.w(LOG_TAG, "user becomes invalid : old uid=" + oldUid);
            }
            // call here even if signed-out
            signInListener.onSignInResult(null, new ServiceError(ErrorCode.SIGN_IN_INVALID_TOKEN,
                                                                 "user auth was expired"));
        }
        // Reached on both branches, so parked requests run against the state just settled.
        runPendingTasks();
    }

    /**
     * Same mapping as toSignInError, except that a user collision is not singled out and falls
     * through to SIGN_IN_UNEXPECTED.
     */
    private static ServiceError toReauthError(Exception exception) {
        Logger.w(LOG_TAG, "Firebase sign in failed: " + describeException(exception));
        ErrorCode errorCode;
        String errorMessage;

        if (exception == null) {
            Logger.e(LOG_TAG, "Task is completed and failed but no exception");
            errorCode = ErrorCode.SIGN_IN_UNEXPECTED;
            errorMessage = null;

        } else {
            if (exception instanceof FirebaseAuthException) {
                FirebaseAuthException fe = (FirebaseAuthException) exception;
                String code = fe.getErrorCode();
                if (fe instanceof FirebaseAuthInvalidUserException) {
                    if ("ERROR_USER_DISABLED".equals(code) || "ERROR_USER_NOT_FOUND".equals(code)) {
                        errorCode = ErrorCode.SIGN_IN_INVALID_ACCOUNT;
                    } else {
                        errorCode = ErrorCode.SIGN_IN_INVALID_TOKEN;
                    }
                } else if (fe instanceof FirebaseAuthInvalidCredentialsException) {
                    errorCode = ErrorCode.SIGN_IN_INVALID_TOKEN;
                } else {
                    errorCode = ErrorCode.SIGN_IN_UNEXPECTED;
                }
            } else {
                errorCode = ErrorCode.SIGN_IN_UNEXPECTED;
            }
            errorMessage = exception.getMessage();
        }
        return new ServiceError(errorCode, errorMessage);
    }

    /**
     * For FirebaseAuthExceptions the Firebase error code is appended in brackets; the result is
     * used only in logs.
     */
    private static String describeException(Exception exception) {
        String exName;
        if (exception == null) {
            exName = "null";
        } else if (exception instanceof FirebaseAuthException) {
            String code = ((FirebaseAuthException) exception).getErrorCode();
            exName = exception.toString() + " [ " + code + " ]";
        } else {
            exName = exception.toString();
        }
        return exName;
    }

    /**
     * Only writer of internalState; logs every transition as "old -> new".
     */
    @MainThread
    private void setInternalState(InternalState state) {
        Logger.d(LOG_TAG, "setInternalState: " + internalState + " -> " + state);
        internalState = state;
    }

    /**
     * Requests are Runnables so they can be posted to mHandler and parked in pendingTasks
     * unchanged.
     */
    private abstract class ExecutorRequest implements Runnable {

        protected final Executor callbackExecutor;

        ExecutorRequest(Executor callbackExecutor) {
            this.callbackExecutor = callbackExecutor;
        }
    }

    private abstract class SignInCallbackRequest extends ExecutorRequest {

        protected final SignInListener signInCallback;

        SignInCallbackRequest(Executor callbackExecutor, SignInListener signInCallback) {
            super(callbackExecutor);
            this.signInCallback = signInCallback;
        }
    }

    /**
     * idToken is the Google ID token that handleSignIn turns into a Firebase credential.
     */
    private class SignInRequest extends SignInCallbackRequest {

        final String idToken;

        SignInRequest(String idToken, Executor callbackExecutor, SignInListener signInCallback) {
            super(callbackExecutor, signInCallback);
            this.idToken = idToken;
        }

        @MainThread
        @Override
        public void run() {
            // Checked again at run time, because destroy() may be called from another thread after
            // the request was posted.
            if (mIsDestroyed) {
                Logger.w(LOG_TAG, "Already destroyed");
                notifySignInFailure(callbackExecutor, signInCallback,
                        ErrorCode.SIGN_IN_UNEXPECTED, "Already destroyed");
                return;
            }
            // Dispatch goes to the state current at run time, which may differ from the state when
            // the request was posted or parked.
            internalState.onSignIn(AuthManager.this, this);
        }
    }

    /**
     * run() is final so every sign-out kind shares the destroyed check, with the subclass only
     * picking the state handler.
     */
    private abstract class SignOutCallbackRequest extends ExecutorRequest {

        protected final SignOutListener signOutCallback;

        SignOutCallbackRequest(Executor callbackExecutor, SignOutListener signOutCallback) {
            super(callbackExecutor);
            this.signOutCallback = signOutCallback;
        }

        @MainThread
        @Override
        public final void run() {
            if (mIsDestroyed) {
                Logger.w(LOG_TAG, "Already destroyed");
                notifySignOutResult(callbackExecutor, signOutCallback,
                        new ServiceError(ErrorCode.SIGN_OUT_FAILED, "Already destroyed"));
                return;
            }
            signOut();
        }

        @MainThread
        protected abstract void signOut();
    }

    private class SignOutRequest extends SignOutCallbackRequest {

        SignOutRequest(Executor callbackExecutor, SignOutListener signOutCallback) {
            super(callbackExecutor, signOutCallback);
        }

        @Override
        protected void signOut() {
            // A full sign-out deletes the Firebase user.
            internalState.onSignOut(AuthManager.this, this);
        }
    }

    private class SignOutSimplyRequest extends SignOutCallbackRequest {

        SignOutSimplyRequest(Executor callbackExecutor, SignOutListener signOutCallback) {
            super(callbackExecutor, signOutCallback);
        }

        @Override
        protected void signOut() {
            // A simple sign-out clears only the local session.
            internalState.onSignOutSimply(AuthManager.this, this);
        }
    }

    private class StateRequest extends ExecutorRequest {

        final AuthStateListener stateCallback;

        StateRequest(Executor callbackExecutor, AuthStateListener stateCallback) {
            super(callbackExecutor);
            this.stateCallback = stateCallback;
        }

        @MainThread
        @Override
        public void run() {
            if (mIsDestroyed) {
                Logger.w(LOG_TAG, "Already destroyed");
                // A destroyed manager answers with a null state.
                notifyAuthState(callbackExecutor, stateCallback, null);
                return;
            }
            internalState.onAuthStateSync(AuthManager.this, this);
        }
    }

    /**
     * Asks for the sign-in result without signing in; SIGNED_IN answers with uid.
     */
    private class SignInSyncRequest extends SignInCallbackRequest {

        SignInSyncRequest(Executor callbackExecutor, SignInListener signInCallback) {
            super(callbackExecutor, signInCallback);
        }

        @MainThread
        @Override
        public void run() {
            if (mIsDestroyed) {
                Logger.w(LOG_TAG, "Already destroyed");
                notifySignInFailure(callbackExecutor, signInCallback,
                        ErrorCode.SIGN_IN_UNEXPECTED, "Already destroyed");
                return;
            }
            internalState.onSignInSync(AuthManager.this, this);
        }
    }

    /**
     * Of the states, only CHECK_SIGN and SIGN_EXPIRED do anything on a scheduled token check.
     */
    private class TokenCheckTask implements Runnable {

        @MainThread
        @Override
        public void run() {
            internalState.onCheckToken(AuthManager.this);
        }
    }

    /**
     * Always enters CHECK_SIGN first. If Play Services is missing and no fetch is pending, it
     * stays there and requests keep parking until a later call finds Play Services available. A
     * pending fetch with Play Services now gone is aborted, and the state settles.
     */
    @MainThread
    private void checkUserToken(boolean forceRefresh, boolean showError) {
        Logger.d(LOG_TAG, "checkUserToken");

        setInternalState(InternalState.CHECK_SIGN);

        if (isPlayServicesAvailable()) {
            if (pendingTokenTask == null) {
                startTokenCheck(forceRefresh);
            } else {
                // 複数のクライアントが同時にgetAuthState/getAuthTokenを呼ぶことを考慮して、
                // 既にgetIdToken()が呼び出されているときは他のgetIdToken()を重ねては呼ばない
                Logger.d(LOG_TAG, "ongoing current get token task");
            }
        } else {
            // Google Play Services is not available: abort an ongoing get token task,
            // otherwise defer it until Google Play Services becomes available
            if (pendingTokenTask != null) {
                pendingTokenTask = null;
                // abortGetToken settles the state and re-posts the parked requests.
                abortGetToken();
                // Only refreshTokenIfNeeded passes showError as true; simple sign-out in
                // CHECK_SIGN passes false.
                if (showError) {
                    signInListener.onSignInResult(null, new ServiceError(
                            ErrorCode.GOOGLE_PLAY_SERVICES_ERROR,
                            "Google Play Services is not available"));
                }
                return;
            }
            Logger.d(LOG_TAG, "Defer get token task until Google Play Services available");
        }
    }

    @MainThread
    private void addPendingTask(Runnable task) {
        pendingTasks.add(task);
    }

    @AnyThread
    void scheduleTokenCheck() {
        // Returns silently once destroyed; there is no callback to answer.
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        // Safe from any thread because only posting happens here; the state is read on the main
        // thread.
        mHandler.post(new TokenCheckTask());
    }

    @AnyThread
    void reportTokenError() {
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        // The destroyed flag is checked on both sides of the post, since destroy() may run between
        // them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroyed) {
                    Logger.w(LOG_TAG, "Already destroyed");
                    return;
                }
                internalState.onTokenError(AuthManager.this);
            }
        });
    }

    /**
     * Check of sign-in and issues an asynchronous request to sign-in.
     * <p>
     * When sign-in has already been done, invokes a callback with error.
     * </p>
     * @param idToken ID Token
     * @param callbackExecutor A callback Executor for signInCallback.
     *                         All events (signInCallback.onSignInResult() related to the request
     *                         will be called through the callbackExecutor, otherwise all events
     *                         will be called directly.
     * @param signInCallback A callback for response of requests.
     */
    /* package */ void signIn(@NonNull String idToken,
                              @Nullable Executor callbackExecutor,
                              @NonNull SignInListener signInCallback) {
        // A null executor means callbacks run directly on whichever thread delivers them.
        if (callbackExecutor == null) {
            callbackExecutor = directExecutor;
        }
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            notifySignInFailure(callbackExecutor, signInCallback, ErrorCode.SIGN_IN_UNEXPECTED,
                    "Already destroyed");
            return;
        }
        // A missing FirebaseAuth fails here, before a request is posted.
        if (firebaseAuth == null) {
            notifySignInFailure(callbackExecutor, signInCallback, ErrorCode.SIGN_IN_UNEXPECTED,
                    "auth initialize failed");
            return;
        }
        // The outcome arrives later through signInCallback, after the SIGN_IN state has handled
        // the request.
        mHandler.post(new SignInRequest(idToken, callbackExecutor, signInCallback));
    }

    /**
     * Returns sign-in infomation (obtained by last signIn) of AuthManager.
     *
     * @param callbackExecutor A callback Executor for signInCallback.
     *                         All events (signInCallback.onSignInResult() related to the request
     *                         will be called through the callbackExecutor, otherwise all events
     *                         will be called directly.
     * @param signInCallback The callback for response of getSignInSync().
     *                       Refer to the internal state of AuthManager.
     */
    /* package */ void getSignIn(@Nullable Executor callbackExecutor,
                                 @NonNull SignInListener signInCallback) {
        if (callbackExecutor == null) {
            callbackExecutor = directExecutor;
        }
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            // A destroyed manager answers "not signed in" with no error rather than a failure.
            notifySignInResult(callbackExecutor, signInCallback, null, null);
            return;
        }
        if (firebaseAuth == null) {
            notifySignInResult(callbackExecutor, signInCallback, null, null);
            return;
        }
        // SIGNED_IN answers with uid, SIGN_EXPIRED with an expiry error, and transient states park
        // the query.
        mHandler.post(new SignInSyncRequest(callbackExecutor, signInCallback));
    }

    /**
     * Issues an asynchronous request to sign-out, deleting the current Firebase user if any.
     * <p>
     * When sign-out has already been done, invokes a callback with success.
     * </p>
     *
     * @param callbackExecutor A callback Executor for signOutCallback.
     *                         All events (signOutCallback.onSignOutResult() related to the request
     *                         will be called through the callbackExecutor, otherwise all events
     *                         will be called directly.
     * @param signOutCallback A callback for response of requests.
     */
    /* package */ void signOut(@Nullable Executor callbackExecutor,
                                @NonNull SignOutListener signOutCallback) {
        if (callbackExecutor == null) {
            callbackExecutor = directExecutor;
        }
        // postRequest answers at once with SIGN_OUT_FAILED if the manager is already destroyed.
        postRequest(new SignOutRequest(callbackExecutor, signOutCallback));
    }

    /**
     * Returns Authentication state (specified in {@link AuthState}).
     * @param callbackExecutor A callback Executor for stateCallback.
     *                         All events (stateCallback.onAuthState() related to the request
     *                         will be called through the callbackExecutor, otherwise all events
     *                         will be called directly.
     * @param stateCallback The callback to receive {@link AuthState}.
     *                      Refer to the internal state of AuthManager.
     */
    /* package */ void getAuthState(@Nullable Executor callbackExecutor,
                                    @NonNull AuthStateListener stateCallback) {
        if (callbackExecutor == null) {
            callbackExecutor = directExecutor;
        }
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            notifyAuthState(callbackExecutor, stateCallback, null);
            return;
        }
        // Answered by the state current when the request runs, or parked if that state is
        // transient.
        mHandler.post(new StateRequest(callbackExecutor, stateCallback));
    }

    /**
     * With a user, it enters SIGN_OUT and deletes the Firebase user, so a full sign-out removes
     * the account. Without one, it signs out locally and reports success at once.
     */
    @MainThread
    private void handleSignOut(SignOutRequest request) {
        if (currentUser != null) {
            Logger.d(LOG_TAG, "signOut: start user delete");
            setInternalState(InternalState.SIGN_OUT);
            com.google.android.gms.tasks.OnCompleteListener<Void> listener =
                    new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                /**
                 * {@inheritDoc}
                 */
                @MainThread
                @Override
                public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                    // The request is captured so the completion can answer the original caller.
                    onSignOutComplete(task, request.callbackExecutor, request.signOutCallback);
                }
            };

            currentUser.delete().addOnCompleteListener(listener);
        } else {
            // sign-in（ユーザーデータ作成）もせずに離脱した場合
            Logger.d(LOG_TAG, "signOut: run signOut only");
            // Nothing to delete, so the state is settled and the parked requests are released
            // right away.
            setInternalState(InternalState.SIGNED_OUT);
            if (firebaseAuth != null) {
                firebaseAuth.signOut();
            }
            uid = null;
            notifySignOutResult(request.callbackExecutor, request.signOutCallback, null);
            runPendingTasks();
        }
    }

    /**
     * Only ends the Firebase session and reports success; the state, currentUser, uid and parked
     * requests are untouched. INIT and SIGNED_OUT call it alone, and handleSignOutSimply clears
     * the fields first.
     */
    @MainThread
    /* package */ void signOutLocally(SignOutSimplyRequest request) {
        if (firebaseAuth != null) {
            firebaseAuth.signOut();
        }
        notifySignOutResult(request.callbackExecutor, request.signOutCallback, null);
    }

    /**
     * Unlike handleSignOut, this keeps the Firebase user. The fields are cleared before Firebase's
     * own auth-state callback arrives, which in SIGNED_OUT only clears uid again.
     */
    @MainThread
    /* package */ void handleSignOutSimply(SignOutSimplyRequest request) {
        setInternalState(InternalState.SIGNED_OUT);
        currentUser = null;
        uid = null;
        signOutLocally(request);
        runPendingTasks();
    }

    /**
     * Shared entry for both sign-out kinds; a destroyed manager still answers the caller.
     */
    private void postRequest(SignOutCallbackRequest request) {
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            notifySignOutResult(request.callbackExecutor, request.signOutCallback,
                    new ServiceError(ErrorCode.SIGN_OUT_FAILED, "Already destroyed"));
            return;
        }
        mHandler.post(request);
    }

    @AnyThread
    /* package */ void signOutSimply(Executor callbackExecutor,
                                     @NonNull SignOutListener signOutCallback) {
        if (callbackExecutor == null) {
            callbackExecutor = directExecutor;
        }
        // Unlike signOut, this only ends the session on the device and never deletes the Firebase
        // user.
        postRequest(new SignOutSimplyRequest(callbackExecutor, signOutCallback));
    }

    /* package */ void destroy() {
        // The flag is set first, so tasks that are already running or completing bail out. Parked
        // and queued requests are then dropped and get no callback.
        mIsDestroyed = true;
        if (firebaseAuth != null) {
            firebaseAuth.removeAuthStateListener(this);
        }
        pendingTasks.clear();
        // A null token removes every pending callback and message on this Handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @MainThread
    @Override
    public void onAuthStateChanged(FirebaseAuth auth) {
        // The cached user is refreshed even when the manager is destroyed; only the state dispatch
        // is skipped.
        currentUser = auth.getCurrentUser();
        // A local copy used only in the log; it shadows the uid field.
        String uid = currentUser != null ? currentUser.getUid(): null;
        Logger.d(LOG_TAG, "onAuthStateChanged: InternalState=" + internalState +
                " uid=" + uid);
        if (mIsDestroyed) {
            Logger.w(LOG_TAG, "Already destroyed");
            return;
        }
        internalState.onAuthStateChanged(this);
    }
}
