/*
 * Holds the optional support, presentation and reverse invoker versions of a configuration item
 * and converts between them and a compact version string such as s1p1r2. parse walks the string as
 * letter-number pairs and fills each version at most once. getVersionName writes the present
 * versions back in s, p, r order and caches the result. The no-argument constructor serves only
 * parse, which starts from an all-null pack.
 */
package com.draratro.csx.sagent.util.component_config;

import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Version情報をパックするクラス。
 * </p>
 *
 */

final class VersionPack extends ReflectiveObject implements SAgentSerializable {

    // ===================================================
    // Log

    @SuppressWarnings("all")
    private static final Logger LOGGER = LoggerFactory.getLogger(VersionPack.class);

    // ===================================================
    // member
    private Integer mSupportVersion;
    private Integer mPresentationVersion;
    private Integer mReverseInvokerVersion;

    // バージョン名称
    private transient String mVersionName;

    // ===================================================
    // Constructor
    private VersionPack() {
        // 空のVersionPackを作成
    }

    // 直接初期化する
    VersionPack(Integer supportVersion, Integer presentationVersion, Integer reverseInvokerVersion) {
        super();
        mSupportVersion = supportVersion;
        mPresentationVersion = presentationVersion;
        mReverseInvokerVersion = reverseInvokerVersion;
    }

    // ---------------------------------------------------
    // method

    /**
     * バージョン名称からVersionPackを作成する。
     *
     * @param versionName
     *            バージョン名称。以下の文字の後ろに数字が続く形式。
     *            同じ文字が重複したらException
     *            <ul>
     *            <li>s : Recipeのサポートバージョン</li>
     *            <li>r : リバースインボーカーのバージョン</li>
     *            <li>p : レシピのプレゼンテーションバージョン</li>
     *            </ul>
     *
     * @return 解析結果に基づいて作成されたVersionPackのインスタンス
     */
    static VersionPack parse(String versionName) {
        // All versions start null, so null later means the letter was absent, which also serves as
        // the duplicate check. An empty version string returns this all-null pack.
        VersionPack tmp = new VersionPack();

        // 文字と数字の組を先頭から順に解析する
        int cx = 0;
        while (cx < versionName.length()) {

            // The index moves past the letter before the digit scan, so each pass of the loop
            // consumes one letter and its digits.
            char control = versionName.charAt(cx++);

            // Any character other than s, r or p where a letter is expected ends parsing with the
            // syntax error, e.g. the x in s1x2 or the leading digit in 1s2.
            switch (control) {
            case 's':
            case 'r':
            case 'p':
                break;
            default:
                // case: s,r,p以外 : 予期せぬ文字が来た
                LOGGER.debug("ComponentConfigItem versionName syntax error: " + versionName);
                throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
            }

            // 数字部分を切り出す
            StringBuilder builder = new StringBuilder();
            // Collects the run of digits after the letter, stopping at the next non-digit or the
            // end; in s12p3, for example, the s takes 12.
            while (cx < versionName.length()) {
                char digit = versionName.charAt(cx);
                if (!Character.isDigit(digit)) {
                    break;
                }

                builder.append(digit);
                cx++;
            }

            int parsedValue;
            try {
                // An empty digit run, as in sp1, or a value beyond int range makes parseInt throw,
                // which is reported as the syntax error. Leading zeros are accepted, so s01 gives
                // 1.
                parsedValue = Integer.parseInt(builder.toString());
            } catch (NumberFormatException e) {
                LOGGER.debug("ComponentConfigItem versionName syntax error: " + versionName, e);
                throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR, e);
            }

            switch (control) {
            case 's':
                // case: Support
                if (tmp.mSupportVersion == null) {
                    tmp.mSupportVersion = parsedValue;
                } else {
                    // 二重に指定された例外
                    LOGGER.debug("ComponentConfigItem versionName syntax error: " + versionName);
                    throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
                }
                break;
            case 'r':
                // case: ReverseInvoker
                if (tmp.mReverseInvokerVersion == null) {
                    tmp.mReverseInvokerVersion = parsedValue;
                } else {
                    // 二重に指定された例外
                    LOGGER.debug("ComponentConfigItem versionName syntax error: " + versionName);
                    throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
                }
                break;
            case 'p':
                // case: Presentation
                if (tmp.mPresentationVersion == null) {
                    tmp.mPresentationVersion = parsedValue;
                } else {
                    // 二重に指定された例外
                    LOGGER.debug("ComponentConfigItem versionName syntax error: " + versionName);
                    throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
                }
                break;
            default:
                // case: s,r,p以外 : 予期せぬ文字が来た
                LOGGER.debug("ComponentConfigItem versionName syntax error: " + versionName);
                throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_ITEM_SYNTAX_ERROR);
            }
        }

        return tmp;
    }

    // ===================================================
    // getter/setter
    Integer getPresentationVersion() {
        return mPresentationVersion;
    }

    Integer getReverseInvokerVersion() {
        return mReverseInvokerVersion;
    }

    Integer getSupportVersion() {
        return mSupportVersion;
    }

    String getVersionName() {
        // Built once and cached. The fields change only inside parse before the pack is returned,
        // so the cache cannot go stale; being transient, it is rebuilt after deserialization.
        if (mVersionName == null) {
            StringBuilder builder = new StringBuilder();

            // The output order is fixed as s, p, r whatever the input order, so parsing r2s1p1
            // gives s1p1r2. Absent versions are omitted, so r3 alone stays r3.
            if (mSupportVersion != null) {
                builder.append('s');
                builder.append(mSupportVersion);
            }

            if (mPresentationVersion != null) {
                builder.append('p');
                builder.append(mPresentationVersion);
            }

            if (mReverseInvokerVersion != null) {
                builder.append('r');
                builder.append(mReverseInvokerVersion);
            }

            mVersionName = builder.toString();
        }

        return mVersionName;
    }

    // ===================================================
    // Object props

    @Override
    public String toString() {
        return getVersionName();
    }
}
