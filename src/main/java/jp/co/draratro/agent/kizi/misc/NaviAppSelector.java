/*
 * Chooses which of two navigation apps the user setting should point at, based on which of them is
 * installed with a launcher entry. The constructor takes the setting controller and the user
 * setting model from the activity. updateNaviApp reads the stored choice, checks installed
 * packages through the two has methods (each scans the launcher query), and writes the result back
 * to the model and, when an app was found, to the controller.
 */
package jp.co.draratro.agent.kizi.misc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NaviAppSelector {
    /**
     * Index 0 into the navigation package array resource, the same element hasFirstNaviApp
     * compares against; the value -1 in this class means no app.
     */
    public static final int FIRST_NAVI_APP = Integer.parseInt("0");
    public static final int SECOND_NAVI_APP = Integer.parseInt("1");
    public static final int[] NAVI_APP_INDICES = {FIRST_NAVI_APP, SECOND_NAVI_APP};
    private final Logger mLogger = LoggerFactory.getLogger(NaviAppSelector.class);
    private ClientActivity activity;
    private SettingController settingController;
    private KiziUserSettingModel userSetting;

    public NaviAppSelector(ClientActivity activity) {
        this.activity = activity;
        this.settingController = (SettingController) this.activity.getController(ControllerRegistry.ControllerType.SETTING);
        this.userSetting = (KiziUserSettingModel) this.activity.getModel(ModelType.USER_SETTING);
    }

    private List<ResolveInfo> queryLauncherActivities() {
        PackageManager manager = this.activity.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Flags 0 returns every activity that answers MAIN with LAUNCHER, so a package counts as
        // installed only if it has a launcher entry.
        return manager.queryIntentActivities(mainIntent, 0);
    }

    public boolean hasFirstNaviApp() {
        List<ResolveInfo> ril = queryLauncherActivities();
        if (ril != null) {
            for (ResolveInfo resolveInfo : ril) {
                // The package array is read again for each launcher entry and only element 0 is
                // compared, so the resource must hold at least one name.
                if (resolveInfo.activityInfo.packageName.equals(this.activity.getResources()
                        .getStringArray(AppResource.ArrayRes.sagent_navi_app_package)[0])) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean hasSecondNaviApp() {
        List<ResolveInfo> ril = queryLauncherActivities();
        if (ril != null) {
            for (ResolveInfo resolveInfo : ril) {
                // Same scan as hasFirstNaviApp but against element 1, so the resource needs at
                // least two entries.
                if (resolveInfo.activityInfo.packageName.equals(this.activity.getResources()
                        .getStringArray(AppResource.ArrayRes.sagent_navi_app_package)[1])) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void updateNaviApp() {
        int currentNaviApp = this.userSetting.getNaviApp();
        int naviApp = -1;
        // An unset (-1) or first choice prefers the first app and falls back to the second, while
        // a stored second choice prefers the second and falls back to the first. Example: stored
        // 1, second app removed, first installed gives 0.
        if (currentNaviApp == -1 || currentNaviApp == FIRST_NAVI_APP) {
            if (hasFirstNaviApp()) {
                naviApp = FIRST_NAVI_APP;
            } else if (hasSecondNaviApp()) {
                naviApp = SECOND_NAVI_APP;
            }
        } else if (currentNaviApp == SECOND_NAVI_APP) {
            if (hasSecondNaviApp()) {
                naviApp = SECOND_NAVI_APP;
            } else if (hasFirstNaviApp()) {
                naviApp = FIRST_NAVI_APP;
            }
        }
        // Stored even when -1, so a value other than -1, 0 or 1, or having neither app installed,
        // resets the setting to unset while the controller keeps its previous map app.
        this.userSetting.setNaviApp(naviApp);
        if (naviApp != -1) {
            this.settingController.setMapApp(naviApp);
        }
    }
}
