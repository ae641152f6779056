package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stands in for Firebase Auth's {@code FirebaseUser}: a user of the in-process account registry
 * kept by {@link FirebaseAuth}.
 */
public class FirebaseUser {

    private final FirebaseAuth mAuth;

    private final String mUid;

    private final String mGoogleIdToken;

    FirebaseUser(FirebaseAuth auth, String uid, String googleIdToken) {
        mAuth = auth;
        mUid = uid;
        mGoogleIdToken = googleIdToken;
    }

    String getGoogleIdToken() {
        return mGoogleIdToken;
    }

    /**
     * Returns the user's ID.
     *
     * @return the uid
     */
    public String getUid() {
        return mUid;
    }

    /**
     * Proves again that the user holds the credential. A credential of another account fails
     * with ERROR_USER_MISMATCH.
     *
     * @param credential the credential
     * @return the completed task
     */
    public Task<Void> reauthenticate(AuthCredential credential) {
        Task<Void> task = new Task<>();
        if (!mAuth.isRegistered(this)) {
            task.setException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        } else if (!mUid.equals(mAuth.findUid(credential))) {
            task.setException(new FirebaseAuthException("ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user."));
        } else {
            task.setResult(null);
        }
        return task;
    }

    /**
     * Issues a fresh ID token for the user.
     *
     * @param forceRefresh ignored: every call issues a token
     * @return the completed task
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        Task<GetTokenResult> task = new Task<>();
        if (!mAuth.isRegistered(this)) {
            task.setException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        } else {
            task.setResult(new GetTokenResult(mUid + "." + UUID.randomUUID()));
        }
        return task;
    }

    /**
     * Deletes the user's account and signs it out.
     *
     * @return the completed task
     */
    public Task<Void> delete() {
        Task<Void> task = new Task<>();
        mAuth.deleteUser(this);
        task.setResult(null);
        return task;
    }
}
