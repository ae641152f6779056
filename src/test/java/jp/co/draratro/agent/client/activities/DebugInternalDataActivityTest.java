package jp.co.draratro.agent.client.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.csx.sagent.recipe.common.contacts.ContactCache;
import com.draratro.csx.sagent.recipe.common.contacts.ContactRecord;
import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.AgentTestConfig;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.R;

/**
 * J46: the debug settings' button opens the agent's debug data screen, whose first page lists the
 * cached contacts.
 */
public class DebugInternalDataActivityTest extends AgentAppTestBase {

    @Test
    public void debugDataPageShowsItsRows() {
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(AgentTestConfig.base());
        ContactRecord contact = new ContactRecord();
        contact.setNamaeDisp("Taro");
        ContactCache.setContacts(Collections.singletonList(contact));

        DebugSettingActivity debug = Robolectric.setupActivity(DebugSettingActivity.class);
        debug.findViewById(R.id.displayInternalDataButton).performClick();
        DebugInternalDataActivity data = Robolectric.buildActivity(DebugInternalDataActivity.class,
                shadowOf(debug).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = (ListView) data.findViewById(AppResource.Id.list);
        assertEquals("Taro", ((TextView) rows.getChildAt(0).findViewById(AppResource.Id.mainText))
                .getText().toString());
    }
}
