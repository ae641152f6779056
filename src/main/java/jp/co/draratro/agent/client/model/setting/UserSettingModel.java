package jp.co.draratro.agent.client.model.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.common.contacts.ContactRepository;
import com.draratro.csx.sagent.recipe.common.contacts.ContactSource;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.client.util.UuidGenerator;
import jp.co.draratro.agent.service.SmartEarUris;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Reads and writes user settings through UserPreference and the default SharedPreferences. Some
 * values are mirrored to a content provider, and setting changes are posted as UserSettingEvent.
 */
public class UserSettingModel extends BaseModel {

    private static final Logger sLogger = LoggerFactory.getLogger(UserSettingModel.class);

    /**
     * Read with CLOVA_ALLOWED_DEFAULT_VALUE when unset. The value is a string, not a boolean.
     */
    public static final String CLOVA_ALLOWED_KEY = "pref_key_line_clova_log_share_allowed";
    public static final String CLOVA_ALLOWED_DEFAULT_VALUE = "FALSE";

    private ContactSource mContactHandler;
    private UserPreference mUserPref;
    private UserPreferenceListener mUserPreferenceListener;
    private SharedPreferences mUserSharedPreferences;

    private ClovaPreferenceListener mClovaPreferenceListener;
    private SharedPreferences mDefaultSharedPreferences;

    public UserSettingModel(Context context) {
        super(context);
        mUserPref = PreferenceFactory.obtain(context, context.getPackageName()).getPreference(UserPreference.class);

        Locale locale = context.getResources().getConfiguration().locale;
        mContactHandler = new ContactRepository(context, locale);

        // These provider writes run before the listeners are registered and can throw. A missing
        // "user_name" or "notification_app" row makes construction fail.
        insertSAgentContractDB("user_name", getPhoneOwnerName());
        // Only the app names (the map keys) are pushed to the provider. The stored map values are
        // not sent.
        insertSAgentContractDB("notification_app", convertNotificationAppNameList(getNotificationAppList()));

        // The listeners are kept in fields so they stay reachable while registered.
        // SharedPreferences does not keep a strong reference to its listeners.
        mUserPreferenceListener = new UserPreferenceListener(this);
        // This file name must match the one PreferenceFactory uses for UserPreference, or the
        // listener never sees changes to that store.
        mUserSharedPreferences = context.getSharedPreferences( context.getPackageName() + "."
                + UserPreference.class.getSimpleName(), Context.MODE_PRIVATE);

        mUserSharedPreferences.registerOnSharedPreferenceChangeListener(mUserPreferenceListener);

        mClovaPreferenceListener = new ClovaPreferenceListener(this);
        // The app-wide default preferences hold the Clova, AccuWeather and assistant keys watched
        // by ClovaPreferenceListener.
        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mDefaultSharedPreferences.registerOnSharedPreferenceChangeListener(mClovaPreferenceListener);
    }

    /**
     * Joins the map keys, each followed by ";". For example, {"a":"x","b":"y"} gives "a;b;" in the
     * map's iteration order, and an empty map gives "".
     */
    private String convertNotificationAppNameList(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("");
        Iterator<String> ite = map.keySet().iterator();
        while( ite.hasNext() ){
            sb.append(ite.next());
            sb.append(";");
        }
        return sb.toString();
    }

