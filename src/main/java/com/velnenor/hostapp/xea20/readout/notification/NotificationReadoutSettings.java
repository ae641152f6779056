package com.velnenor.hostapp.xea20.readout.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea20.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stores the settings for application white lists and configuration.
 *
 * List can be updated with {@link #getApplications(Context)} and
 * corresponding {@link AppItem}.
 * A new application is identified with {@link AppItem#mType} ==
 * {@link AppItem.Type#OTHER} and {@link #getApplicationWhitelist} can be
 * populated with the new entry.
 *
 * Note that {@link #getAllowedApp(Context, String)} must be used to identify
 * configured applications to filter out application versions that cannot be
 * read out by this application.
 */
public class NotificationReadoutSettings {
    /**
     * Insertion order is kept, so iterating this map visits packages in the order they are put
     * here. Every entry is built with a minimum version of 0, so the version check accepts any
     * installed version until a higher minimum is given.
     */
    private static final Map<String, AppItem> CONFIGURATION = new LinkedHashMap<>();
    static {
        CONFIGURATION.put("com.android.mms", new AppItem("com.android.mms", AppItem.Type.COMM));
        CONFIGURATION.put("com.android.messaging", new AppItem("com.android.messaging", AppItem.Type.COMM));
        CONFIGURATION.put("com.google.android.apps.messaging", new AppItem("com.google.android.apps.messaging", AppItem.Type.COMM));
        CONFIGURATION.put("com.sonyericsson.conversations", new AppItem("com.sonyericsson.conversations", AppItem.Type.COMM));
        CONFIGURATION.put("com.google.android.talk", new AppItem("com.google.android.talk", AppItem.Type.COMM));
        CONFIGURATION.put("jp.naver.line.android", new AppItem("jp.naver.line.android", AppItem.Type.COMM));
        CONFIGURATION.put("com.facebook.orca", new AppItem("com.facebook.orca", AppItem.Type.COMM));
        CONFIGURATION.put("com.whatsapp", new AppItem("com.whatsapp", AppItem.Type.COMM));
        CONFIGURATION.put("com.android.calendar", new AppItem("com.android.calendar", AppItem.Type.SCHEDULE));
        CONFIGURATION.put("com.google.android.calendar", new AppItem("com.google.android.calendar", AppItem.Type.SCHEDULE));
        CONFIGURATION.put("com.velnenor.calendar", new AppItem("com.velnenor.calendar", AppItem.Type.SCHEDULE));
        CONFIGURATION.put("com.twitter.android", new AppItem("com.twitter.android", AppItem.Type.COMM));
        CONFIGURATION.put("com.google.android.gm", new AppItem("com.google.android.gm", AppItem.Type.EMAIL));
        CONFIGURATION.put("com.android.email", new AppItem("com.android.email", AppItem.Type.EMAIL));
        CONFIGURATION.put("com.velnenor.email", new AppItem("com.velnenor.email", AppItem.Type.EMAIL));
        CONFIGURATION.put("com.draratro.nfx.app.sfrc", new AppItem("com.draratro.nfx.app.sfrc", AppItem.Type.OTHER));
    }

    /**
     * Readout starts disabled until load() reads the stored preference or
     * setNotificationReadoutEnabled() is called.
     */
    private static final AtomicBoolean IS_ENABLED = new AtomicBoolean(false);
    /**
     * Concurrent sets let the whitelist be read and edited from several threads without callers
     * holding the class lock.
     */
    private static final Set<String> WHITE_LIST = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Used only as the default whitelist when no list has been stored yet. Its entries need not
     * appear in CONFIGURATION; such packages are treated as OTHER with no version limit.
     */
    private static final Set<String> PRESET_LIST = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    static {
        PRESET_LIST.add("com.sonyericsson.conversations");
        PRESET_LIST.add("com.velnenor.calendar");
        PRESET_LIST.add("com.iflytek.cmcc");
        PRESET_LIST.add("com.tencent.mm");
    }
    /**
     * Guarded by the class lock through the synchronized load(); it makes later load() calls
     * no-ops.
     */
    private static boolean sInitialized;

    private NotificationReadoutSettings() {
    }

    /**
     * Returns a copy of the {@link AppItem} for an application, but only if it
     * can be approved to be configured.
     * Versions of configured applications that are too old for this
     * application to communicate with will be rejected.
     *
     * @param context the context.
     * @param packageName the package name for the application.
     * @return An AppItem if approved, or null if not.
     */
    public static AppItem getAllowedApp(Context context, String packageName){
        // A package must be whitelisted before anything else is checked, so a null or unlisted
        // name returns null without querying the package manager.
        if (null == packageName || !WHITE_LIST.contains(packageName)) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        AppItem appItem = null;
        // Only configured packages are checked for install state, enabled state and minimum
        // version. Other whitelisted packages are returned as an OTHER item even if they are not
        // installed.
        if (CONFIGURATION.containsKey(packageName)) {
            PackageInfo packageInfo = getPackageInfo(packageManager, packageName);
            if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                // Returns a fresh copy, so callers may change the returned item without touching
                // CONFIGURATION.
                AppItem item = getAppItem(packageInfo.packageName);
                if (packageInfo.versionCode >= item.mMinVersion) {
                    appItem = item;
                }
            }
        } else {
            appItem = getAppItem(packageName);
        }
        return appItem;
    }

    /**
     * Always builds a new AppItem: a copy of the configured entry when one exists, otherwise an
     * OTHER item with minimum version 0. Returns null only for a null name.
     */
    private static AppItem getAppItem(String packageName) {
        AppItem appItem = null;
        if (null != packageName) {
            if (CONFIGURATION.containsKey(packageName)) {
                appItem = new AppItem(CONFIGURATION.get(packageName));
            } else {
                appItem = new AppItem(packageName);
            }
        }
        return appItem;
    }

    /**
     * Returns the Set of applications that are allowed for voice notification readout.
     * @return A concurrent Set of the application package names.
     */
    public static Set<String> getApplicationWhitelist(){
        return WHITE_LIST;
    }

    /**
     * Gets the {@link AppItem} for the applications that exist on the device are possible to
     * configure and store in the white list. Known applications with incompatible versions will
     * not be included.
     *
     * @param context the context.
     * @return the Map of applications that meet the conditions.
     */
    public static Map<String, AppItem> getApplications(Context context) {
        // Keyed by package name. The two loops never write the same key, because the first loop
        // skips configured packages.
        Map<String, AppItem> appItems = new HashMap<>();
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> activities = getMainActivities(packageManager);
        for(ResolveInfo ri : activities){
            // Configured packages are left to the second loop so that their version limit is
            // applied and they are included even without a launcher activity.
            if (ri.activityInfo.applicationInfo.enabled && !CONFIGURATION.containsKey(ri.activityInfo.packageName)) {
                AppItem appItem = getAppItem(ri.activityInfo.packageName);
                appItem.mLabel = ri.activityInfo.applicationInfo.loadLabel(packageManager).toString();
                appItems.put(appItem.mPackageName, appItem);
            }
        }

        // A configured package is listed only if it is installed, enabled and at least its minimum
        // version. For example, with mMinVersion 100, versionCode 99 is skipped and 100 is kept.
        for (String pkg : CONFIGURATION.keySet()) {
            PackageInfo packageInfo = getPackageInfo(packageManager, pkg);
            if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                AppItem appItem = getAppItem(packageInfo.packageName);
                if (packageInfo.versionCode < appItem.mMinVersion) {
                    continue;
                }
                appItem.mLabel = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                appItems.put(appItem.mPackageName, appItem);
            }
        }
        return appItems;
    }

    /**
     * Launcher activities stand in for user-visible apps. A package with several launcher
     * activities is put into the map once per activity, and the last one wins.
     */
    private static List<ResolveInfo> getMainActivities(PackageManager packageManager) {
        Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
        intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(intentToResolve, 0);
    }

    /**
     * Returns null for a package that is not installed instead of throwing, and callers test for
     * null.
     */
    private static PackageInfo getPackageInfo(PackageManager packageManager, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do
        }
        return packageInfo;
    }

    /**
     * Returns whether the notification readout is enabled.
     *
     * @return true if notification readout is enabled, false otherwise.
     */
    public static boolean isNotificationReadoutEnabled() {
        return IS_ENABLED.get();
    }

    /**
     * Loads the stored settings for notification readout.
     *
     * @param context the context.
     */
    public static synchronized void load(Context context) {
        // Only the first call reads storage. Later calls keep the in-memory state even if the
        // stored preferences change.
        if(!sInitialized){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            IS_ENABLED.set(sp.getBoolean(context.getString(R.string.pref_key_voice_notification_enabled),false));
            // When no list is stored, PRESET_LIST is used as the default. addAll copies its
            // entries, so later whitelist edits do not change PRESET_LIST.
            WHITE_LIST.addAll(sp.getStringSet(context.getString(R.string.pref_key_voice_notification_list),PRESET_LIST));
            sInitialized =  true;
        }
    }

    /**
     * Stores the settings for notification readout.
     *
     * @param context the context.
     */
    public static synchronized void save(Context context) {
        // Writes the enabled flag and the current whitelist contents together. apply() commits
        // asynchronously, so the values may not be on disk yet when this method returns.
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp.putBoolean(context.getString(R.string.pref_key_voice_notification_enabled), IS_ENABLED.get());
        sp.putStringSet(context.getString(R.string.pref_key_voice_notification_list), WHITE_LIST);
        sp.apply();
    }

    /**
     * Sets the notification readout enabled/disabled.
     *
     * @param enable true to enable, false to disable.
     */
    public static void setNotificationReadoutEnabled(boolean enable) {
        // Changes only the in-memory flag; save() must be called to persist it.
        IS_ENABLED.set(enable);
    }

    /**
     * Configuration item for notification readout application information.
     */
    public static class AppItem {
        /**
         * Type item for the notification readout application.
         */
        public enum Type {
            /**
             * Communication type.
             */
            COMM,
            /**
             * Email type.
             */
            EMAIL,
            /**
             * Schedule type.
             */
            SCHEDULE,
            /**
             * Other type.
             */
            OTHER
        }

        /**
         * Constructor that duplicates the AppItem.
         * @param item The item to duplicate.
         */
        public AppItem(AppItem item){
            // Copies every field, including the label, which the three-argument constructor does
            // not set.
            this(item.mPackageName, item.mType, item.mMinVersion);
            mLabel = item.mLabel;
        }

        /**
         * The constructor for AppItem with default type and minimum version.
         * @param packageName the package name for the application.
         */
        public AppItem(String packageName) {
            // Defaults to OTHER with minimum version 0, which accepts any installed version.
            this(packageName, Type.OTHER, 0);
        }

        /**
         * The constructor for AppItem with default minimum version.
         * @param packageName the package name for the application.
         * @param type {@link Type} for the application.
         */
        public AppItem(String packageName, Type type) {
            this(packageName, type, 0);
        }

        /**
         * The constructor for AppItem.
         * @param packageName the package name for the application.
         * @param type {@link Type} for the application.
         * @param minVersion the minimum version which is applicable to the application.
         */
        public AppItem(String packageName, Type type, int minVersion) {
            mPackageName = packageName;
            mType = type;
            mMinVersion = minVersion;
        }

        /**
         * String representation of AppItem.
         * @return The String representation.
         */
        @Override
        public String toString() {
            // The label is not included.
            return "AppItem{" +
                    "mPackageName='" + mPackageName + '\'' +
                    ", mType=" + mType +
                    ", mMinVersion=" + mMinVersion +
                    '}';
        }
        /**
         * The name of the application.
         */
        public String mLabel;
        /**
         * the package name for the application.
         */
        public String mPackageName;
        /**
         * {@link Type} for the application.
         */
        public Type mType;
        /**
         * The minimum version which is applicable to the application.
         */
        public int mMinVersion;
    }
}
