/*
 * Declares the app's own preference keys and registers each one, with a default value, on top of
 * the base user preference. KiziUserSettingModel uses these key constants to read and write the
 * same values.
 */
package jp.co.draratro.agent.kizi.model.setting;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

import jp.co.draratro.agent.client.model.setting.UserPreference;
import jp.co.draratro.agent.kizi.misc.ConvStyle;

public class KiziUserPreference extends UserPreference {

    public static final String LOCATION_GPS = "prefkey_location_gps";
    public static final String CONFIRMED_EULA_AND_PP_KEY = "confirmed_eula_and_pp";
    public static final String FLOATINGMODE_KEY = "floatingmode_key";
    public static final String NAVIAPP_KEY = "naviapp_key";
    public static final String CHATSTYLE_KEY = "chatstyle_key";


    /**
     * Constructor
     *
     * @param iUserId
     *            An ID of user
     * @param iContext
     *            A {@link Context Context} in which UserPreference executes
     */
    public KiziUserPreference(final String iUserId, final Context iContext) {
        super(iUserId, iContext);
        // Registered defaults are CONFIRMED_EULA_AND_PP_KEY false, NAVIAPP_KEY 0, FLOATINGMODE_KEY
        // false, CHATSTYLE_KEY the POLITE_STYLE name, and LOCATION_GPS true.
        registerSetting(new Preference.Setting<Boolean>(CONFIRMED_EULA_AND_PP_KEY, false));
        registerSetting(new Preference.Setting<Integer>(NAVIAPP_KEY, 0));
        registerSetting(new Preference.Setting<Boolean>(FLOATINGMODE_KEY, false));
        // The chat style is kept as the enum constant's name, which getChatStyle maps back through
        // ConvStyle.fromName.
        registerSetting(new Preference.Setting<String>(CHATSTYLE_KEY, ConvStyle.POLITE_STYLE.name()));
        registerSetting(new Preference.Setting<Boolean>(LOCATION_GPS, true));
    }

}
