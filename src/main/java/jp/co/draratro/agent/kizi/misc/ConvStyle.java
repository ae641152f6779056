/*
 * Two conversation styles, each carrying a label string resource and a pair of flags marking it
 * quick or polite; fromName maps a stored name back to a style.
 */
package jp.co.draratro.agent.kizi.misc;

import jp.co.draratro.agent.client.AppResource;

/**
 * Conversation style enum.
 */

public enum ConvStyle {
    QUICK_STYLE(AppResource.StringRes.sagent_setting_item_convstyle_frank, true, false),
    POLITE_STYLE(AppResource.StringRes.sagent_setting_item_convstyle_polite, false, true);

    private int labelResId;
    private boolean quickStyle;
    private boolean politeStyle;


    ConvStyle(int labelResId, boolean quickStyle, boolean politeStyle) {
        this.labelResId = labelResId;
        this.quickStyle = quickStyle;
        this.politeStyle = politeStyle;
    }

    /**
     * Exact, case-sensitive match on the constant name; any other name, including null, gives
     * POLITE_STYLE, e.g. "QUICK_STYLE" gives QUICK_STYLE but "quick_style" gives POLITE_STYLE.
     */
    public static ConvStyle fromName(String name) {

        ConvStyle defaultConvStyle = POLITE_STYLE;

        for (ConvStyle style : ConvStyle.values()) {
            if (style.name().equals(name)) {
                defaultConvStyle = style;
                break;
            }
        }

        return defaultConvStyle;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public boolean isQuickStyle() {
        return quickStyle;
    }

    public boolean isPoliteStyle() {
        return politeStyle;
    }
}
