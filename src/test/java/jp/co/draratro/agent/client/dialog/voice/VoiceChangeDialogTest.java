package jp.co.draratro.agent.client.dialog.voice;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.VoicePackTestSupport;
import com.velnenor.stub.infoserver.InfoServerStandIn;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.activities.LanguageSettingActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J20: with a voice installed, picking another language in LanguageSetting and confirming starts
 * the voice change, whose dialog reports that language's data missing on the info server (the
 * stand-in serves only the installed pack).
 */
public class VoiceChangeDialogTest extends AgentAppTestBase {

    @Test
    public void anotherLanguageOpensTheVoiceChangeDialog() throws Exception {
        InfoServerStandIn server = VoicePackTestSupport.serveVoicePack("google");
        VoicePackTestSupport.installThroughSetup(
                VoicePackTestSupport.startAgent(server).getModel(ModelType.VOICE));

        LanguageSettingActivity languages = Robolectric.setupActivity(LanguageSettingActivity.class);
        StickyListHeadersListView list = languages.findViewById(R.id.sticky_listview);
        ListView rows = list.getWrappedList();
        int other = rows.getCheckedItemPosition() == 0 ? 1 : 0;
        rows.performItemClick(null, other, other);
        languages.findViewById(R.id.btn_ok_lang_set).performClick();

        assertTrue(EarphoneTestSupport.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 20));
        server.stop();
    }
}
