/*
 * Static wrapper over FirebaseAnalytics: init, called from the Xea20AnalyticsController
 * constructor, fetches the shared instance and enables collection, and both sendEvent forms log
 * through it. sendEvent needs init to have run first, since before that the field is null.
 */
package com.velnenor.hostapp.xea20.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsController {

    private static FirebaseAnalytics mFirebaseAnalytics;

    public static final String EVENT_CLOVA_START_WITH_VOICE_COMMAND = "clova_start_with_voice_command";
    public static final String EVENT_CLOVA_START_WITH_TAP = "clova_start_with_tap";
    public static final String EVENT_VOICE_COMMAND_START = "voice_command_start";
    public static final String EVENT_ANYTIME_TALK_START_MY_TALK = "anytime_talk_start_my_tark";

    public static void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public static void sendEvent(String name) {
        // A null bundle logs the event with no parameters.
        mFirebaseAnalytics.logEvent(name, null);
    }

    public static void sendEvent(String name, Bundle bundle) {
        mFirebaseAnalytics.logEvent(name, bundle);
    }
}
