package jp.co.draratro.agent.client.debug.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.AgentTestConfig;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.DebugSettingActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J46: a setting on the agent's debug settings screen is chosen with its radio button.
 */
public class DebugScreensTest extends AgentAppTestBase {

    @Test
    public void debugSettingIsChosenWithItsRadioButton() {
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(AgentTestConfig.base());

        DebugSettingActivity debug = Robolectric.setupActivity(DebugSettingActivity.class);
        UserSettingModel settings = debug.getModel(ModelType.USER_SETTING);
        assertFalse(settings.isCommConfirmReply());
        debug.findViewById(R.id.radioBtnReadAndReply).performClick();
        assertTrue(settings.isCommConfirmReply());
    }
}
