package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.BaseMarker;
import com.draratro.csx.sagent.recipe.core.dialog.DialogKeyResolver;
import com.draratro.csx.sagent.recipe.core.dialog.DialogMessageKeys;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resolves message markers to the texts of the dialog resources. A marker's key is
 * "COMPONENT-FULL-NAME-marker" ({@link DialogMessageKeys#buildKey}); it is looked up in the
 * context's resource bundle first and then in the common bundle of the locale, if one was given.
 */
final class LocalizedDialog implements DialogKeyResolver {

    private final DialogContextBase mContext;

    private final Locale mLocale;

    private final ResourceBundle mCommonBundle;

    private ComponentConfigItem mComponentConfigItem;

    LocalizedDialog(final DialogContextBase context) {
        this(context, null, null, null);
    }

    LocalizedDialog(final LocalizedDialog other) {
        this(other.mContext, other.mLocale, other.mCommonBundle, other.mComponentConfigItem);
    }

    private LocalizedDialog(final DialogContextBase context, final Locale locale,
            final ResourceBundle commonBundle, final ComponentConfigItem componentConfigItem) {
        mContext = context;
        mLocale = locale;
        mCommonBundle = commonBundle;
        mComponentConfigItem = componentConfigItem;
    }

    /**
     * Returns a copy that also looks keys up in the common bundle of the locale.
     */
    LocalizedDialog withLocale(final Locale locale, final ResourceBundle commonBundle) {
        return new LocalizedDialog(mContext, locale, commonBundle, mComponentConfigItem);
    }

    /**
     * Returns whether the context's resources hold any text of the component.
     */
    boolean isConfigured(final ComponentConfigItem ci) {
        if (ci == null) {
            return false;
        }
        final String prefix = ci.getFullName().toUpperCase(Locale.ENGLISH) + '-';
        for (final String key : mContext.getResourceBundle().keySet()) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    void setComponentConfigItem(final ComponentConfigItem componentConfigItem) {
        mComponentConfigItem = componentConfigItem;
    }

    @Override
    public String resolveKey(final BaseMarker marker) {
        if (mComponentConfigItem == null || marker == null) {
            return null;
        }
        final String key = DialogMessageKeys.buildKey(mComponentConfigItem, marker);
        final ResourceBundle bundle = mContext.getResourceBundle();
        if (bundle.containsKey(key)) {
            return bundle.getString(key);
        }
        if (mCommonBundle != null && mCommonBundle.containsKey(key)) {
            return mCommonBundle.getString(key);
        }
        return null;
    }
}
