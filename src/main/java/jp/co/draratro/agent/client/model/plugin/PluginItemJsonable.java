/*
 * Value object describing one added add-on: package name, archive base name and display text. Its
 * equals and hashCode compare all three fields. PluginPreferenceManager stores these objects with
 * Gson. Gson maps JSON keys to the field names by default and no annotations are present, so
 * renaming a field would stop previously saved entries from being read back into it.
 */
package jp.co.draratro.agent.client.model.plugin;

import com.google.common.base.Objects;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * アドオンの情報を保持するクラス
 */
public class PluginItemJsonable implements Transportable {

    /** PackageName */
    private final String mPackageName;

    /** ArchiveBaseName */
    private final String mArchiveBaseName;

    /** 表示テキスト */
    private final String mDisplayTexts;

    /**
     * コンストラクタ
     */
    public PluginItemJsonable(String packageName, String archiveBaseName, String displayTexts) {
        mPackageName = packageName;
        mArchiveBaseName = archiveBaseName;
        mDisplayTexts = displayTexts;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PluginItemJsonable)) {
            return false;
        }

        PluginItemJsonable that = (PluginItemJsonable)other;
        // Guava Objects.equal treats two nulls as equal, so items with missing fields still
        // compare without throwing.
        return Objects.equal(this.mPackageName, that.mPackageName)
                && Objects.equal(this.mArchiveBaseName, that.mArchiveBaseName)
                && Objects.equal(this.mDisplayTexts, that.mDisplayTexts);
    }

    public String getArchiveBaseName() {
        return mArchiveBaseName;
    }

    public String getDisplayTexts() {
        return mDisplayTexts;
    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public int hashCode() {
        // The hash covers the same three fields as equals, which keeps the two consistent for
        // hash-based collections.
        return Objects.hashCode(mPackageName, mArchiveBaseName, mDisplayTexts);
    }

    @Override
    public String toString() {
        return "PluginItemJsonable{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mArchiveBaseName='" + mArchiveBaseName + '\'' +
                ", mDisplayTexts='" + mDisplayTexts + '\'' +
                '}';
    }
}
