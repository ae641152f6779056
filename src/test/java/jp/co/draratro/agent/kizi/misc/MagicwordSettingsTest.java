package jp.co.draratro.agent.kizi.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.recipe.applaunch.AppLunchNamePackage;
import jp.co.draratro.agent.kizi.model.setting.MagicwordItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * App launch by phrase: the phrases saved in the settings reach the agent's app-launch lookup,
 * which also knows installed apps by their label; phrases of removed apps are pruned.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicwordSettingsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private String mLaunchTable;

    private void installLauncherApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(mApp.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void savedPhrasesLaunchTheirApp() throws Exception {
        installLauncherApp("com.example.mail", "Mail");
        SettingController agentSettings = (SettingController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {SettingController.class},
                (proxy, method, args) -> {
                    if ("setAppLaunchUtterancePackageList".equals(method.getName())) {
                        mLaunchTable = (String) args[0];
                    }
                    return null;
                });
        MagicwordSettings settings = MagicwordSettings.getInstance();
        settings.init(mApp, agentSettings);
        settings.saveMagicwordList(Arrays.asList(new MagicwordItem("com.example.mail:\tcheck post"),
                new MagicwordItem("com.example.removed:\tplay game")));

        List<MagicwordItem> kept = settings.pruneMagicwords();
        assertEquals(1, kept.size());
        assertEquals("com.example.mail", kept.get(0).getAppPackage());

        AppLunchNamePackage lookup = new AppLunchNamePackage();
        lookup.fromJsonStringToItem(mLaunchTable);
        assertEquals("com.example.mail", lookup.utteranceTarget2Package("Check Post", mApp));
        assertEquals("com.example.mail", lookup.utteranceTarget2Package("mail", mApp));
        assertNull(lookup.utteranceTarget2Package("play game", mApp));
    }
}
