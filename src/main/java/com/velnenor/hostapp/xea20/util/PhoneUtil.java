package com.velnenor.hostapp.xea20.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This class provides utility functions for telephony.
 */

public final class PhoneUtil {
    private static final Class<PhoneUtil> LOG_TAG = PhoneUtil.class;

    /** Mobile country code having no SIM. */
    private static final String MOBILE_COUNTRY_CODE_NO_SIM = "no_sim";
    /** Length of the mobile country code at the start of the SIM operator. */
    private static final int MOBILE_COUNTRY_CODE_LENGTH = 3;
    /** Map between mobile country code and country type */
    private static HashMap<String, MobileCountryType> mMccCountryTypeMap;

    public enum MobileCountryType {
        JAPAN, US, CANADA, UK, AUSTRALIA, UAE, SWEDEN, TAIWAN, RUSSIA, KOREA, GERMANY, CHINA, UNKNOWN,
    }

    private PhoneUtil() {
    }

    /**
     * Create Map between mobile country code and country type
     *
     * @param context A {@link Context} to be used for getting resources.
     * @param mccArrayId resource id for mcc array
     * @param mobileCountryType mobile country type
     */
    private static HashMap<String, MobileCountryType> createMccCountryTypeMap(final Context context, int mccArrayId,
                                                                              MobileCountryType mobileCountryType) {
        // A duplicate id in the array simply maps to the same type again.
        HashMap<String, MobileCountryType> mccCountryTypeMap = new HashMap<>();
        String[] mccId = context.getResources().getStringArray(mccArrayId);
        for (String id : mccId) {
            mccCountryTypeMap.put(id, mobileCountryType);
        }
        return mccCountryTypeMap;
    }

    /**
     * Get map between mobile country code and country type for User Survey
     *
     * @param context A {@link Context} to be used for getting resources.
     */
    private static HashMap<String, MobileCountryType> getMccCountryTypeMapForUserSurvey(Context context) {
        if (mMccCountryTypeMap != null) {
            return mMccCountryTypeMap;
        }
        mMccCountryTypeMap = new HashMap<>();
        // Because putAll and put overwrite, if an MCC appears in more than one resource, the type
        // added later wins.
        mMccCountryTypeMap.putAll(createMccCountryTypeMap(context, R.array.mcc_japan, MobileCountryType.JAPAN));
        mMccCountryTypeMap.putAll(createMccCountryTypeMap(context, R.array.mcc_us, MobileCountryType.US));
        // Some countries come from a single string resource instead of an array.
        mMccCountryTypeMap.put(context.getResources().getString(R.string.mobile_country_code_canada),
                MobileCountryType.CANADA);
        mMccCountryTypeMap.putAll(createMccCountryTypeMap(context, R.array.mcc_uk, MobileCountryType.UK));
        mMccCountryTypeMap.put(context.getResources().getString(R.string.mobile_country_code_australia),
                MobileCountryType.AUSTRALIA);
        mMccCountryTypeMap.putAll(createMccCountryTypeMap(context, R.array.mcc_uae, MobileCountryType.UAE));
        mMccCountryTypeMap.put(context.getResources().getString(R.string.mobile_country_code_sweden),
                MobileCountryType.SWEDEN);
        mMccCountryTypeMap.put(context.getResources().getString(R.string.mobile_country_code_taiwan),
                MobileCountryType.TAIWAN);
        mMccCountryTypeMap.put(context.getResources().getString(R.string.mobile_country_code_russia),
                MobileCountryType.RUSSIA);
        mMccCountryTypeMap.putAll(createMccCountryTypeMap(context, R.array.mcc_korea, MobileCountryType.KOREA));
        mMccCountryTypeMap.put(context.getResources().getString(R.string.mobile_country_code_germany),
                MobileCountryType.GERMANY);
        mMccCountryTypeMap.putAll(createMccCountryTypeMap(context, R.array.mcc_china, MobileCountryType.CHINA));
        return mMccCountryTypeMap;
    }

    /**
     * Gets mobile country code
     *
     * @param context A {@link Context} to be used for getting telephony.
     * @return A Mobile country code. If this device has no SIM, return "no_sim".
     */
    private static String getMobileCountryCode(final Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getSimOperator();
        String mobileCountryCode = MOBILE_COUNTRY_CODE_NO_SIM;
        if (!TextUtils.isEmpty(simOperator)) {
            // The first three characters of the operator are the MCC, for example "44010" gives
            // "440". An operator string shorter than three characters would throw here.
            mobileCountryCode = simOperator.substring(0, MOBILE_COUNTRY_CODE_LENGTH);
            HostAppLog.d(LOG_TAG, "MobileCountryCode is " + mobileCountryCode);
        }
        return mobileCountryCode;
    }

    /**
     * Check country type for User Survey
     *
     * @param context A {@link Context} to be used for making mobile country code.
     * @return MobileCountryType.UNKNOWN if mobile country code is unknown country, otherwise matched mobile country type.
     */
    public static MobileCountryType getMobileCountryTypeForUserSurvey(final Context context) {
        HashMap<String, MobileCountryType> mccCountryTypeMap = getMccCountryTypeMapForUserSurvey(context);
        String mobileCountryCode = getMobileCountryCode(context);
        MobileCountryType mobileCountryType = mccCountryTypeMap.get(mobileCountryCode);
        // Unmapped codes, including "no_sim", map to UNKNOWN.
        return mobileCountryType != null ? mobileCountryType : MobileCountryType.UNKNOWN;
    }

    public static boolean isAnytimeTalkSupportedCountry(final Context context) {
        String currentMcc = getMobileCountryCode(context);
        List<String> notSupportMccList = Arrays.asList(context.getResources()
                .getStringArray(R.array.anytime_talk_not_supported_mcc));
        // A device with no SIM counts as supported; the no_sim test is only reached when "no_sim"
        // itself is in the list.
        return !notSupportMccList.contains(currentMcc) || currentMcc.equals(MOBILE_COUNTRY_CODE_NO_SIM);
    }
}
