package jp.co.draratro.agent.client.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.csx.sagent.recipe.common.contacts.ContactCache;
import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.AgentTestConfig;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.PhoneContacts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.R;

/**
 * J46: the debug settings' button opens the agent's debug data screen, whose first page lists the
 * contacts the agent's start loaded from the phone's call log and contacts.
 */
public class DebugInternalDataActivityTest extends AgentAppTestBase {

    @Test
    public void debugDataPageShowsItsRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the phone's contacts and call log, and the permissions the manifest
        // declares granted.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneContacts.class, CallLog.AUTHORITY);
        EarphoneTestSupport.grantDeclaredPermissions();
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(AgentTestConfig.base());

        // The agent's start loads the contact cache on a thread of its own.
        DebugSettingActivity debug = Robolectric.setupActivity(DebugSettingActivity.class);
        assertTrue(EarphoneTestSupport.await(() -> !ContactCache.getContacts(app).isEmpty(), 10));
        debug.findViewById(R.id.displayInternalDataButton).performClick();
        DebugInternalDataActivity data = Robolectric.buildActivity(DebugInternalDataActivity.class,
                shadowOf(debug).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = (ListView) data.findViewById(AppResource.Id.list);
        assertEquals(1, rows.getCount());
        assertEquals("Alice", ((TextView) rows.getChildAt(0).findViewById(AppResource.Id.mainText))
                .getText().toString());
    }
}
