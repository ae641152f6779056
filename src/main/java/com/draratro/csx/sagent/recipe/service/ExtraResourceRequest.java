/*
 * Describes one resource lookup: config, dialog type, locale and a resource key. There are no
 * setters, so values are fixed once constructed. The key is stored as its name string rather than
 * as the key object.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Locale;

public class ExtraResourceRequest implements Transportable {

    private String mResourceConfig;
    private String mDialogType;
    private Locale mLocale;
    private String mResourceKey;

    public ExtraResourceRequest(String resourceConfig, String dialogType, Locale locale) {
        // Delegates with ExtraResourceKeyDefault.DEFAULT, so the stored resource key becomes its
        // name.
        this(resourceConfig, dialogType, locale, ExtraResourceKeyDefault.DEFAULT);
    }

    public ExtraResourceRequest(String resourceConfig, String dialogType, Locale locale,
            ExtraResourceKeyForClient key) {
        super();
        mResourceConfig = resourceConfig;
        mDialogType = dialogType;
        mLocale = locale;
        // Only the key's name is kept; a null key throws NullPointerException at this call.
        mResourceKey = key.getName();
    }

    public String getDialogType() {
        return mDialogType;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getResourceConfig() {
        return mResourceConfig;
    }

    public String getResourceKey() {
        return mResourceKey;
    }

}
