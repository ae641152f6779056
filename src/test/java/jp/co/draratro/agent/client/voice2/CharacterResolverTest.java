package jp.co.draratro.agent.client.voice2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.config.SupportedLocale;
import jp.co.draratro.agent.client.model.plugin.PluginItemJsonable;
import jp.co.draratro.agent.client.model.plugin.PluginPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The characters offered for a voice change: the built-in ones from the app's language tables,
 * named as their voice data is, then each saved add-on voice once, with its locale taken from its
 * archive name.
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
}
