package jp.co.draratro.agent.kizi.model.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.nio.charset.StandardCharsets;

import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;
import jp.co.draratro.agent.kizi.storage.HistoryPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The dialog history is kept encrypted in the preferences and comes back in a new model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KiziDialogModelTest {

    private static final String UTTERANCE = "remind me to call home at seven";

    @Test
    public void historyIsSavedEncryptedAndRestored() {
        final Application app = RuntimeEnvironment.getApplication();
        final KiziDialogModel first = new KiziDialogModel(app, null);
        first.addExternalDialogItem(new UserDialogItem(UTTERANCE), false);

        final HistoryPreference pref = (HistoryPreference) PreferenceFactory
                .obtain(app, app.getPackageName()).getPreference(HistoryPreference.class);
        final String stored = pref.getStringValue(HistoryPreference.HISTORY_KEY);
        assertFalse(stored.isEmpty());
        final String storedBytes = new String(Base64.decode(stored, Base64.DEFAULT), StandardCharsets.ISO_8859_1);
        assertFalse(storedBytes.contains(UTTERANCE));

        final KiziDialogModel second = new KiziDialogModel(app, null);
        boolean restored = false;
        for (DialogFlow flow : second.getDialogFlowHistory()) {
            for (DialogItem item : flow.getDialogItemList()) {
                restored |= item instanceof UserDialogItem && UTTERANCE.equals(((UserDialogItem) item).getUtterance());
            }
        }
        assertTrue(restored);
    }
}