    private void insertSAgentContractDB(final String key, final Integer value) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        insertSAgentContractDB(key, cv);
    }

    private void insertSAgentContractDB(final String key, final String value) {
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        insertSAgentContractDB(key, cv);
    }

    /**
     * Updates the row whose "key" column equals the given key at the preferences URI. Exactly one
     * row must change. Zero rows (the key is absent) or several rows throw SAgentException, so the
     * key must already exist in the provider.
     */
    private void insertSAgentContractDB(final String key, final ContentValues cv) {
        String selection = "key = ?";
        String[] selectionArgs = new String[] { key };

        Uri uri = SmartEarUris.PreferencesUriFactory.getPreferencesUri(getContext());
        if (getContext().getContentResolver().update(uri, cv, selection, selectionArgs) != 1) {
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Failed update " + key + " in the content provider.");
        }
    }

    /**
     * Keeps the summary-info bitmask in the preference and pushes the same value to the provider
     * as "greeting_message_flags". For example, p=0x5 with field 0x2 enabled gives 0x7, and p=0x5
     * with field 0x4 disabled gives 0x1.
     */
    private void setSummaryInfoContentFlag(int field, boolean isEnable) {
        int p = mUserPref.getIntValue("summary_info_content_setting_key");
        if (isEnable) {
            p |= field;
        } else {
            p &= ~field;
        }
        mUserPref.setIntValue("summary_info_content_setting_key", p);
        // Written after the preference, so if the provider write throws, the preference has
        // already changed.
        insertSAgentContractDB("greeting_message_flags", p);
    }

    /**
     * Must be called once when the model is no longer used. Otherwise both listeners stay
     * registered and keep posting events for this instance.
     */
    public void destroy() {
        mUserSharedPreferences.unregisterOnSharedPreferenceChangeListener(mUserPreferenceListener);
        mDefaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(mClovaPreferenceListener);
    }

    /**
     * Get the value of AccuWeather permission is granted
     *
     * @return true, if the value is granted; false if not set
     */
    public boolean getAccuWeatherAllowed() {
        return mDefaultSharedPreferences.getBoolean("allow_accuweather_usage", false);
    }

    /**
     * get AppLaunch Utterance Packages'name List.
     *
     * @return AppLaunch Utterance List
     */
    public String getAppLaunchUtterancePackageList() {
        return mUserPref.getStringValue("app_launch_list_key");
    }

    /**
     * Get the Can Reply Period for auto reply.
     *
     */
    public int getCanReplyPeriod() {
        return mUserPref.getIntValue("comm_can_reply_period_key");
    }

    /**
     * Get the value of clova(LINE_CLOVA) log share allowed
     *
     * @return the clova allowed string
     */
    public String getClovaAllowed() {
        return mDefaultSharedPreferences.getString(CLOVA_ALLOWED_KEY, CLOVA_ALLOWED_DEFAULT_VALUE);
    }

    /**
     * Get MailFilterData list
     *
     * @return  MailFilterData List
     */
    public List<CommunicationMailFilterData> getMailFilterList() {
        // A null deserialization result gives an empty list. A non-null result is wrapped as
        // read-only.
        String list = mUserPref.getStringValue("notification_mail_filter_list_key");
        final Type TYPE = new TypeToken<List<CommunicationMailFilterData>>(){}.getType();
        List<CommunicationMailFilterData> mailFilterList = (List<CommunicationMailFilterData>) SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1).deserialize(list, TYPE);
        if(mailFilterList!=null){
            return Collections.unmodifiableList(mailFilterList);
        }
        return Collections.emptyList();
    }

    /**
     * Get Map application
     *
     * @return MapApp type
     */
    public int getMapApp() {
        return mUserPref.getIntValue("map_app_list_key");
    }

    /**
     * Get transit mode for navigation.
     *
     * @return TransitModeType
     */
    public String getNaviTransitMode() {
        return mUserPref.getStringValue("navi_transit_mode");
    }

    /**
     * get true if use navigation mode every startup
     */
    public boolean getNaviTransitModeEveryTime() {
        return mUserPref.getBooleanValue("map_navi_transit_mode_every_time");
    }

    /**
     * Get NewsCategoryList
     *
     * @return List(String) NewsCategoryList
     */
    public List<String> getNewsCategoryList() {
        String list = mUserPref.getStringValue("news_category_list_key");
        final Type TYPE = new TypeToken<List<String>>(){}.getType();
        List<String> category = (List<String>) SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1).deserialize(list, TYPE);
        if(category != null){
            return Collections.unmodifiableList(category);
        }
        return Collections.emptyList();
    }

    /**
     * Get the device id used for news, generating one if none is stored
     *
     * @return device id
     */
    public String getNewsDeviceId() {
        // Generates the id lazily on the first call and persists it, so later calls return the
        // same id until the preference is cleared.
        if (StringUtils.isBlank(mUserPref.getStringValue("news_device_id_key"))) {
            mUserPref.setStringValue("news_device_id_key", UuidGenerator.generateUuid().toString());
        }
        return mUserPref.getStringValue("news_device_id_key");
    }
    /**
     * Get the Notification App Name List
     *
     */
    public Map<String,String> getNotificationAppList() {
        String appList = mUserPref.getStringValue("notification_app_list_key");
        final Type TYPE = new TypeToken<Map<String,String>>(){}.getType();
        // Unlike the list getters, a non-null map is returned as deserialized, without a read-only
        // wrapper.
        Map<String,String> appMap = (Map<String,String>) SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1).deserialize(appList, TYPE);
        if(appMap!=null){
            return appMap;
        }
        return Collections.emptyMap();
    }

    /**
     * Get user name
     *
     */
    public String getPhoneOwnerName() {
        return mUserPref.getStringValue("phone_owner_name_key");
    }

    /**
     *  Get the period to skip confirm for reply
     *
     */
    public int getReplySkipConfirmPeriod() {
        return mUserPref.getIntValue("comm_reply_skip_confirm_period");
    }

    /**
     * Get the ring stored in the model
     *
     * @return ringtone uri
     */
    public Uri getRingtoneUri() {
        // The stored string is parsed on every call. setRingtoneUri compares against this parsed
        // value.
        return Uri.parse(mUserPref.getStringValue("ringtone_key"));
    }

    /**
     * Get speech speed for TTS
     *
     * @return one of speech speed
     */
    public int getSpeechSpeed() {
        return mUserPref.getIntValue("speech_speed_key");
    }

    /**
     * Get latest startup time for SummaryInfo
     *
     * @return millisecond
     */
    public long getSummaryInfoLastStartupTime() {
        return mUserPref.getLongValue("summary_info_last_startup_time_key");
    }

    /**
     * Get the temperature unit
     *
     * @return the temperature unit
     */
    public TemperatureUnit getTemperatureUnit() {
        // The stored int is mapped through TemperatureUnit.fromInt. getWeatherTemperatureType
        // returns null for anything other than CELSIUS or FAHRENHEIT.
        return TemperatureUnit.fromInt(mUserPref.getIntValue("temperature_unit_key"));
    }

    /**
     * Get the ID of location of weather
     *
     * @return id of location
     */
    public String getWeatherLocationId() {
        return mUserPref.getStringValue("weather_location_id_key");
    }

    /**
     * Get the name of location of weather
     *
     * @return name of location
     */
    public String getWeatherLocationName() {
        return mUserPref.getStringValue("weather_location_name_key");
    }

    /**
     * Returns the type of temperature unit currently setting.
     *
     * @return appropriate {@link WeatherTemperatureType}; if nothing is set, returns {@code null}.
     */
    public WeatherTemperatureType getWeatherTemperatureType() {
        TemperatureUnit unit = getTemperatureUnit();
        if (unit == TemperatureUnit.CELSIUS) {
            return WeatherTemperatureType.CELSIUS;
        } else if (unit == TemperatureUnit.FAHRENHEIT) {
            return WeatherTemperatureType.FAHRENHEIT;
        } else {
            return null;
        }
    }

    /**
     * Is read confirm for comm
     *
     * @return flag
     */
    public boolean isCommConfirmRead() {
        return mUserPref.getBooleanValue("comm_read_confirm_key");
    }

    /**
     * Is reply confirm for comm
     *
     * @return flag
     */
    public boolean isCommConfirmReply() {
        return mUserPref.getBooleanValue("comm_reply_confirm_key");
    }

    /**
     * Is reply confirm for comm and don't output system dialog
     *
     * @return flag
     */
    public boolean isCommConfirmReplySuppressSystemUtterance() {
        return mUserPref.getBooleanValue("comm_confirm_reply_suppress_system_utterance_key");
    }

    /**
     * Is send confirm for comm
     *
     * @return flag
     */
    public boolean isCommConfirmSend() {
        return mUserPref.getBooleanValue("comm_send_confirm_key");
    }

    /**
     * Is readout sent for comm
     *
     * @return flag
     */
    public boolean isCommReadoutSent() {
        return mUserPref.getBooleanValue("comm_sent_readout_key");
    }

    /**
     * Is enable notify sound when new communication arrives
     *
     * @return flag
     */
    public boolean isEnableNotifySound() {
        return mUserPref.getBooleanValue("comm_enable_notify_sound_key");
    }

    /**
     * Is battery level flag enable at SummaryInfo
     *
     * @return flag
     */
    public boolean isEnableSummaryInfoContentBatteryLevel() {
        // Always true
        return true;
    }

    /**
     * Is calendar event flag enable at SummaryInfo
     *
     * @return flag
     */
    public boolean isEnableSummaryInfoContentCalendarEvent() {
        // Always true
        return true;
    }

    /**
     * Is enable greeting at begin at SummaryInfo
     *
     * @return flag
     */
    public boolean isEnableSummaryInfoContentGreetingAtBegin() {
        // Always true
        return true;
    }

    /**
     * Is enable greeting at end at SummaryInfo
     *
     * @return flag
     */
    public boolean isEnableSummaryInfoContentGreetingAtEnd() {
        // Always true
        return true;
    }

    /**
     * Is enable greeting missed call at SummaryInfo
     *
     * @return flag
     */
    public boolean isEnableSummaryInfoContentGreetingMissedCall() {
        // Always true
        return true;
    }

    /**
     * Is enable greeting missed sms at SummaryInfo
     *
     * @return flag
     */
    public boolean isEnableSummaryInfoContentGreetingMissedSms() {
        // Always true
        return true;
    }

    /**
     * Is enable news flag at SummaryInfo
     *
     * @return flag
     */
    public boolean isEnableSummaryInfoContentGreetingNews() {
        // Always true
        return true;
    }

    /**
     * Is time flag enable at SummaryInfo
     *
     * @return flag
     */
    public boolean isEnableSummaryInfoContentTime() {
        // Always true
        return true;
    }

    /**
     * Is weather flag enable at SummaryInfo
     *
     * @return flag
     */
    public boolean isEnableSummaryInfoContentWeather() {
        // Always true
        return true;
    }

    /**
     * Is generate auto reply for comm
     *
     * @return flag
     */
    public boolean isGenerateAutoReply() {
        return mUserPref.getBooleanValue("comm_generate_auto_reply_key");
    }

    /**
     * Is mail filter setting
     *
     * @return flag
     */
    public boolean isMailFilter() {
        return mUserPref.getBooleanValue("notification_is_mail_filter_key");
    }

    /**
     * Is notification function on
     *
     */
    public boolean isNotificationFunction() {
        return mUserPref.getBooleanValue("notification_function_key");
    }

    /**
     * Is privacy setting
     */
    public boolean isPrivacy() {
        return mUserPref.getBooleanValue("privacy_setting");
    }

    /**
     * Is need song title when TTS
     *
     * @return flag
     */
    public boolean isSongTitleSpeak() {
        return mUserPref.getBooleanValue("song_title_speak_type");
    }

    /**
     * Is speech recognition starting voice enabled
     */
    public boolean isSpeechRecognitionStartingVoiceEnabled() {
        return mUserPref.getBooleanValue("speech_recognition_starting_voice_key");
    }

    /**
     * Is put ear read function enable at SummaryInfo
     *
     */
    public boolean isSummaryInfoPutEarReadFunction() {
        return mUserPref.getBooleanValue("summary_info_function_key");
    }

    /**
     * Set AppLaunch Utterance Packages'name List.
     *
     * @param apps App List
     */
    public void setAppLaunchUtterancePackageList(final String apps) {
        mUserPref.setStringValue("app_launch_list_key", apps);
    }

    /**
     * Set can reply period for auto reply.
     *
     * @param period Period
     */
    public void setCanReplyPeriod(final int period) {
        // An unchanged value returns early, so no event is posted. Most setters below follow this
        // rule.
        if (period == getCanReplyPeriod()) {
            return;
        }
        mUserPref.setIntValue("comm_can_reply_period_key", period);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Set Communication Auto Setting condition.
     *
     * @param setting quick mode setting (0 or 1); other values are ignored.
     */
    public void setCommAutoSetting(int setting) {
        // The preset writes every comm key directly, bypassing the per-setting setters and their
        // change checks. It posts a single REQUEST_UPDATE_COMM_CONFIRM event.
        switch (setting) {
            case 0:
                mUserPref.setBooleanValue("comm_read_confirm_key", false);
                // The only differences between presets 0 and 1 are send confirm (true or false)
                // and suppress system utterance (false or true).
                mUserPref.setBooleanValue("comm_send_confirm_key", true);
                mUserPref.setBooleanValue("comm_sent_readout_key", false);
                mUserPref.setBooleanValue("comm_generate_auto_reply_key", false);
                mUserPref.setBooleanValue("comm_enable_notify_sound_key", true);
                mUserPref.setBooleanValue("comm_confirm_reply_suppress_system_utterance_key", false);
                mUserPref.setIntValue("comm_can_reply_period_key", 5);
                mUserPref.setIntValue("comm_reply_skip_confirm_period", 0);
                postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
                break;
            case 1:
                mUserPref.setBooleanValue("comm_read_confirm_key", false);
                mUserPref.setBooleanValue("comm_send_confirm_key", false);
                mUserPref.setBooleanValue("comm_sent_readout_key", false);
                mUserPref.setBooleanValue("comm_generate_auto_reply_key", false);
                mUserPref.setBooleanValue("comm_enable_notify_sound_key", true);
                mUserPref.setBooleanValue("comm_confirm_reply_suppress_system_utterance_key", true);
                mUserPref.setIntValue("comm_can_reply_period_key", 5);
                mUserPref.setIntValue("comm_reply_skip_confirm_period", 0);
                postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
                break;
            // Other values change nothing and are not recorded as "quick_mode".
            default:
                return;
        }
        // Reached only for 0 or 1, after the preferences are written and the event is posted.
        insertSAgentContractDB("quick_mode", setting);
    }

    /**
     * Set read is seting for comm
     *
     * @param isCommConfirmRead
     */
    public void setCommConfirmRead(boolean isCommConfirmRead) {
        if(isCommConfirmRead == isCommConfirmRead()){
            return;
        }
        mUserPref.setBooleanValue("comm_read_confirm_key", isCommConfirmRead);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Set reply is setting for comm
     *
     * @param isConfirmReply
     */
    public void setCommConfirmReply(boolean isConfirmReply) {
        if(isConfirmReply == isCommConfirmReply()){
            return;
        }
        mUserPref.setBooleanValue("comm_reply_confirm_key", isConfirmReply);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
        // The provider stores the flag as 1 or 0. It is written after the event is posted.
        insertSAgentContractDB("reply_after_read_mode", isConfirmReply ? 1 : 0);
    }

    /**
     * Set whether reply confirm for comm suppresses the system utterance
     *
     * @param isConfirmReplySuppressSystemUtterance
     */
    public void setCommConfirmReplySuppressSystemUtterance(boolean isConfirmReplySuppressSystemUtterance) {
        if(isConfirmReplySuppressSystemUtterance == isCommConfirmReplySuppressSystemUtterance()){
            return;
        }
        mUserPref.setBooleanValue("comm_confirm_reply_suppress_system_utterance_key", isConfirmReplySuppressSystemUtterance);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Set send is setting for comm
     *
     * @param isCommConfirmSend
     */
    public void setCommConfirmSend(boolean isCommConfirmSend) {
        if(isCommConfirmSend == isCommConfirmSend()){
            return;
        }
        mUserPref.setBooleanValue("comm_send_confirm_key", isCommConfirmSend);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Set readout is setting for comm
     *
     * @param isCommReadoutSent
     */
    public void setCommReadoutSent(boolean isCommReadoutSent) {
        if(isCommReadoutSent == isCommReadoutSent()){
            return;
        }
        mUserPref.setBooleanValue("comm_sent_readout_key", isCommReadoutSent);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Set is need notification sound when new communicationj is arrived.
     *
     * @param isEnableNotifySound Flag
     */
    public void setEnableNotifySound(boolean isEnableNotifySound) {
        if (isEnableNotifySound == isEnableNotifySound()) {
            return;
        }
        mUserPref.setBooleanValue("comm_enable_notify_sound_key", isEnableNotifySound);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Set generate auto reply for comm
     *
     * @param isGenerateAutoReply
     */
    public void setGenerateAutoReply(boolean isGenerateAutoReply) {
        if(isGenerateAutoReply == isGenerateAutoReply()){
            return;
        }
        mUserPref.setBooleanValue("comm_generate_auto_reply_key", isGenerateAutoReply);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Set isMailFilter
     *
     * @param isMailFilter
     */
    public void setMailFilter(boolean isMailFilter) {
        // No change check here, so every call posts REQUEST_UPDATE_MAIL_FILTER_SETTING.
        mUserPref.setBooleanValue("notification_is_mail_filter_key", isMailFilter);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_MAIL_FILTER_SETTING));
    }

    /**
     * Set Mail Filter List
     *
     * @param mailFilterList mail filter list
     */
    public void setMailFilterList(List<CommunicationMailFilterData> mailFilterList) {
        String newSettingList = ((StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1)).serializeToString(mailFilterList);
        String oldSettingList = mUserPref.getStringValue("notification_mail_filter_list_key");
        // A null serialization and a null stored value both become "" so they can be compared. The
        // event fires only when the serialized text differs.
        newSettingList = (newSettingList == null) ? "" : newSettingList;
        oldSettingList = (oldSettingList == null) ? "" : oldSettingList;
        if (!newSettingList.equals(oldSettingList)) {
            mUserPref.setStringValue("notification_mail_filter_list_key", newSettingList);
            postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_MAIL_FILTER_LIST));
        }
    }

    /**
     * Set Map application
     *
     * @param mapApp MapApp type
     */
    public void setMapApp(int mapApp) {
        if (mapApp == getMapApp()) {
            return;
        }
        mUserPref.setIntValue("map_app_list_key", mapApp);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_MAP_APP));
    }

    /**
     * Set transitModeType setting
     *
     * @param transitModeType list mode for navigation
     */
    public void setNaviTransitMode(final String transitModeType) {
        if (getNaviTransitMode().equals(transitModeType)) {
            return;
        }
        mUserPref.setStringValue("navi_transit_mode", transitModeType);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_NAVI_TRANSIT_MODE));
    }

    /**
     * Set state of navigation mode every startup
     *
     * @param isUseTransitModeEveryTime
     */
    public void setNaviTransitModeEveryTime(final boolean isUseTransitModeEveryTime) {
        if (isUseTransitModeEveryTime == getNaviTransitModeEveryTime()) {
            return;
        }
        mUserPref.setBooleanValue("map_navi_transit_mode_every_time", isUseTransitModeEveryTime);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_MAP_NAVI_TRANSIT_MODE_EVERY_TIME));
    }

    /**
     * Set NewsCategoryList
     *
     * @param newsCategoryList NewsCategoryList
     */
    public void setNewsCategoryList(List<String> newsCategoryList) {
        String nCList = ((StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1)).serializeToString(newsCategoryList);
        String oCList = mUserPref.getStringValue("news_category_list_key");
        nCList = (nCList == null) ? "": nCList;
        oCList = (oCList == null) ? "": oCList;
        // An empty serialization is never stored, so this setter cannot clear the stored category
        // list.
        if (!nCList.isEmpty()) {
            if (!nCList.equals(oCList)) {
                mUserPref.setStringValue("news_category_list_key", nCList);
                postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_NEWS_CATEGORY_ORDER));
            }
        }
    }

    /**
     * Set Notification App Name List
     *
     * @param appList
     */
    public void setNotificationAppList(Map<String,String> appList) {
        // Compared as serialized text, so the same entries in a different iteration order count as
        // a change.
        String nAList = ((StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1)).serializeToString(appList);
        String oAList = mUserPref.getStringValue("notification_app_list_key");
        nAList = (nAList == null) ? "": nAList;
        oAList = (oAList == null) ? "": oAList;
        if(!nAList.equals(oAList)){
            mUserPref.setStringValue("notification_app_list_key", nAList);
            postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_NOTIFICATION_SETTING));

            // The provider receives only the app names. Its write follows the preference write and
            // the event.
            insertSAgentContractDB("notification_app", convertNotificationAppNameList(appList));
        }
    }

    /**
     * Set  notification function setting
     *
     * @param isNotificationFunction
     */
    public void setNotificationFunction(boolean isNotificationFunction) {
        if (isNotificationFunction == isNotificationFunction()) {
            return;
        }
        mUserPref.setBooleanValue("notification_function_key", isNotificationFunction);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_NOTIFICATION_SETTING));
        // The provider stores the flag as 1 or 0.
        insertSAgentContractDB("voice_notification_all", isNotificationFunction ? 1 : 0);
    }

    /**
     * Set user name
     *
     * @param phoneOwnerName
     */
    public void setPhoneOwnerName(final String phoneOwnerName) {
        // Null is rejected. No event is posted here; ClovaPreferenceListener's counterpart,
        // UserPreferenceListener, reports this key when the store changes.
        checkNotNull(phoneOwnerName);
        if (phoneOwnerName.equals(getPhoneOwnerName())) {
            return;
        }
        // The change to "phone_owner_name_key" triggers REQUEST_UPDATE_PHONE_OWNER_NAME through
        // UserPreferenceListener.
        mUserPref.setStringValue("phone_owner_name_key", phoneOwnerName);
    }

    /**
     * Set true for privacy setting
     *
     */
    public void setPrivacy(boolean isPrivacy) {
        if (isPrivacy == isPrivacy()) {
            return ;
        }
        mUserPref.setBooleanValue("privacy_setting", isPrivacy);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_PRIVACY));
    }

    /**
     * Set the period to skip confirm for reply
     *
     * @param period Period
     */
    public void setReplySkipConfirmPeriod(final int period) {
        if (period == getReplySkipConfirmPeriod()) {
            return;
        }
        mUserPref.setIntValue("comm_reply_skip_confirm_period", period);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_COMM_CONFIRM));
    }

    /**
     * Set the ringtone uri for notification uri.
     *
     * @param uri Ringtone uri
     */
    public void setRingtoneUri(Uri uri) {
        // Null is rejected. Compared to the stored value after parsing, and stored as the URI's
        // string form.
        checkNotNull(uri);
        if (getRingtoneUri().equals(uri)){
            return ;
        }
        mUserPref.setStringValue("ringtone_key", uri.toString());
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_RINGTONE));
    }

    /**
     * Set the flag for TTS with song title
     *
     * @param isSongTitleSpeak
     */
    public void setSongTitleSpeak(boolean isSongTitleSpeak) {
        if (isSongTitleSpeak == isSongTitleSpeak()){
            return ;
        }
        mUserPref.setBooleanValue("song_title_speak_type", isSongTitleSpeak);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_SONG_TITLE_SPEAK));
    }

    /**
     * Set whether the speech recognition is starting voice enabled
     *
     * @param isEnabled
     */
    public void setSpeechRecognitionStartingVoiceEnabled(boolean isEnabled) {
        if (isEnabled == isSpeechRecognitionStartingVoiceEnabled()) {
            return ;
        }
        mUserPref.setBooleanValue("speech_recognition_starting_voice_key", isEnabled);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_SPEECH_RECOGNITION_STARTING_VOICE));
    }

    /**
     * Set speech speed.
     *
     * @param speechSpeed Speech speed
     */
    public void setSpeechSpeed(int speechSpeed){
        if(speechSpeed == getSpeechSpeed()){
            return;
        }
        mUserPref.setIntValue("speech_speed_key", speechSpeed);
        postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_SPEECH_SPEED));
    }

    /**
     * Set flag battery level at SummaryInfo
     *
     * @param isPlaceEnable
     */
    public void setSummaryInfoContentBatteryLevel(boolean isPlaceEnable) {
        // Summary-info bits: time 0x1, weather 0x2, battery 0x4, calendar 0x8, greeting begin
        // 0x40, end 0x80, missed call 0x100, missed SMS 0x200, news 0x400.
        setSummaryInfoContentFlag(0x4,isPlaceEnable);
    }

    /**
     * Set flag calendar event at SummaryInfo
     *
     * @param isPlaceEnable
     */
    public void setSummaryInfoContentCalendarEvent(boolean isPlaceEnable) {
        setSummaryInfoContentFlag(0x8,isPlaceEnable);
    }
    /**
     * Set flag greeting begin at SummaryInfo
     *
     * @param isPlaceEnable
     */
    public void setSummaryInfoContentGreetingAtBegin(boolean isPlaceEnable) {
        setSummaryInfoContentFlag(0x40,isPlaceEnable);
    }
    /**
     * Set flag greeting end at SummaryInfo
     *
     * @param isPlaceEnable
     */
    public void setSummaryInfoContentGreetingAtEnd(boolean isPlaceEnable) {
        setSummaryInfoContentFlag(0x80,isPlaceEnable);
    }
    /**
     * Set flag missed call at SummaryInfo
     *
     * @param isPlaceEnable
     */
    public void setSummaryInfoContentGreetingMissedCall(boolean isPlaceEnable) {
        setSummaryInfoContentFlag(0x100,isPlaceEnable);
    }
    /**
     * Set flag missed sms at SummaryInfo
     *
     * @param isPlaceEnable
     */
    public void setSummaryInfoContentGreetingMissedSms(boolean isPlaceEnable) {
        setSummaryInfoContentFlag(0x200,isPlaceEnable);
    }
    /**
     * Set flag news at SummaryInfo
     *
     * @param isPlaceEnable
     */
    public void setSummaryInfoContentGreetingNews(boolean isPlaceEnable) {
        setSummaryInfoContentFlag(0x400,isPlaceEnable);
    }
    /**
     * Set flag time at SummaryInfo
     *
     * @param isPlaceEnable
     */
    public void setSummaryInfoContentTime(boolean isPlaceEnable) {
        setSummaryInfoContentFlag(0x1,isPlaceEnable);
    }
    /**
     * Set flag weather at SummaryInfo
     *
     * @param isPlaceEnable
     */
    public void setSummaryInfoContentWeather(boolean isPlaceEnable) {
        setSummaryInfoContentFlag(0x2,isPlaceEnable);
    }

    /**
     * Set latest startup time for SummaryInfo
     *
     * @param time Milliseconds
     */
    public void setSummaryInfoLastStartupTime(long time) {
        // Stored unconditionally, with no event.
        mUserPref.setLongValue("summary_info_last_startup_time_key", time);
    }

    /**
     * Set is put ear read
     *
     * @param isSummaryInfoPutEarReadFunction
     */
    public void setSummaryInfoPutEarReadFunction(boolean isSummaryInfoPutEarReadFunction) {
        // No change check. The provider row "greeting_message_all" is rewritten as 1 or 0 on every
        // call.
        mUserPref.setBooleanValue("summary_info_function_key", isSummaryInfoPutEarReadFunction);
        insertSAgentContractDB("greeting_message_all", isSummaryInfoPutEarReadFunction ? 1 : 0);
    }

    /**
     * Set the temperature unit
     *
     * @param newValue the temperature unit
     */
    public void setTemperatureUnit(TemperatureUnit newValue) {
        // Null is rejected. No event is posted here; UserPreferenceListener posts
        // REQUEST_UPDATE_TEMPERATURE_UNIT when "temperature_unit_key" changes.
        checkNotNull(newValue);

        if (Objects.equals(getTemperatureUnit(), newValue)) {
            return;
        }
        // Stored as the unit's int value, which getTemperatureUnit maps back through fromInt.
        mUserPref.setIntValue("temperature_unit_key", newValue.getValue());
    }

    /**
     * Set ID adn Name of location of weather
     *
     * @param locationId locationId of weather
     * @param locationName locationName of weather
     */
    public void setWeatherLocation(String locationId, String locationName) {
        // The id and name are checked separately. One event is posted if either changed, and none
        // if both match.
        boolean modified = false;
        if (!getWeatherLocationId().equals(locationId)) {
            mUserPref.setStringValue("weather_location_id_key", locationId);
            modified = true;
        }
        if (!getWeatherLocationName().equals(locationName)) {
            mUserPref.setStringValue("weather_location_name_key", locationName);
            modified = true;
        }
        if (modified) {
            postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_WEATHER_LOCATION));
        }
    }

    /**
     * UserPreference listener to emit a event when updating shared preferences.
     */
    static final class UserPreferenceListener  implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Posts events through the owning model. It is registered in the constructor and removed
         * in destroy.
         */
        private final UserSettingModel mUserSettingModel;

        UserPreferenceListener(UserSettingModel userSettingModel) {
            this.mUserSettingModel = userSettingModel;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // A null key returns before the switch, since switching on a null String throws.
            if (key == null) {
                sLogger.trace("onSharedPreferenceChanged() key={}", key);
                return;
            }
            // Only these two keys produce events. Their setters rely on this listener instead of
            // posting themselves.
            switch (key) {
                case "temperature_unit_key":
                    sLogger.trace("onSharedPreferenceChanged() change TEMPERATURE_UNIT_KEY");
                    mUserSettingModel.postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_TEMPERATURE_UNIT));
                    break;
                case "phone_owner_name_key":
                    sLogger.trace("onSharedPreferenceChanged() change PHONE_OWNER_NAME_KEY");
                    mUserSettingModel.postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_PHONE_OWNER_NAME));
                    break;
                default:
                    sLogger.trace("onSharedPreferenceChanged() key={}", key);
                    break;
            }
        }
    }

    /**
     * ClovaPreference listener to emit a event when updating clova shared preferences.
     */
    static final class ClovaPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Posts events through the owning model. It is registered on the default preferences and
         * removed in destroy.
         */
        private final UserSettingModel mUserSettingModel;

        ClovaPreferenceListener(UserSettingModel userSettingModel) {
            this.mUserSettingModel = userSettingModel;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key == null) {
                sLogger.trace("onSharedPreferenceChanged() key={}", key);
                return;
            }

            // These keys live in the default preferences. Their values are read through
            // getClovaAllowed and getAccuWeatherAllowed.
            switch (key) {
                // CLOVA_ALLOWED_KEY is a compile-time constant, so it can be used as a case label.
                case CLOVA_ALLOWED_KEY:
                    sLogger.trace("onSharedPreferenceChanged() change REQUEST_UPDATE_CLOVA_ALLOWED");
                    mUserSettingModel.postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_CLOVA_ALLOWED));
                    break;
                case "allow_accuweather_usage":
                    sLogger.trace("onSharedPreferenceChanged() change ACCU_WEATHER_PERMISSION_GRANTED");
                    mUserSettingModel.postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_ACCUWEATHER_ALLOWED));
                    break;
                // This key has no getter in this class. Only the change event is posted.
                case "voiceAssistantSetupProgressPref":
                    sLogger.trace("onSharedPreferenceChanged() change ASSISTANT_PERMISSION_GRANTED");
                    mUserSettingModel.postEvent(new UserSettingEvent(UserSettingEvent.UserSettingEventType.REQUEST_UPDATE_ASSISTANT_ALLOWED));
                    break;
                default:
                    sLogger.trace("onSharedPreferenceChanged() key={}", key);
                    break;
            }


        }
    }
}
