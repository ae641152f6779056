/*
 * Static helpers for network decisions. One checks whether either side used a 2G mobile network.
 * Others decide whether TURN is needed from the SIM's country code, recognize non-default STUN
 * servers, and inspect TURN URIs.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

public class NetworkUtils {

    private static final String[] TURN_SCHEMES = new String[]{"turn", "turns"};
    private static final String LOG_TAG = "ae";

    private static boolean isSimCheckDisabled() {
        // Always returns false, so isTurnRequired always reaches the country-code check.
        return false;
    }

    /**
     * 使用されたネットワークの中で2G系MobileNetworkがあるかどうか
     * @return 2G系の種別が含まれていればtrue
     */
    public static boolean isAnyMobile2G(NetworkType caller, NetworkType callee) {
        // Both arguments must be non-null, because equals is called on each of them.
        return caller.equals(NetworkType.MOBILE_2G) || callee.equals(NetworkType.MOBILE_2G);
    }

    /**
     * TURN接続が必要な条件かどうかを判定する。
     * SIMのMCCがTURN非対象国リストに含まれる場合はfalseを返す。
     *
     * @param context
     * @return {@code false} TURN接続は必要ないと判断。
     *         {@code true} TURN接続が必要。
     */
    public static boolean isTurnRequired(Context context) {
        String networkOperator = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // An empty SIM operator string, as when there is no SIM, is treated as needing TURN.
        if (networkOperator.isEmpty()) {
            return true;
        }

        if (isSimCheckDisabled()) {
            return true;
        }

        // The SIM operator string begins with the three-digit mobile country code, followed by the
        // network code.
        String mcc = networkOperator.substring(0, 3);
        List<String> excludeCountryCodes =
                Arrays.asList(context.getResources().getStringArray(ResourceIds.ResourceArrays.countries_not_covered_turn_list));
        // True unless the country code appears in the resource list of countries excluded from
        // TURN.
        return (!excludeCountryCodes.contains(mcc));
    }

    public static boolean isNonDefaultStunServer(String stunServer) {
        // True only when the URI text differs exactly from both of the two fixed STUN addresses;
        // any change in port or case counts as non-default.
        return !stunServer.equals("stun:global.stun.twilio.com:3478")
                && !stunServer.equals("stun:stun.l.google.com:19302");
    }

    public static boolean hasTurnScheme(Uri uri) {
        for (String scheme : TURN_SCHEMES) {
            // The comparison is exact and case-sensitive; a URI without a scheme gives null and
            // matches neither entry.
            if (scheme.equals(uri.getScheme())) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasTcpTransport(Uri turnServerUri) {
        // The whole query must be exactly this text; an extra parameter or different case gives
        // false.
        return "transport=tcp".equals(turnServerUri.getQuery());
    }
}
