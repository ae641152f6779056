package com.velnenor.hostapp.xea20.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.velnenor.hostapp.xea20.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J15: the Yandex card's screen sends the user to the store while the Yandex assistant is not
 * installed, and to the key set-up once it is.
 */
@RunWith(RobolectricTestRunner.class)
public class YandexTopActivityTest {

    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void setupGoesToTheStoreUntilYandexIsInstalled() {
        YandexTopActivity activity = Robolectric.setupActivity(YandexTopActivity.class);
        String yandex = activity.getString(R.string.yandex_package);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + yandex));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, handler("market"));

        activity.findViewById(R.id.yandex_setup_button).performClick();
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());

        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.VOICE_COMMAND"), handler(yandex));
        activity.findViewById(R.id.yandex_setup_button).performClick();
        Intent keySetup = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeyBehaviorActivity.class.getName(), keySetup.getComponent().getClassName());
        assertEquals(13, keySetup.getIntExtra("key_type", 0));
    }
}
