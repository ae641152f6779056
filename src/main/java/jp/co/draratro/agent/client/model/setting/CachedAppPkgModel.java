/*
 * Keeps a map from installed package name to its user-visible label, filled by a background thread
 * started in the constructor. getApplicationList waits up to about 30 seconds for that first fill
 * and builds the map on the calling thread if it is still missing. Otherwise it returns the
 * current map and starts another background refresh for the next caller. The map field and the
 * busy flag are shared between callers and these threads.
 */
package jp.co.draratro.agent.client.model.setting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.BaseModel;

public class CachedAppPkgModel extends BaseModel {

    private Map<String, String> mApplicationList;
    private boolean mIsBusy;

    public CachedAppPkgModel(Context context) {
        super(context);

        //Create a new thread to get the package data
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIsBusy = true;
                // The field is replaced with a new map rather than changed in place, so a map
                // already handed to a caller stays as it was.
                mApplicationList = new HashMap<>(updateApplicationList());
                mIsBusy = false;
            }
        }).start();
    }

    /**
     * Entries with a blank label are dropped: an app labelled "Mail" is kept, while one whose
     * label is only whitespace is left out.
     */
    private Map<String, String> updateApplicationList() {
        //get app list
        Map<String, String> appList = new HashMap<>();
        PackageManager pm = getContext().getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(
                PackageManager.GET_ACTIVITIES | PackageManager.GET_DISABLED_COMPONENTS
                        | PackageManager.GET_UNINSTALLED_PACKAGES);

        for (ApplicationInfo packageInfo : packages) {
            String label = packageInfo.loadLabel(pm).toString();
            if (StringUtils.isBlank(label)) {
                continue;
            }
            appList.put(packageInfo.packageName, label);
        }

        return appList;
    }

    public synchronized Map<String, String> getApplicationList() {

        // Wait the thread to finish the update
        if (mIsBusy && mApplicationList == null) {
            // 300 ticks of 100 ms each give a wait of at most 30 seconds.
            int dTimeOut = 300;
            while (mIsBusy && dTimeOut > 0) {
                try {
                    Thread.sleep(100);
                    dTimeOut -= 1;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        if (mApplicationList == null) {
            // can happen at the first time this method is called
            // there won't be a new thread created in order to get the mApplicationList
            mApplicationList = new HashMap<>(updateApplicationList());
            mIsBusy = false;
        } else if (!mIsBusy){
           new Thread(new Runnable() {
               @Override
               public void run() {
                   mIsBusy = true;
                   mApplicationList = new HashMap<>(updateApplicationList());
                   mIsBusy = false;
               }
           }).start();
        }
        return mApplicationList;
    }
}
