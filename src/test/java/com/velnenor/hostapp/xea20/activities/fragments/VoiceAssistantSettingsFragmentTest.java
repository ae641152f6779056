package com.velnenor.hostapp.xea20.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.VoiceAssistantSettingsActivity;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;
import com.velnenor.hostapp.xea20.util.UserInfoPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The assistant settings screen shows the stored nickname, and withdrawing the AccuWeather
 * consent there also takes the weather out of the daily assist.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantSettingsFragmentTest {

    @Test
    public void showsNicknameAndWithdrawnWeatherConsentDropsTheWeatherItem() {
        UserInfoPreferenceUtil.setUserName(RuntimeEnvironment.getApplication(), "Taro");
        DailyAssistSettingsUtil.putAllowAccuWeatherUsageSetting(RuntimeEnvironment.getApplication(), true);
        DailyAssistSettingsUtil.putEnabledWeatherItem(RuntimeEnvironment.getApplication(), true);

        VoiceAssistantSettingsActivity activity =
                Robolectric.setupActivity(VoiceAssistantSettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        VoiceAssistantSettingsFragment settings = (VoiceAssistantSettingsFragment)
                activity.getFragmentManager().findFragmentById(android.R.id.content);

        assertEquals("Taro", settings.findPreference(
                activity.getString(R.string.pref_key_nickname)).getSummary());
        assertEquals(activity.getString(R.string.host_strings_daily_assist_no_settings_txt),
                settings.findPreference(activity.getString(R.string.pref_key_birthday)).getSummary());

        DailyAssistSettingsUtil.putAllowAccuWeatherUsageSetting(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DailyAssistSettingsUtil.isEnabledWeatherItem(activity));
    }
}
