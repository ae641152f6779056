/*
 * Provides typed accessors over the app's user preferences, with each getter and setter mapped to
 * one KiziUserPreference key. The preference object is looked up once in the constructor, through
 * the factory for this app's package name. Every later call reads or writes through that object.
 */
package jp.co.draratro.agent.kizi.model.setting;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.misc.ConvStyle;

/**
 * A model for user settings.
 *
 */
public class KiziUserSettingModel extends UserSettingModel {

    /** Preference for users */
    private KiziUserPreference mUserPref;

    /**
     * Constructor
     * 
     * @param iContext
     *            A {@link Context Context} in which a user settings UI should be executed
     */
    public KiziUserSettingModel(final Context iContext) {
        super(iContext);
        // The cast requires the factory to return a KiziUserPreference for this class; any other
        // type throws ClassCastException here.
        mUserPref = (KiziUserPreference) PreferenceFactory.obtain(iContext, iContext.getPackageName()).getPreference(KiziUserPreference.class);
    }

    public ConvStyle getChatStyle() {
        // The stored value is an enum name string, converted back to a style by
        // ConvStyle.fromName.
        return ConvStyle.fromName(mUserPref.getStringValue(KiziUserPreference.CHATSTYLE_KEY));
    }

    public boolean getConfirmationOfEulaAndPP() {
        return mUserPref.getBooleanValue(KiziUserPreference.CONFIRMED_EULA_AND_PP_KEY);
    }

    public boolean getLocationGps() {
        return mUserPref.getBooleanValue(KiziUserPreference.LOCATION_GPS);
    }

    public int getNaviApp() {
        return mUserPref.getIntValue(KiziUserPreference.NAVIAPP_KEY);
    }

    public boolean isFloatingMode() {
        return mUserPref.getBooleanValue(KiziUserPreference.FLOATINGMODE_KEY);
    }

    public void setChatStyleQuickMode(final ConvStyle iConvStyle) {
        // A null style is written as a null string rather than being skipped.
        String convStyle = null;
        if (iConvStyle != null) {
            convStyle = iConvStyle.name();
        }
        mUserPref.setStringValue(KiziUserPreference.CHATSTYLE_KEY, convStyle);
    }

    public void setConfirmationOfEulaAndPP(final boolean iIsConfirmed) {
        mUserPref.setBooleanValue(KiziUserPreference.CONFIRMED_EULA_AND_PP_KEY, iIsConfirmed);
    }

    public void setFloatingMode(final boolean iIsAgreed) {
        // Reads the current value first and returns without writing when it already matches, so an
        // unchanged value causes no store.
        if (iIsAgreed == isFloatingMode()) {
            return;
        }
        mUserPref.setBooleanValue(KiziUserPreference.FLOATINGMODE_KEY, iIsAgreed);
    }

    public void setLocationGps(final boolean iIsAgreed) {
        mUserPref.setBooleanValue(KiziUserPreference.LOCATION_GPS, iIsAgreed);
    }

    public void setNaviApp(final int iNaviApp) {
        // Stores the number as given; the default registered for this key is 0.
        mUserPref.setIntValue(KiziUserPreference.NAVIAPP_KEY, iNaviApp);
    }
}
