/*
 * Process-wide singleton that keeps, for each app package, the magic words that launch it. The
 * list is stored in the default SharedPreferences under "prefkey_magicwords" and pushed to the
 * SettingController as a JSON array; loadMagicwordList rebuilds mList from preferences, and
 * pruneMagicwords, isMagicwordTaken and excludePackage work on that list.
 * refreshLaunchablePackages builds the launcher app list under launchLock, which
 * getLaunchablePackages and excludePackage read. init must run first because it sets the context
 * and package manager.
 */
package jp.co.draratro.agent.kizi.misc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.kizi.model.setting.MagicwordItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagicwordSettings {

    private final Logger mLogger = LoggerFactory.getLogger(AreaPreferences.class);
    private Context mContext;
    private PackageManager packageManager;
    private List<MagicwordItem> mList;
    /**
     * Null until refreshLaunchablePackages completes; guarded by launchLock.
     */
    private List<String> launchablePackages = null;
    private Object launchLock = new Object();

    private SettingController clientSettings;

    private static MagicwordSettings instance = new MagicwordSettings();

    private MagicwordSettings() {

    }

    public static MagicwordSettings getInstance() {
        return instance;
    }

    public void init(Context context,  SettingController clientSettings) {
        mContext = context;
        packageManager = mContext.getPackageManager();

        if (null != clientSettings) {
            this.clientSettings = clientSettings;
        } else {
            mLogger.error("ClientSettingController is null");
            this.clientSettings = null;
        }
    }

    /**
     * Unlike loading, saving does not replace mList; the list passed in is what gets stored and
     * sent.
     */
    public void saveMagicwordList(List<MagicwordItem> itemList) {
        mLogger.info("saveMagicwordList itemList:" + itemList);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        StringBuilder builder = new StringBuilder();
        for (int ii=0; ii< itemList.size() ; ii++) {
            builder.append(itemList.get(ii).toString());
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefkey_magicwords", builder.toString());
        editor.commit();

        String jsonArray = toJsonArray(itemList);

        // The JSON is built even when no controller is set, but only sent when one is.
        if (null != this.clientSettings) {
            this.clientSettings.setAppLaunchUtterancePackageList(jsonArray);
        }
    }


    /**
     * Reloads from preferences, then walks backwards so removing index ii does not shift entries
     * not yet checked; a package whose label lookup fails is treated as uninstalled. The result is
     * saved even if nothing was removed.
     */
    public List<MagicwordItem> pruneMagicwords() {
        loadMagicwordList();
        for(int ii=mList.size()-1; ii>=0; ii--) {
            String uninstalledApp = getAppLabelForPackage(mList.get(ii).getAppPackage());
            if (uninstalledApp == null) {
                mList.remove(ii);
            }
        }
        saveMagicwordList(mList);
        return mList;
    }

    public List<MagicwordItem> loadMagicwordList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final String default_str = "";
        String ret =  prefs.getString("prefkey_magicwords", default_str);
        mLogger.info("loadMagicwordList ret=" + ret);
        // A new list each time, so lists returned by earlier calls no longer track mList.
        mList = new ArrayList<>();
        if(!ret.isEmpty()) {
            String[] splits = ret.split(";\t");
            for (int ii=0; ii<splits.length; ii++) {
                if (splits[ii].length() > 0) {
                    mList.add(new MagicwordItem(splits[ii]));
                }
            }
        }
        return mList;
    }

    public List<MagicwordItem> copyMagicwordList() {
        // Shallow copy of the last loaded list; the items themselves are shared.
        return new ArrayList<MagicwordItem>(mList);
    }

    public int getMagicwordCount() {
        // Reads preferences again, which also replaces mList.
        return loadMagicwordList().size();
    }

    public void refreshLaunchablePackages() {
        synchronized (launchLock) {
            launchablePackages = null;

            PackageManager packageManager = mContext.getPackageManager();
            // MAIN plus LAUNCHER matches activities that appear in the home-screen launcher.
            Intent launchActivity = new Intent(Intent.ACTION_MAIN, null);
            launchActivity.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> launcherList = packageManager.queryIntentActivities(launchActivity, 0);
            // Sorted case-insensitively by app label; each comparison looks up both labels through
            // the package manager.
            Collections.sort(launcherList, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    return getAppLabelForPackage(lhs.activityInfo.applicationInfo.packageName).compareToIgnoreCase(
                            getAppLabelForPackage(rhs.activityInfo.applicationInfo.packageName));
                }
            });

            List<String> packageList = new ArrayList<>();
            for (ResolveInfo info : launcherList) {
                String packageName = info.activityInfo.applicationInfo.packageName;
                // A package with several launcher activities appears once, at its first position
                // in sorted order.
                if (!packageList.contains(packageName)) {
                    packageList.add(packageName);
                }
            }

            // Assigned only when complete, and readers take the same lock, so none see a partly
            // built list.
            launchablePackages = packageList;
        }
    }

    // Should be called after calling refreshLaunchablePackages()
    public List<String> getLaunchablePackages() {
        synchronized (launchLock) {
            // Returns a copy so callers may edit it without affecting the shared list.
            return new ArrayList<>(launchablePackages);
        }
    }

    public Drawable getAppIcon(MagicwordItem item) {
        return getAppIconForPackage(item.getAppPackage());
    }

    public String getAppLabel(MagicwordItem item) {
        return getAppLabelForPackage(item.getAppPackage());
    }

    /**
     * Returns null when the package is not installed, which pruneMagicwords relies on.
     */
    public String getAppLabelForPackage(String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.error("Package not found " + packageName, e);
        }
        return null;
    }

    public Drawable getAppIconForPackage(String packageName) {
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.error("Package not found " + packageName, e);
        }
        return null;
    }

    public boolean isMagicwordTaken(String magicword, String currentPackage) {
        // Entries for currentPackage are skipped so an app's own words do not count against it;
        // matching is exact. For example, with "open mail" stored for package A, the call returns
        // false for A and true for B.
        for (int pkgIdx=0; pkgIdx < mList.size(); pkgIdx++) {
            if (!mList.get(pkgIdx).getAppPackage().equals(currentPackage)) {
                for (int wordIdx=0; wordIdx < mList.get(pkgIdx).getMagicwords().size(); wordIdx++) {
                    String storedWord = mList.get(pkgIdx).getMagicwords().get(wordIdx);
                    if (storedWord.equals(magicword)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public List<String> excludePackage(String packageName) {
        mLogger.debug("exceptPackage:"+packageName);
        List<String> apps = getLaunchablePackages();

        // Drops launchable packages already assigned in mList, except packageName itself, walking
        // backwards so removals skip nothing. E.g. launchable A, B, C with A and B in mList and
        // packageName B gives B, C.
        for(int ii=apps.size()-1;ii>=0;ii--){
            // Delete from availablelist except for target.
            for(int jj=0;jj<mList.size();jj++){
                if(!apps.get(ii).equals(packageName)&&apps.get(ii).equals(mList.get(jj).getAppPackage())){
                    apps.remove(ii);
                    break;
                }
            }
        }
        return apps;
    }

    private String toJsonArray(List<MagicwordItem> items) {
        // Joins each item's toJsonString with commas inside brackets; an empty list gives "[]".
        StringBuilder jsonArray = new StringBuilder().append("[");
        for (int ii = 0; ii < items.size(); ii++) {
            if (ii > 0) {
                jsonArray.append(",");
            }
            jsonArray.append(items.get(ii).toJsonString());
        }
        jsonArray.append("]");
        return jsonArray.toString();
    }
}
