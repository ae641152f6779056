/*
 * Builds the app lists for the voice notification settings from installed packages, resource
 * arrays of SMS and recommended packages, and the user's saved notification app map. The
 * constructor reads all of these once, including the launcher activity query, so the lists reflect
 * the device at construction time. getVoiceNotificationAppList gives one sub-list per category,
 * filled by getSectionRowDataList with createAppRowData or by getOtherSectionRowDataList.
 * getOtherAppList covers every launcher app outside both package arrays. Those two public lists
 * pass through sortAndDedupe, and a row is selected when its package has a non-null value in the
 * saved map.
 */
package jp.co.draratro.agent.kizi.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.fragments.setting.AppInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the application lists for the voice notification settings.
 */
public class NotificationAppListBuilder {
    /** The m context. */
    private final Context mContext;
    
    /** The launcher activities. */
    private final List<ResolveInfo> launcherActivities;

    /** The recommend categories. */
    private final String[] recommendCategories;

    /** The sms apps. */
    private final String[] smsApps;
    
    /** The not sms recommend apps. */
    private final String[] notSmsRecommendApps;

    /** The notification apps. */
    private final Map<String, String> notificationApps;
    
    /** The logger. */
    private final Logger mLogger = LoggerFactory.getLogger(NotificationAppListBuilder.class);

    /** The min versions. */
    private final HashMap<String, Integer> minVersions = new HashMap<String, Integer>();

    /** Default SMS package. */
    private final String defaultSmsPackage;

    /**
     * Instantiates a new notification app list builder.
     *
     * @param context         the context
     * @param userSettingModel the user setting model
     */
    public NotificationAppListBuilder(final Context context,
            final UserSettingModel userSettingModel) {
        mContext = context;
        // Read once; getSectionRowDataList keeps only the SMS package equal to this value, so a
        // change of default SMS app after construction is not picked up.
        defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
        recommendCategories = mContext.getResources()
                .getStringArray(
                        AppResource.ArrayRes.sagent_notification_recommend_app_category);
        smsApps = mContext.getResources().getStringArray(AppResource.ArrayRes.sagent_notification_sms_app);
        notSmsRecommendApps = mContext.getResources()
                .getStringArray(AppResource.ArrayRes.sagent_notification_notsms_recommend_app);
        // Keys are package names, and only a non-null value for a package marks its row as
        // selected in the row builders below.
        notificationApps = userSettingModel.getNotificationAppList();
        launcherActivities = queryLauncherActivities();
        for (String str : mContext.getResources().getStringArray(
                AppResource.ArrayRes.sagent_notification_notsms_recommend_app_and_target_version)) {
            // Each entry is "package,version": the limit of 2 leaves everything after the first
            // comma in the version part, an entry without a comma is skipped, and a non-numeric
            // version makes parseInt throw NumberFormatException out of the constructor.
            String[] parts = str.split(",", 2);
            if(parts.length >= 2) {
                minVersions.put(parts[0], Integer.parseInt(parts[1]));
            }
        }
    }

    /**
     * Sort and dedupe.
     *
     * @param dataList the data list
     * @return the list
     */
    private List<AppInfo> sortAndDedupe(final List<AppInfo> dataList) {
        // Orders rows by app name ignoring case, with null names before all named rows, so rows
        // whose label lookup failed come first.
        Comparator<AppInfo> comparator = new Comparator<AppInfo>() {
            public int compareRows(final AppInfo data1,
                    final AppInfo data2) {
                if ((data1.getAppName() == null) && (data2.getAppName() == null)) {
                    return 0;

                }
                if (data1.getAppName() == null) {
                    return -1;
                }
                if (data2.getAppName() == null) {
                    return 1;
                }

                String sort1 = data1.getAppName();
                String sort2 = data2.getAppName();

                return sort1.compareToIgnoreCase(sort2);
            }

            @Override
            public int compare(
                    final AppInfo object1, final AppInfo object2) {
                return compareRows(object1, object2);
            }
        };

        if (dataList != null) {
            Collections.sort(dataList, comparator);
            String preVal = null;
            String nowVal = null;
            List<AppInfo> deleteList = new ArrayList<AppInfo>();

            // Only neighbouring rows are compared, so a repeated package is dropped when its rows
            // end up adjacent after the name sort, as two rows of one package with the same label
            // and no equally named row between them do.
            for (int i = 0; i < dataList.size(); i++) {
                nowVal = dataList.get(i).getAppPackage();

                if ((i > 0) && preVal.equals(nowVal)) {
                    deleteList.add(dataList.get(i));
                }
                preVal = dataList.get(i).getAppPackage();
            }

            // Deletions run after the scan so that removing rows does not shift the indices the
            // loop walks.
            for (AppInfo data : deleteList) {
                mLogger.debug("duplication Package = {}", data.getAppPackage());
                // List.remove(Object) removes the first element equal to the given row, so this
                // depends on how AppInfo defines equals.
                dataList.remove(data);
            }
        }

        return dataList;
    }

