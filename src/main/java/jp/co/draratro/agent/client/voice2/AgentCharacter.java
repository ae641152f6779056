package jp.co.draratro.agent.client.voice2;

import java.util.Locale;

/**
 * A selectable voice character, built-in or plug-in. CharacterResolver matches characters by
 * archive base name.
 */
public interface AgentCharacter {

    enum CharacterType {BUILT_IN, PLUG_IN}

    String getArchiveBaseName();

    String getDisplayName();

    String getForcedConfigUrl();

    Locale getLocale();

    CharacterType getType();

    /**
     * is license checked.
     * @return true: already checked, false: not yet checked.
     */
    boolean isLicenseChecked();
}
