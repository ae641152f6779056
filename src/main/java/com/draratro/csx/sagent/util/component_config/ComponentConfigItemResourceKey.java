/*
 * Identifies a localized resource for a configuration item by id code, a version name built from
 * the support and reverse invoker versions, and a normalized locale. Keys are built from an item
 * or parsed by valueOf from an underscore-separated string, and toString writes the same shape
 * back. The fields are final and the hash code is computed once at construction.
 */
package com.draratro.csx.sagent.util.component_config;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import java.util.Locale;

public final class ComponentConfigItemResourceKey implements SAgentSerializable {

    private final Locale mLocale;

    private final String mComponentConfigItemIdCode;

    private final String mVersionName;

    private final int mHashCode;

    /**
     * @throws NullPointerException
     *             If the argument componentConfigItem is null, or the argument locale is null.
     */
    public ComponentConfigItemResourceKey(ComponentConfigItem componentConfigItem, Locale locale) {
       if(componentConfigItem == null) {
            throw new NullPointerException("The parameter componentConfigItem should not be null.");
        }
        mComponentConfigItemIdCode = componentConfigItem.getId().getCode();
        // The version name uses only the support and reverse invoker versions. For example,
        // support 1, presentation 1 and reverse invoker 2 give s1r2.
        mVersionName = "s" + componentConfigItem.getSupportVersion() + "r"
                                     + componentConfigItem.getReverseInvokerVersion();
        mLocale = getResourceLocale(locale);

        // Must run after all three fields are set, since calcHashCode reads each of them.
        mHashCode = calcHashCode();
    }

    private ComponentConfigItemResourceKey(String idCode, String versionName, Locale locale) {
        super();
        mComponentConfigItemIdCode = idCode;
        mVersionName = versionName;
        mLocale = getResourceLocale(locale);

        mHashCode = calcHashCode();
    }

    private int calcHashCode() {
        // The usual 17/31 combination over id code, version name and locale, the same three fields
        // that equals compares.
        return 31 * (31 * (31 * (17) + mComponentConfigItemIdCode.hashCode()) + mVersionName.hashCode()) + mLocale.hashCode();
    }

    /**
     * @throws NullPointerException
     *             If the argument locale is null.
     */
    private static Locale getResourceLocale(Locale locale) {
        if (locale == null) {
            throw new NullPointerException("The parameter locale should not be null.");
        } else if ("GB".equals(locale.getCountry()) && "en".equals(locale.getLanguage())) {
            return locale;
        } else if ("BR".equals(locale.getCountry()) && "pt".equals(locale.getLanguage())) {
            return locale;
        } else if ("TW".equals(locale.getCountry()) && "zh".equals(locale.getLanguage())) {
            return locale;
        } else if ("CN".equals(locale.getCountry()) && "zh".equals(locale.getLanguage())) {
            return locale;
        } else {
            // Only en_GB, pt_BR, zh_TW and zh_CN keep their country. Any other locale is cut to
            // its language, e.g. en_US becomes en, so all its regional variants share one key.
            return new Locale(locale.getLanguage());
        }
    }

    public static ComponentConfigItemResourceKey valueOf(String resourceKey) {
        if (resourceKey == null) {
            throw new NullPointerException("The parameter key should not be null.");
        }

        String[] array = resourceKey.split("_");

        // Accepts id_version_language or id_version_language_country, e.g. 1_s1r2_en_GB. A part
        // that itself contains an underscore changes the count or shifts the fields.
        if (array.length < 3 || 4 < array.length) {
            throw new IllegalArgumentException("Illegal resourceKey name:" + resourceKey);
        }

        // version name
        String versionName = array[1];

        // locale
        String country;
        if (array.length == 3) {
            country = "";
        } else {
            country = array[3];
        }
        // The parsed locale is normalized in the private constructor, so 1_s1r2_ja_JP yields
        // locale ja and toString gives 1_s1r2_ja.
        Locale locale = new Locale(array[2], country);

        // ComponentConfigItemId code
        String idCode = array[0];
        return new ComponentConfigItemResourceKey(idCode, versionName, locale);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ComponentConfigItemResourceKey)) {
            return false;
        }
        ComponentConfigItemResourceKey that = (ComponentConfigItemResourceKey)obj;

        return this.mComponentConfigItemIdCode.equals(that.mComponentConfigItemIdCode)
                && this.mLocale.equals(that.mLocale) && this.mVersionName.equals(that.mVersionName);
    }

    @Override
    public int hashCode() {
        return this.mHashCode;
    }

    @Override
    public String toString() {
        return mComponentConfigItemIdCode + "_" + mVersionName + "_" + mLocale;
    }
}