    /**
     * Query launcher for the others.
     * @return the list of ResolveInfo
     */
    private List<ResolveInfo> queryLauncherActivities() {
        mLogger.debug("getOtherAllAppList is called.");
        if (mContext != null) {
            PackageManager manager = mContext.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Launcher-only query, so a package without a launcher activity never appears in
            // getOtherAppList or the other section.
            return manager.queryIntentActivities(mainIntent, 0);
        }
        return null;
    }

    /**
     * Get App label.
     * @param packageName the package name
     * @return the label, or null if the package is not found
     */
    private String getAppLabel(String packageName) {
        if (mContext == null) {
            return null;
        }
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // The label comes from the application rather than the activity, so every launcher
            // entry of one package gets the same name; a missing package gives null, which sorts
            // that row first.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return appInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.debug("Package not found " + packageName, e);
        }
        return null;
    }

    /**
     * Check exclude SMS and other app
     * @param packageName the package name
     * @return true if the package is neither an SMS app nor a recommended app
     */
    private boolean isNotExcluded(String packageName) {
        // A package is excluded when it appears in either the SMS array or the recommended non-SMS
        // array, the two arrays that getSectionRowDataList builds its rows from.
        if (smsApps != null) {
            for (String smsPkg : smsApps) {
                if (smsPkg.equals(packageName)) {
                    return false;
                }
            }
        }
        if (notSmsRecommendApps != null) {
            for (String excludePkg : notSmsRecommendApps) {
                if (excludePkg.equals(packageName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gets the other app list.
     * @return the other app list
     */
    public List<AppInfo> getOtherAppList() {
        mLogger.debug("getOtherAppList is called.");
        List<AppInfo> otherAppList = new ArrayList<AppInfo>();
        if (launcherActivities != null) {
            for (ResolveInfo info : launcherActivities) {
                // Uses the package of the owning application, so several launcher activities of
                // one app give repeated rows for sortAndDedupe to collapse.
                String packageName = info.activityInfo.applicationInfo.packageName;
                mLogger.debug("mOtherAllInstalledAppList name={}", packageName);
                if(isNotExcluded(packageName)) {
                    AppInfo data = new AppInfo();
                    data.setAppPackage(packageName);
                    data.setAppName(getAppLabel(packageName));
                    if (notificationApps != null) {
                        // If the saved map is null the selected flag keeps whatever default
                        // AppInfo has.
                        boolean containsPackage = notificationApps.get(packageName) != null;
                        data.setSelected(containsPackage);
                    }
                    otherAppList.add(data);
                }
            }
        }
        return sortAndDedupe(otherAppList);
    }

    /**
     * Gets the Voice Notification App List.
     *
     * @return the voice notification app list
     */
    public List<List<AppInfo>> getVoiceNotificationAppList() {
        mLogger.debug("getVoiceNotificationAppList is called.");

        List<List<AppInfo>> result = new ArrayList<List<AppInfo>>();

        // One sub-list per category in resource order, so the outer list index lines up with the
        // category array.
        if (recommendCategories != null) {
            for (String item : recommendCategories) {
                List<AppInfo> rowDataList = new ArrayList<AppInfo>();
                // Categories are matched against localized strings; a category equal to neither
                // string keeps its empty list.
                if (item.equals(mContext.getResources().getString(AppResource.StringRes.sagent_appnotification_sub_app))) {
                    rowDataList = getSectionRowDataList();
                } else if (item.equals(mContext.getResources().getString(AppResource.StringRes.sagent_appnotification_sub_otherapp))) {
                    rowDataList = getOtherSectionRowDataList();
                }

                // sorting
                rowDataList = sortAndDedupe(rowDataList);

                mLogger.debug("dataList.size = {}", rowDataList.size());
                result.add(rowDataList);
            }
        }

        return result;
    }

    /**
     * Gets the application SectionRowDataList.
     *
     * @return the section row data list
     */
    public List<AppInfo> getSectionRowDataList() {
        mLogger.debug("getSectionRowDataList is called.");
        List<AppInfo> sectionRowDataList = new ArrayList<AppInfo>();
        if (smsApps != null) {
            for (String smsApp : smsApps) {
                AppInfo data = createAppRowData(smsApp);
                // Of the SMS packages only the installed one equal to the device default is added,
                // e.g. array {A, B} with default B yields just B; every installed recommended
                // package meeting its minimum version follows.
                if (data != null && smsApp.equals(defaultSmsPackage)) {
                    sectionRowDataList.add(data);
                }
            }
        }
        if (notSmsRecommendApps != null) {
            for(String str : notSmsRecommendApps) {
                AppInfo data2 = createAppRowData(str);
                if(data2 != null) {
                    sectionRowDataList.add(data2);
                }
            }
        }
        return sectionRowDataList;
    }

    /**
     * Gets the application OtherSectionRowDataList.
     *
     * @return the other section row data list2
     */
    public List<AppInfo> getOtherSectionRowDataList() {
        mLogger.debug("getOtherSectionRowDataList() is called.");
        List<AppInfo> otherAppList = new ArrayList<AppInfo>();
        // Returns null rather than an empty list when either the launcher query or the saved map
        // is missing.
        if (launcherActivities == null || notificationApps == null) {
            return null;
        } else {
            for (ResolveInfo info : launcherActivities) {
                String packageName = info.activityInfo.applicationInfo.packageName;
                if(isNotExcluded(packageName)) {
                    // Only apps already present in the saved map are listed, so the selected flag
                    // set below is always true here.
                    boolean containsPackage = notificationApps.get(packageName) != null;
                    if (containsPackage) {
                        AppInfo data = new AppInfo();
                        data.setAppPackage(packageName);
                        data.setAppName(getAppLabel(packageName));
                        data.setSelected(notificationApps.get(packageName) != null);
                        otherAppList.add(data);
                    }
                }
            }
        }
        return otherAppList;
    }

    /**
     * Creates the application row data.
     * 
     * @param packageName
     *            the package name
     * @return the data, or null if the package is missing or older than the target version
     */
    public AppInfo createAppRowData(final String packageName) {
        AppInfo data = new AppInfo();
        // With no context the returned row is a blank AppInfo rather than null.
        if (mContext != null) {
            final PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = packageManager.getApplicationInfo(packageName, 0);
                PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
                Integer minVersion = minVersions.get(packageName);
                // A positive minimum from the constructor's table rejects older installs: minimum
                // 120 with versionCode 100 returns null, while a package with no entry or a zero
                // minimum is accepted.
                if(minVersion != null && minVersion > 0 && pInfo.versionCode < minVersion) {
                   return null;
                }
                String appLabel = appInfo.loadLabel(packageManager)
                        .toString();
                data.setAppPackage(packageName);
                data.setAppName(appLabel);
                if (notificationApps != null) {
                    boolean containsPackage = notificationApps.get(packageName) != null;
                    data.setSelected(containsPackage);
                }
            } catch (final PackageManager.NameNotFoundException e) {
                // An uninstalled package yields null, and getSectionRowDataList skips null rows.
                data = null;
            }
        }
        return data;
    }
}
