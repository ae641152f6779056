package jp.co.draratro.agent.client.debug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.AgentTestConfig;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.DebugInternalDataActivity;
import jp.co.draratro.agent.client.activities.DebugSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J46: the agent's debug settings screen shows its settings fragment, whose button opens the
 * internal data screen.
 */
public class DebugScreensTest extends AgentAppTestBase {

    @Test
    public void debugSettingsOpenTheInternalData() {
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(AgentTestConfig.base());

        DebugSettingActivity debug = Robolectric.setupActivity(DebugSettingActivity.class);
        assertTrue(debug.getFragmentManager().findFragmentById(R.id.debug_layout)
                instanceof DebugSettingFragment);
        debug.findViewById(R.id.displayInternalDataButton).performClick();
        Intent next = shadowOf(debug).getNextStartedActivity();
        assertEquals(DebugInternalDataActivity.class.getName(), next.getComponent().getClassName());
    }
}
