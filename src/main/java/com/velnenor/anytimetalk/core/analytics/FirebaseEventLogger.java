/*
 * Builds one "connect_info" Firebase Analytics event from an AnalyticsDataConnect and the local
 * and remote AnalyticsDataNetwork objects. logConnectEvent stamps the send time and lets each
 * network object write its fields under an lc_ or rm_ prefix. It then adds the connection timers
 * and candidate details, classifies the outcome with describeResult, and adds a combined network
 * hash. A resource flag read once in the constructor can suppress sending, but only after the
 * Bundle is built.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnenor.anytimetalk.core.Logger;
import com.velnenor.anytimetalk.core.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"unused", "UnusedDeclaration"})
class FirebaseEventLogger implements AnalyticsEventLogger {

    private final static String LOG_TAG = "i";

    private final boolean talkAnalyticsDisabled = false;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private boolean firebaseAnalyticsDisabled = false;

    FirebaseEventLogger(Context context) {
        Logger.d(LOG_TAG, "AnalyticsEventLogger created");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Read once here; the instance keeps this value for its lifetime.
        firebaseAnalyticsDisabled = context.getResources().getBoolean(ResourceIds.ResourceFlags.disable_firebase_analytics);

        Logger.d(LOG_TAG, "mDisableFirebaceAnalytics:" + firebaseAnalyticsDisabled);
    }

    private Bundle addNetworkData(Bundle event, AnalyticsDataNetwork dataNetwork, String side) {
        // A missing side is logged and skipped, so the event simply lacks that side's keys.
        if (dataNetwork == null) {
            Logger.d(LOG_TAG, "No AnalyticsDataNetwork on " + side + "!");
            return event;
        }

        // Only "local_nw" and "remote_nw" map to a prefix; any other side would write unprefixed
        // keys.
        String prefix = "";
        if (side.equals("local_nw")) {
            prefix = "lc_";
        } else if (side.equals("remote_nw")) {
            prefix = "rm_";
        }

        dataNetwork.addToBundle(event, prefix);

        return event;
    }

    private static String describeResult(AnalyticsDataConnect dataConnect) {
        AnalyticsTypes.ConnectResult cr = dataConnect.getConnectResult();
        long talkTime = dataConnect.getTalkTime();
        long stunTime = dataConnect.getStunTime();
        AnalyticsTypes.FailReason fr = dataConnect.getFailReason();
        // A null reason or DISCONNECTED_AND_RECOVER counts as success; FAILED and an unrecovered
        // DISCONNECTED count as failure.
        boolean failed = (fr != null && fr != AnalyticsTypes.FailReason.DISCONNECTED_AND_RECOVER);

        // Branches are tried in order. CONNECTED with DISCONNECTED and talk time 5000 gives
        // "connected and disc by remote or nw". NOT_CONNECT with FAILED, stun 300 and talk 0 gives
        // "p2p cannot be established".
        if (cr == AnalyticsTypes.ConnectResult.CONNECTED && !failed) {
            if (talkTime > 0) {
                return "connected and disc by local";
            } else {
                return "connected";
            }
        } else if (cr == AnalyticsTypes.ConnectResult.CONNECTED && talkTime > 0) {
            return "connected and disc by remote or nw";
        } else if (failed && stunTime > 0 && talkTime == 0) {
            return "p2p cannot be established";
        } else if (stunTime == 0) {
            return "no network";
        } else {
            return "fail by other reason";
        }
    }

    private static String networkHash(AnalyticsDataNetwork local, AnalyticsDataNetwork remote) {
        // local must be non-null here, unlike in addNetworkData. Local 1 and remote 2 give 31*1+2
        // = 33, written "21"; without a remote the local hash is used alone, and negative values
        // print as eight hex digits.
        int hash = local.computeHash("local");
        if (remote != null) {
            hash = 31 * hash + remote.computeHash("remote");
        }

        return Integer.toHexString(hash);
    }

    @Override
    public void logConnectEvent(AnalyticsDataConnect dataConnect, AnalyticsDataNetwork localNetworkData, AnalyticsDataNetwork remoteNetworkData) {
        // A new formatter on each call; the Z pattern appends the numeric zone offset.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.getDefault());

        String sent_at = originalFormat.format(new Date(System.currentTimeMillis()));

        Bundle event = new Bundle();
        event.putString("sent_at", sent_at);

        addNetworkData(event, localNetworkData, "local_nw");
        addNetworkData(event, remoteNetworkData, "remote_nw");

        // Times are whatever the timers report; DataConnectStub gives 0 for each.
        event.putLong("p2p_time", dataConnect.getP2pTime());
        event.putLong("stun_time", dataConnect.getStunTime());
        event.putLong("room_in_time", dataConnect.getRoomInTime());
        event.putLong("talk_time", dataConnect.getTalkTime());
        event.putString("local_candidate", dataConnect.getLocalCandidateType());
        event.putString("remote_candidate", dataConnect.getRemoteCandidateType());
        event.putString("transport_type", dataConnect.getTransportType());
        event.putString("connect_result", describeResult(dataConnect));
        event.putString("rtt", dataConnect.getRtt());

        event.putString("nw_hash", networkHash(localNetworkData, remoteNetworkData));

        // Checked only after the Bundle is complete, so every getter and addToBundle still run
        // when sending is disabled.
        if (firebaseAnalyticsDisabled) {
            return;
        }

        mFirebaseAnalytics.logEvent("connect_info", event);
    }
}
