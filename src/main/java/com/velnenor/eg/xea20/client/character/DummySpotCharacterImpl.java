package com.velnenor.eg.xea20.client.character;

import java.util.Locale;

import jp.co.draratro.agent.client.voice2.AgentCharacter;

/**
 * Dummy implementation of AgentCharacter for an archive base name that could not be resolved.
 */
public class DummySpotCharacterImpl implements AgentCharacter {
    /**
     * Shown for any archive name that could not be resolved.
     */
    private static final String DISPLAY_NAME_UNKNOWN = "Unknown";

    private final String mArchiveBaseName;
    /**
     * Stays null until setForcedConfigUrl is called.
     */
    private String mForcedConfigUrl;

    /**
     * Constructor.
     *
     * @param pArchiveBaseName  archive base name of Character type.
     */
    public DummySpotCharacterImpl(final String pArchiveBaseName) {
        mArchiveBaseName = pArchiveBaseName;
    }

    @Override
    public String getArchiveBaseName() {
        return mArchiveBaseName;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME_UNKNOWN;
    }

    @Override
    public String getForcedConfigUrl() {
        return mForcedConfigUrl;
    }

    @Override
    public Locale getLocale() {
        // Fixed locale regardless of the archive name.
        return Locale.JAPAN;
    }

    @Override
    public CharacterType getType() {
        // Always reported as a plug-in, never builtin, even if the name looks like a builtin one.
        return CharacterType.PLUG_IN;
    }

    @Override
    public boolean isLicenseChecked() {
        // Always false; a license check never counts as done for an unresolved archive.
        return false;
    }

    /**
     * Sets url for custom configuration.
     *
     * @param pUrl  configuration url that's set as forcedConfigUrl.
     */
    public void setForcedConfigUrl(final String pUrl) {
        mForcedConfigUrl = pUrl;
    }
}
