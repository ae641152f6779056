package jp.co.draratro.agent.kizi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ListView;

import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.AgentTestConfig;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;

import java.util.Arrays;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.activities.SAgentChatStyleSettingActivity;
import jp.co.draratro.agent.client.activities.SAgentGreetingMessageActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceCommandsActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.kizi.fragments.HomeFragment;
import jp.co.draratro.agent.kizi.fragments.setting.GeneralSettingPreferenceFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J34: the first page's button opens the agent's home with its dialog history; its menu opens
 * the settings, whose language entry opens the language list, and the other settings screens
 * open.
 */
public class AgentScreensTest extends AgentAppTestBase {

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void homeOpensHistoryAndSettingsScreens() throws Exception {
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(AgentTestConfig.base());

        Xea20FirstPageActivity firstPage = Robolectric.setupActivity(Xea20FirstPageActivity.class);
        firstPage.findViewById(R.id.floating_action_button).performClick();
        SAgentActivity agent = next(firstPage, SAgentActivity.class);
        HomeFragment home = (HomeFragment) agent.getFragmentManager()
                .findFragmentById(jp.co.draratro.agent.client.R.id.sagent_container);
        assertNotNull(home.getView().findViewById(jp.co.draratro.agent.client.R.id.listView));
        assertTrue(home.getView().findViewById(jp.co.draratro.agent.client.R.id.listView)
                instanceof ListView);

        Toolbar toolbar = home.getView().findViewById(jp.co.draratro.agent.client.R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(
                jp.co.draratro.agent.client.R.id.menu_item_setting, 0));
        SettingActivity setting = next(agent, SettingActivity.class);
        GeneralSettingPreferenceFragment general = (GeneralSettingPreferenceFragment) setting
                .getFragmentManager().findFragmentById(jp.co.draratro.agent.client.R.id.container)
                .getChildFragmentManager().findFragmentById(
                        jp.co.draratro.agent.client.R.id.general_setting_fragment);
        Preference language = general.findPreference(
                GeneralSettingPreferenceFragment.PreferenceKey.PREF_LANG_TYPE.getKey());
        language.performClick(general.getPreferenceScreen());

        LanguageSettingActivity languages = next(setting, LanguageSettingActivity.class);
        StickyListHeadersListView list = languages.findViewById(
                jp.co.draratro.agent.client.R.id.sticky_listview);
        assertTrue(list.getAdapter().getCount() > 0);
        assertEquals("OK", ((Button) languages.findViewById(
                jp.co.draratro.agent.client.R.id.btn_ok_lang_set)).getText().toString());
        // The other screens the settings and the home menu open.
        for (Class<? extends Activity> screen : Arrays.asList(SAgentChatStyleSettingActivity.class,
                MagicwordSettingActivity.class, LocationSettingActivity.class,
                NewsCategorySettingActivity.class, SAgentGreetingMessageActivity.class,
                SAgentVoiceNotificationActivity.class, AboutInfoActivity.class,
                SAgentVoiceCommandsActivity.class)) {
            assertTrue(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView()
                    .isShown());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
