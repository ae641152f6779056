package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Stands in for Firebase's {@code FirebaseDynamicLinks}: builds links and reads the deep link out
 * of a link that opened the app. There is no link service: links are built and read locally.
 */
public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks sInstance = new FirebaseDynamicLinks();

    /**
     * Returns the instance of the default app.
     *
     * @return the instance
     */
    public static FirebaseDynamicLinks getInstance() {
        return sInstance;
    }

    /**
     * Starts a link.
     *
     * @return a builder
     */
    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * Reads the deep link carried by the link in the intent's data, or the data itself when it
     * is the deep link (an app link).
     *
     * @param intent the intent that opened the app
     * @return a completed task whose result is null when the intent holds no link
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Task<PendingDynamicLinkData> task = new Task<>();
        Uri data = intent != null ? intent.getData() : null;
        String link = data != null && data.isHierarchical()
                ? data.getQueryParameter(DynamicLink.PARAM_LINK) : null;
        // An app link opens the app with the deep link itself.
        Uri deepLink = link != null ? Uri.parse(link) : data;
        task.setResult(deepLink != null ? new PendingDynamicLinkData(deepLink) : null);
        return task;
    }
}
