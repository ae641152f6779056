/*
 * Converts between Voice and AgentCharacter and builds character lists. setModelFactory fills
 * three static fields and must be called before loadCharacters or addSavedCharacters, while
 * loadDefaultCharacters needs no setup. loadCharacters maps the voice model's list, then appends
 * saved plugin voices whose archive base names are not already present. When a locale is missing
 * it is parsed from the archive base name, which throws IllformedLocaleException for names that do
 * not fit the expected form.
 */
package jp.co.draratro.agent.client.voice2;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.IllformedLocaleException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.plugin.PluginItemJsonable;
import jp.co.draratro.agent.client.model.plugin.PluginPreferenceManager;
import jp.co.draratro.agent.client.model.voice.DefaultVoiceCollector;
import jp.co.draratro.agent.client.model.voice.OtherVoice;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts between Voice and AgentCharacter and loads the available characters.
 */
public enum CharacterResolver {

    /**
     * The only constant; every member is static, so INSTANCE carries no state of its own.
     */
    INSTANCE;

    /**
     * Process-wide state shared by every caller, null until setModelFactory runs; a later call
     * replaces all three.
     */
    private static ModelFactory modelFactory;
    private static PluginPreferenceManager pluginPreferenceManager;
    private static Context appContext;

    private static final Logger LOGGER = LoggerFactory.getLogger(CharacterResolver.class);

    public static AgentCharacter createCharacter(final Voice voice) {
        final String archiveBaseName = voice.getArchiveBaseName();
        Locale locale = voice.getLocale();
        // Only a null locale falls back to parsing, so a Voice with a bad archive name and no
        // locale makes this call throw.
        if (locale == null) {
            locale = parseLocale(archiveBaseName);
        }
        // Voice type ADDED becomes PLUG_IN and any other type becomes BUILT_IN; every character
        // built from a Voice is marked license-checked.
        final VoiceCharacterImpl character = new VoiceCharacterImpl(
                archiveBaseName,
                locale,
                voice.getDisplayText(),
                voice.getType() == Voice.Type.ADDED ? AgentCharacter.CharacterType.PLUG_IN : AgentCharacter.CharacterType.BUILT_IN,
                true);
        return character;
    }

    /**
     * Reverse mapping: PLUG_IN becomes ADDED and BUILT_IN becomes DEFAULT, so a Voice of any other
     * non-ADDED type comes back as DEFAULT, and the license flag is not carried over.
     */
    public static Voice toVoice(final AgentCharacter character) {
        final Voice voice = new Voice();
        voice.setArchiveBaseName(character.getArchiveBaseName());
        voice.setLocale(character.getLocale());
        voice.setDisplayText(character.getDisplayName());
        voice.setType(character.getType() == AgentCharacter.CharacterType.PLUG_IN ? Voice.Type.ADDED : Voice.Type.DEFAULT);
        return voice;
    }

    public static void setModelFactory(Context context, ModelFactory factory, final PluginPreferenceManager _pluginPreferenceManager) {
        LOGGER.trace("setModelFactory()");
        appContext = context;
        modelFactory = factory;
        pluginPreferenceManager = _pluginPreferenceManager;
    }

    /**
     * Add the saved plugin voices to the voices.
     * The voices which already exist won't be added.
     */
    public static void addSavedCharacters(final List<AgentCharacter> voices) {
        // Throws NullPointerException with this message when setModelFactory has not been called.
        Preconditions.checkNotNull(pluginPreferenceManager, "not initialized. must call setModelFactory(). ");
        final Map<String, PluginItemJsonable> pluginVoiceData = pluginPreferenceManager.getSavedVoiceDataMap();
        // A null map leaves the list unchanged.
        if (pluginVoiceData == null) {
            return;
        }

        for (final PluginItemJsonable item : pluginVoiceData.values()) {
            boolean addFlg = false;
            // Duplicates are matched by archive base name with equals, and the list grows inside
            // the outer loop, so two saved items with the same name add only one character.
            for (final AgentCharacter v : voices) {
                if (item.getArchiveBaseName().equals(v.getArchiveBaseName())) {
                    LOGGER.trace("addVoiceCharacterFromPreference() : character already added. item={}", item);
                    addFlg = true;
                    break;
                }
            }
            if (!addFlg) {
                LOGGER.trace("addVoiceCharacterFromPreference() : add item is not checked. item={}", item);
                // OtherVoice carries the saved fields; a null appContext fails here with
                // NullPointerException.
                final OtherVoice voice = new OtherVoice(Preconditions.checkNotNull(appContext));
                voice.setPackageName(item.getPackageName());
                voice.setType(Voice.Type.ADDED);
                voice.setDisplayText(item.getDisplayTexts());
                voice.setArchiveBaseName(item.getArchiveBaseName());
                // The locale is always parsed from the name, so a bad name throws and stops the
                // loop, leaving earlier additions in the list; saved plugin characters are marked
                // not license-checked.
                final AgentCharacter addVoice = new VoiceCharacterImpl(voice.getArchiveBaseName(),
                        parseLocale(voice.getArchiveBaseName()), voice.getDisplayText(), AgentCharacter.CharacterType.PLUG_IN, false);
                voices.add(addVoice);
            }
        }
    }

    /**
     * Return the default voices.
     */
    public static List<AgentCharacter> loadDefaultCharacters(final Context context) {
        final List<AgentCharacter> characters = new ArrayList<>();
        // default voice
        final DefaultVoiceCollector collector = new DefaultVoiceCollector(context);
        final List<Voice> defaultVoices = collector.getDefaultVoiceList();
        for (Voice voice : defaultVoices) {
            characters.add(createCharacter(voice));
        }
        return characters;
    }

    /**
     * Return the voices of the voice model together with the saved plugin voices.
     */
    public static List<AgentCharacter> loadCharacters(final Context context) {
        final List<AgentCharacter> characters = new ArrayList<>();
        // modelFactory is null until setModelFactory runs, so calling this first throws
        // NullPointerException.
        final VoiceModel model = (VoiceModel) modelFactory.getModel(ModelType.VOICE);
        final List<Voice> voices = model.getVoiceList();
        for (Voice voice : voices) {
            characters.add(createCharacter(voice));
        }
        // Saved plugin voices are appended after the model's voices and skipped when their name is
        // already present.
        addSavedCharacters(characters);
        return characters;
    }

    /**
     * The last hyphen segment must split on underscore into exactly two parts: "voice-ja_JP" gives
     * Locale("ja","JP"), "a-b-en_US" uses "en_US", while "voice-ja" or "voice_ja_JP" (no hyphen)
     * leaves locale null and throws.
     */
    static private Locale parseLocale(final String archiveBaseName) {
        Locale locale = null;
        final String[] splitedByHyphen = archiveBaseName.split("-");
        if (2 <= splitedByHyphen.length) {
            final String firstAndCountry = splitedByHyphen[splitedByHyphen.length - 1];
            final String[] splitByUnderscore = firstAndCountry.split("_");
            if (splitByUnderscore.length == 2) {
                locale = new Locale(splitByUnderscore[0], splitByUnderscore[1]);
            }
        }
        if (locale == null) {
            throw new IllformedLocaleException(archiveBaseName);
        }
        return locale;
    }

}
