package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Util methods regarding the mobile country code of the phone.
 */
public final class PhoneUtil {

    private static final Class<?> LOG_TAG = PhoneUtil.class;
    private static final String MOBILE_COUNTRY_CODE_NO_SIM = "no_sim";
    private static final int MOBILE_COUNTRY_CODE_LENGTH = 3;

    private PhoneUtil() {
    }

    /**
     * Returns the first three characters of the SIM operator string, or the no-SIM marker when the
     * operator string is null or empty.
     */
    private static String getMobileCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mcc;
        String operator = tm.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            mcc = MOBILE_COUNTRY_CODE_NO_SIM;
        } else {
            // Assumes the operator string has at least three characters; a shorter one makes
            // substring throw.
            mcc = operator.substring(0, MOBILE_COUNTRY_CODE_LENGTH);
            HostAppLog.d(LOG_TAG, "MobileCountryCode is " + mcc);
        }
        return mcc;
    }

    /**
     * Checks whether the SIM's mobile country code is a Japanese one.
     * Without a SIM, the system locale is compared with Japan instead.
     * @param context Context
     * @return true if it's Japan
     */
    public static boolean isMobileCountryCodeJapan(Context context) {
        String mcc = getMobileCountryCode(context);
        String[] japan_arr = context.getResources().getStringArray(R.array.mcc_japan);

        // Without a SIM the marker never matches the resource array, so the system locale has to
        // decide instead.
        if (mcc.equals(MOBILE_COUNTRY_CODE_NO_SIM)) {
            // Only an exact Japanese locale (language ja, country JP) counts; a bare "ja" locale
            // gives false.
            return Resources.getSystem().getConfiguration().locale.equals(Locale.JAPAN);
        } else {
            return Arrays.asList(japan_arr).contains(mcc);
        }
    }
}
