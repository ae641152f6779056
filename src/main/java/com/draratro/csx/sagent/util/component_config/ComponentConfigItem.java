/*
 * Parses, validates and formats one component configuration line of the form
 * sagent-type-id-versions, with optional extra text after the first space. parse splits the line,
 * resolves the type, id and VersionPack, then checks which versions each type requires. format
 * rebuilds the canonical line from those parts and caches it in a transient field. equals,
 * hashCode and toString all go through format, so two items are equal when they format the same,
 * whatever their extra text or the order of version letters in the source line.
 */
package com.draratro.csx.sagent.util.component_config;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * {@link ComponentConfigItem}は、コンポーネント設定の個々の設定項目を表す。
 * 設定種別は以下の２種類。
 * <ul>
 * <li><code>recipe</code>: recipeのバージョン情報を示す</li>
 * <li><code>reverseinvoker</code>: reverse invoker のバージョン情報を示す</li>
 * </ul>
 * </p>
 * <p>
 * この設定行はフォーマットを
 * <code><i>ヘッダ</i>-<i>設定種別</i>-<i>IDコード</i>-<i>バージョン名</i></code>
 * で持つ。
 * </p>
 * <p>
 * <i>ヘッダ</i>: 固定 <code>sagent</code>
 * </p>
 * <p>
 * <i>設定種別</i>: 設定種別名を扱う
 * </p>
 * <p>
 * <i>IDコード</i>: 対象となるコンポーネントのコードを扱う
 * </p>
 * <p>
 * <i>バージョン名</i>: バージョン情報を表す文字列を扱い、以下の書式で扱う
 * <ul>
 * <li>s : recipeサポートバージョン</li>
 * <li>p : recipeプレゼンテーションバージョン</li>
 * <li>r : reverseinvokerバージョン</li>
 * </ul>
 * </p>
 * <p>
 * 例
 * <ul>
 * <li><code>sagent-recipe-1-s1p1r2</code></li>
 * <li><code>sagent-reverseinvoker-2-r3</code></li>
 * </ul>
 * </p>
 *
 * <p>
 * Serializableを実装しているため、メンバーの変更には細心の注意を払うこと。
 * </p>
 *
 */

public final class ComponentConfigItem implements SAgentSerializable {

    public static final String HEADER = "sagent";

    // ===================================================
    // Log

