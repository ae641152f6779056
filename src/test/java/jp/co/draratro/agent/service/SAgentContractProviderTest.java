package jp.co.draratro.agent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/**
 * The contract provider serves the key/value table to a trusted partner app and refuses every
 * operation to any other caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SAgentContractProviderTest {

    private static final String[] KEY = {"test_key"};

    private Application mApp;
    private SAgentContractProvider mProvider;
    private Uri mUri;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mProvider = Robolectric.setupContentProvider(SAgentContractProvider.class,
                SmartEarUris.getAuthority(mApp));
        mUri = SmartEarUris.PreferencesUriFactory.getPreferencesUri(mApp);
    }

    private void callAs(final String packageName, final int uid) {
        shadowOf(mApp.getPackageManager()).setPackagesForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
    }

    private String valueOf() {
        try (Cursor c = mProvider.query(mUri, new String[] {"value"}, "key = ?", KEY, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void trustedCallerReadsAndWrites() {
        callAs("com.velnenor.hostapp.xea20", 10101);

        final ContentValues values = new ContentValues();
        values.put("key", KEY[0]);
        values.put("value", "1");
        values.put("initval", "0");
        assertNotNull(mProvider.insert(mUri, values));
        assertEquals("1", valueOf());

        final ContentValues update = new ContentValues();
        update.put("value", "2");
        assertEquals(1, mProvider.update(mUri, update, "key = ?", KEY));
        assertEquals("2", valueOf());

        assertEquals(1, mProvider.delete(mUri, "key = ?", KEY));
        assertEquals(null, valueOf());
    }

    @Test
    public void otherCallerIsRefused() {
        callAs("com.example.other", 10202);
        final ContentValues values = new ContentValues();
        values.put("value", "2");

        assertThrows(SecurityException.class, () -> mProvider.query(mUri, null, null, null, null));
        assertThrows(SecurityException.class, () -> mProvider.insert(mUri, values));
        assertThrows(SecurityException.class, () -> mProvider.update(mUri, values, null, null));
        assertThrows(SecurityException.class, () -> mProvider.delete(mUri, null, null));
    }
}
