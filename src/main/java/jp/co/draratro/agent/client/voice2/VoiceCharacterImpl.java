/*
 * Holds one character's fields, passed in through a package-private constructor, so only classes
 * in this package such as CharacterResolver create it. The getters return the stored values
 * unchanged, and toString returns the display name, so anything that renders it through toString
 * shows that name.
 */
package jp.co.draratro.agent.client.voice2;

import java.util.Locale;

public class VoiceCharacterImpl implements AgentCharacter {

    private final String mArchiveBaseName;
    private final Locale mLocale;
    private final String mDisplayName;
    private String mForcedConfigUrl;
    private final CharacterType type;
    private final boolean licenseChecked;

    /**
     * Stores the arguments as given, with no null checks; CharacterResolver supplies a locale that
     * is either from the Voice or parsed from the name.
     */
    VoiceCharacterImpl(final String archiveBaseName,
                            final Locale locale,
                            final String displayName,
                            final CharacterType type,
                            final boolean licenseChecked){
        mArchiveBaseName = archiveBaseName;
        mLocale = locale;
        mDisplayName = displayName;
        this.type = type;
        this.licenseChecked = licenseChecked;
    }

    @Override
    public String getArchiveBaseName() {
        return  mArchiveBaseName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public String getForcedConfigUrl() {
        return mForcedConfigUrl;
    }

    @Override
    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public CharacterType getType() {
        return type;
    }

    @Override
    public boolean isLicenseChecked() {
        return licenseChecked;
    }

    @Override
    public String toString(){
        // Returns the display name alone, null when none was given.
        return mDisplayName;
    }

}