    @SuppressWarnings("all")
    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentConfigItem.class);

    // ===================================================
    // member

    private ComponentConfigItemType mType;
    private ComponentConfigItemId mId;

    /**
     * Holds the three optional versions. The private constructor rejects a null pack, so the
     * getters below delegate without checks.
     */
    private VersionPack mVersionPack;

    // フルネーム(Cache)
    private transient String mFullName;
    // フォーマットされる文字列(Cache)
    private transient String mFormat;
    // 設定行の拡張情報
    private String mExtra;

    // ===================================================
    // Constructor

    private ComponentConfigItem(ComponentConfigItemType type,
                                ComponentConfigItemId id,
                                VersionPack versionPack,
                                String extra) {

        // A null id arises when parse meets an empty id field, e.g. sagent-recipe--s1p1r0, so that
        // case ends here with UNKNOWN_ERROR rather than the syntax error code.
        if (type == null || id == null) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Cannot create ComponentConfigItem");
        }

        mType = type;
        mId = id;
        mVersionPack = Preconditions.checkNotNull(versionPack);
        mExtra = extra;
    }

    /**
     * バージョン指定のインスタンスを生成する。
     *
     * @param type コンポーネント設定種別
     * @param id コンポーネントID
     * @param supportVersion recipeサポートVersion
     * @param presentationVersion recipeプレゼンテーションVersion
     * @param reverseinvokerVersion reverse invokerVersion
     */
    public ComponentConfigItem(ComponentConfigItemType type,
                               ComponentConfigItemId id,
                               Integer supportVersion,
                               Integer presentationVersion,
                               Integer reverseinvokerVersion) {
        this(type, id, supportVersion, presentationVersion, reverseinvokerVersion, null);
    }

    /**
     * バージョン指定のインスタンスを生成する。
     *
     * @param type コンポーネント設定種別
     * @param id コンポーネントID
     * @param supportVersion サポートバージョン
     * @param presentationVersion プレゼンバージョン
     * @param reverseinvokerVersion reverse invokerバージョン
     * @param extra 拡張情報
     */
    public ComponentConfigItem(ComponentConfigItemType type,
                               ComponentConfigItemId id,
                               Integer supportVersion,
                               Integer presentationVersion,
                               Integer reverseinvokerVersion,
                               String extra) {
        // Versions are stored without the per-type checks that parse applies, so any combination,
        // including all null, is accepted here.
        this(type, id, new VersionPack(supportVersion, presentationVersion, reverseinvokerVersion), extra);
    }

    /**
     * Logs the offending text and throws the syntax error code; every validation step in parse
     * funnels through here so all failures share one error code.
     */
    private static void assertCondition(boolean condition, String target) {
        if (!condition) {
            LOGGER.error("ComponentConfigItem syntax error: " + target);
            throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
        }
    }

    private static boolean isNullOrZero(Integer val) {
        return val == null || val == 0;
    }

    /**
     * 文字列からインスタンスを生成する。 文字列は以下の形式で解釈される。<br/>
     * &lt;Header&gt;-&lt;設定種別文字列&gt;-&lt;IDコード&gt;-&lt;バージョン文字列&gt; バージョン文字列: s
     * レシピサポートVersion p レシピプレゼンテーションVersion r リバースインボーカーVersion
     *
     * @param src 設定行
     * @return 生成したインスタンス
     */
    public static ComponentConfigItem parse(String src) {
        assertCondition(src != null, src);

        String restStr = src.trim();
        String extra = null;

        // extraの解析
        int ix = restStr.indexOf(" ");
        // Everything after the first space becomes extra. For example, "sagent-recipe-1-s1p1r2 foo
        // bar" gives extra "foo bar" and leaves "sagent-recipe-1-s1p1r2" to split.
        if (ix > 0) {
            extra = restStr.substring(ix).trim();
            restStr = restStr.substring(0, ix);
        }

        // split drops trailing empty strings, so a line ending in a dash, such as
        // sagent-recipe-1-, yields three items and fails the length check below.
        String[] items = restStr.split("-");

        assertCondition(items.length == 4, restStr);

        assertCondition(HEADER.equals(items[0]), restStr);

        // The type is looked up before the version string is parsed, but its null check waits
        // until after, so a malformed version string is reported by VersionPack.parse first. The
        // check must still come before the switch, which would throw NullPointerException on a
        // null type.
        ComponentConfigItemType type = ComponentConfigItemType.fromName(items[1]);
        ComponentConfigItemId id = ComponentConfigItemId.valueOf(items[2]);
        VersionPack version = VersionPack.parse(items[3]);

        assertCondition(type != null, src);

        boolean versionCheckResult = false;

        switch (type) {
        // For sagent-recipe-1-s1p1r0, support 1 and presentation 1 are nonzero and reverse invoker
        // 0 is non-null, so the line is accepted; s0p1r0 fails on support.
        case RECIPE:
            // RecipeはSupportとPresentationとReverseInvokerが必須
            assertCondition(!isNullOrZero(version.getSupportVersion()), src);
            assertCondition(!isNullOrZero(version.getPresentationVersion()), src);
            assertCondition(version.getReverseInvokerVersion() != null, src);
            versionCheckResult = true;
            break;
        // For sagent-reverseinvoker-2-r3, support and presentation are absent and r is 3, so the
        // check passes; r0 or any s or p letter makes it fail.
        case REVERSE_INVOKER:
            // ReverseInvokerの設定では、SupportとPresentationがNULLでなければいけない
            assertCondition(version.getSupportVersion() == null, src);
            assertCondition(version.getPresentationVersion() == null, src);
            // ReverseInvokerは必須
            versionCheckResult = !isNullOrZero(version.getReverseInvokerVersion());
            break;
        default:
            // 到達しない
            break;
        }

        // versionCheckResult stays false only if no case set it, or if the reverse invoker version
        // was null or zero.
        assertCondition(versionCheckResult, src);

        return new ComponentConfigItem(type, id, version, extra);
    }

    // ===================================================
    // Object props

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ComponentConfigItem)) {
            return false;
        } else {
            // Compares canonical strings, so mExtra is ignored. Items parsed from
            // sagent-recipe-1-r2s1p1 and sagent-recipe-1-s01p1r2 are equal because both format as
            // sagent-recipe-1-s1p1r2.
            return format().equals(((ComponentConfigItem)obj).format());
        }
    }

    @Override
    public String toString() {
        return format();
    }

    @Override
    public int hashCode() {
        // Derived from the same formatted string as equals, so equal items get equal hash codes.
        return 31 * format().hashCode();
    }

    // ===================================================
    // getter

    public String getExtra() {
        return mExtra;
    }

    public String getFullName() {
        // Built lazily from the id code and the version name, e.g. id 1 with s1p1r2 gives
        // 1_s1p1r2; because the cache is transient, it is rebuilt after deserialization.
        if (mFullName == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(getId().getCode());
            builder.append('_');
            builder.append(getVersionName());
            mFullName = builder.toString();
        }

        return mFullName;
    }

    public ComponentConfigItemId getId() {
        return mId;
    }

    public Integer getPresentationVersion() {
        return mVersionPack.getPresentationVersion();
    }

    public Integer getReverseInvokerVersion() {
        return mVersionPack.getReverseInvokerVersion();
    }

    public Integer getSupportVersion() {
        return mVersionPack.getSupportVersion();
    }

    public ComponentConfigItemType getType() {
        return mType;
    }

    public String getVersionName() {
        return mVersionPack.getVersionName();
    }

    /**
     * フォーマットされる文字列を取得する
     *
     * @return フォーマットされた文字列
     */
    public String format() {
        // The cached text never includes the extra information. No shown method changes the parts
        // after construction, so the cache stays valid for the life of the instance.
        if (mFormat == null) {
            StringBuilder builder = new StringBuilder();

            builder.append(HEADER);
            builder.append("-");

            builder.append(mType.getName());
            builder.append("-");

            builder.append(mId.getCode());
            builder.append("-");

            builder.append(getVersionName());

            mFormat = builder.toString();
        }

        return mFormat;
    }
}
