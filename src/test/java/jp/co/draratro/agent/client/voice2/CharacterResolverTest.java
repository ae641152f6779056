package jp.co.draratro.agent.client.voice2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.config.SupportedLocale;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.plugin.PluginItemJsonable;
import jp.co.draratro.agent.client.model.plugin.PluginPreferenceManager;
import jp.co.draratro.agent.client.model.voice.OtherVoice;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceEvent;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The characters offered for a voice change: the built-in ones from the app's language tables,
 * named as their voice data is, then each saved add-on voice once, with its locale taken from its
 * archive name. A saved add-on requested before its add-on is listed is asked for once the add-on
 * is added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class CharacterResolverTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void builtInCharactersThenSavedAddOnsOnce() {
        List<AgentCharacter> characters = CharacterResolver.loadDefaultCharacters(mApp);
        assertEquals(8, characters.size());
        AgentCharacter english = characters.get(1);
        assertEquals(SupportedLocale.EN_US.getArchiveBaseName(), english.getArchiveBaseName());
        assertEquals(Locale.US, english.getLocale());
        assertEquals(AgentCharacter.CharacterType.BUILT_IN, english.getType());

        PluginPreferenceManager addOns = new PluginPreferenceManager(mApp);
        addOns.saveVoiceData("com.example.butler", new PluginItemJsonable("com.example.butler",
                "butler-en_GB", "default=Butler:ja_JP=Shitsuji"));
        CharacterResolver.setModelFactory(mApp, null, addOns);
        CharacterResolver.addSavedCharacters(characters);
        CharacterResolver.addSavedCharacters(characters);

        assertEquals(9, characters.size());
        AgentCharacter butler = characters.get(8);
        assertEquals(Locale.UK, butler.getLocale());
        assertEquals("Butler", butler.getDisplayName());
        assertEquals(AgentCharacter.CharacterType.PLUG_IN, butler.getType());
    }

    @Test
    public void savedAddOnRequestedBeforeItIsListedIsAskedForOnceAdded() {
        PluginPreferenceManager addOns = new PluginPreferenceManager(mApp);
        addOns.saveVoiceData("com.example.butler", new PluginItemJsonable("com.example.butler",
                "butler-en_GB", "default=Butler"));
        CharacterResolver.setModelFactory(mApp, null, addOns);
        List<AgentCharacter> characters = CharacterResolver.loadDefaultCharacters(mApp);
        CharacterResolver.addSavedCharacters(characters);
        VoiceModel voices = new VoiceModel(mApp, null);
        Requests requests = new Requests();
        ModelEventBus.register(requests);
        VoiceEvent.RequestChangeOption option = new VoiceEvent.RequestChangeOption() {
            @Override
            public boolean isDownloadableCheckEnabled() {
                return false;
            }

            @Override
            public String getForcedConfigUrl() {
                return null;
            }
        };

        voices.requestVoiceChange(CharacterResolver.toVoice(characters.get(8)), option);
        OtherVoice butler = new OtherVoice(mApp);
        butler.setPackageName("com.example.butler");
        butler.setType(Voice.Type.ADDED);
        butler.setArchiveBaseName("butler-en_GB");
        voices.onVoiceAdded(butler);
        ModelEventBus.unregister(requests);

        assertEquals(1, requests.mOptions.size());
        assertSame(option, requests.mOptions.get(0));
    }

    /** Records the option of each voice change request posted. */
    public static final class Requests implements ModelEventObserver {
        final List<Object> mOptions = new ArrayList<>();

        /** Receives the model's voice events. */
        public void onEvent(VoiceEvent event) {
            if (event.getEventType() == VoiceEvent.VoiceEventType.REQUEST_CHANGE) {
                mOptions.add(event.getEventParam());
            }
        }
    }
}
