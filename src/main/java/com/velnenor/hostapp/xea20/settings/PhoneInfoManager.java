/*
 * Reads the phone's product device name from the SystemProperties class through reflection,
 * compares it with a string-array resource whitelist, and stores whether it matched as a boolean
 * in the default shared preferences. setPhoneProductInfo writes that flag, and
 * isOverrideMicGainNeeded only reads it, returning false while the key is absent. Each reflection
 * step logs and returns null on failure, and any null along the way makes the device count as not
 * whitelisted.
 */
package com.velnenor.hostapp.xea20.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneInfoManager {

    private static final Class<PhoneInfoManager> LOG_TAG = PhoneInfoManager.class;
    private static final String SYSTEM_PROPERTY_CLASS_NAME = "android.os.SystemProperties";
    private static final String SYSTEM_PROPERTY_GET_METHOD_NAME = "get";
    private static final String PROPERTY_DEVICE_PRODUCT_NAME = "ro.semc.product.device";

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    /**
     * Creates a PhoneInfoManager.
     *
     * @param context The context.
     */
    public PhoneInfoManager(Context context) {
        mContext = context;
        // The same preferences instance serves both the writer, setOverrideMicGainNeeded, and the
        // reader, isOverrideMicGainNeeded.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Looks up the SystemProperties class by reflection.
     *
     * @return Class of SystemProperties, otherwise null.
     */
    private Class<?> getClassForSystemProperty() {
        try {
            // LinkageError also covers a class that is found but fails to link or initialize; the
            // caller treats the null as "no product name".
            return Class.forName(SYSTEM_PROPERTY_CLASS_NAME);
        } catch (LinkageError | ClassNotFoundException e) {
            HostAppLog.e(LOG_TAG, "getClassForSystemProperty", e);
        }
        return null;
    }

    private Method getGetMethod(Class<?> systemPropertyClass) {
        try {
            // Resolves the get overload that takes a single String argument; the
            // NullPointerException catch covers a null class argument.
            return systemPropertyClass.getMethod(SYSTEM_PROPERTY_GET_METHOD_NAME, String.class);
        } catch (NoSuchMethodException | NullPointerException | SecurityException se) {
            HostAppLog.e(LOG_TAG, "getGetMethod", se);
        }
        return null;
    }

    /**
     * The three steps run in order and stop at the first null, so a later step never sees a
     * missing class or method.
     */
    private String getPhoneProductName() {
        String productName;
        final Class<?> systemPropertyClass = getClassForSystemProperty();
        if (systemPropertyClass == null) {
            return null;
        }
        final Method getMethod = getGetMethod(systemPropertyClass);
        if (getMethod == null) {
            return null;
        }
        productName = getProductName(getMethod);
        if (productName == null) {
            return null;
        }
        HostAppLog.d(LOG_TAG, "Phone ProductName:" + productName);
        return productName;
    }

    private String getProductName(Method getMethod) {
        String productName;
        try {
            // The receiver is null because get is invoked as a static method;
            // ExceptionInInitializerError covers static initialization that fails on this first
            // real use of the class.
            productName = (String) getMethod.invoke(null,
                    PROPERTY_DEVICE_PRODUCT_NAME);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | ExceptionInInitializerError | NullPointerException e) {
            HostAppLog.e(LOG_TAG, "getProductName", e);
            return null;
        }
        return productName;
    }

    /**
     * A null product name never matches, so the result is false; an empty whitelist also gives
     * false. For example, a name "b" against {"a", "b"} matches on the second entry and the loop
     * stops there.
     */
    private boolean isOnWhiteList() {
        final String phoneProductName = getPhoneProductName();
        boolean isOnWhiteList = false;

        final Resources res = mContext.getResources();
        final String[] devicesNameWhitelist = res.getStringArray(R.array.cvc_mic_gain_whitelist);

        for (String ignore : devicesNameWhitelist) {
            if (phoneProductName != null && phoneProductName.equals(ignore)) {
                isOnWhiteList = true;
                break;
            }
        }

        return isOnWhiteList;
    }

    private void setOverrideMicGainNeeded(boolean isNeeded) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // apply() updates the in-memory value at once and writes to disk later, so a following
        // isOverrideMicGainNeeded call already sees the new flag.
        editor.putBoolean(mContext.getString(R.string.override_mic_gain_pref_key), isNeeded)
                .apply();
    }

    /**
     * Returns whether to override mic gain.
     *
     * @return True if the mic gain is to be overridden. False, otherwise.
     */
    public boolean isOverrideMicGainNeeded() {
        return mSharedPreferences.getBoolean(
                mContext.getString(R.string.override_mic_gain_pref_key), false);
    }

    /**
     * Checks if the phone belongs to white list. If it does, mic-gain override should be set.
     * Cleared otherwise. Flag is to be set on preference.
     */
    public void setPhoneProductInfo() {
        // Each call re-evaluates the device and overwrites the flag, so an earlier true becomes
        // false when the name no longer matches.
        setOverrideMicGainNeeded(isOnWhiteList());
    }
}
