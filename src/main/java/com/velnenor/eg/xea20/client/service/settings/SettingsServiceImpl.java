/*
 * Serves app settings and key-assignment lookups, and relays events between setting owners and
 * listeners. Plain getters read the default SharedPreferences; the three-argument getters can
 * switch to a named user preferences file, and the one-argument getString reads a UserPreference
 * store. Key assignments are JSON strings in the default preferences, resolved to a Command and,
 * for contact commands, to contact details read from the contacts provider. A preference-change
 * listener registered in the constructor turns writes to a few known keys into typed callbacks.
 * Gesture training and setup state come from request handlers set from outside, and a single
 * forwarding listener per handler relays their events to this service's own listener sets.
 */
package com.velnenor.eg.xea20.client.service.settings;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.eg.xea20.R;
import com.velnenor.eg.xea20.client.util.SpotUtil;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jp.co.draratro.agent.client.model.setting.UserPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener collection is a CopyOnWriteArraySet, so duplicates are ignored and each dispatch
 * loop iterates a snapshot, letting listeners register or unregister during a callback without
 * ConcurrentModificationException.
 */
public class SettingsServiceImpl implements SettingsService {

    /** SharedPreferences object */
    private final SharedPreferences mDefaultPreferences;
    /**
     * Named preferences file consulted only by the three-argument getInt and getString, and only
     * when prefName equals this file's exact name.
     */
    private final SharedPreferences mUserSharedPreference;
    /**
     * Library-managed store read solely by getString(prefkey); the other getters never touch it.
     */
    private final UserPreference mUserPreference;

    /** Gesture training state listeners */
    private final CopyOnWriteArraySet<GestureTrainingStateListener> mGestureTrainingStateListeners
            = new CopyOnWriteArraySet<>();

    /** Gesture training state listener to forward the call to the listeners */
    private final GestureTrainingStateListener mGestureTrainingStateListener
            = new GestureTrainingStateListener() {
        // Registered on the current gesture training handler; relays the started flag to each
        // registered listener in turn.
        @Override
        public void onStateChange(boolean isStarted) {
            for(GestureTrainingStateListener listener : mGestureTrainingStateListeners) {
                listener.onStateChange(isStarted);
            }
        }
    };

    /** Setup runner state change listeners */
    private final CopyOnWriteArraySet<SetupRunningStateListener> mSetupRunningStateListeners
            = new CopyOnWriteArraySet<>();

    /** Setup runner state change listener to forward the call to the registered listeners */
    private final SetupRunningStateListener mSetupRunningStateListener
            = new SetupRunningStateListener() {
        // Same relay for setup running state, attached to the current setup request handler by
        // setSetupRunningRequestHandler.
        @Override
        public void onStateChange(boolean isStarted) {
            for (SetupRunningStateListener listener : mSetupRunningStateListeners) {
                listener.onStateChange(isStarted);
            }
        }
    };

    /** Daily Assist Sample Readout Listeners */
    private final CopyOnWriteArraySet<DailyAssistSampleReadoutListener>
            mDailyAssistSampleReadoutListeners = new CopyOnWriteArraySet<>();

    /**
     * Relays onPlay and onStop to every registered readout listener, in the same way as the notify
     * methods below.
     */
    private final DailyAssistSampleReadoutListener mDailyAssistSampleReadoutListener
            = new DailyAssistSampleReadoutListener() {
        @Override
        public void onPlay() {
            for (DailyAssistSampleReadoutListener listener : mDailyAssistSampleReadoutListeners) {
                listener.onPlay();
            }
        }
        @Override
        public void onStop() {
            for (DailyAssistSampleReadoutListener listener : mDailyAssistSampleReadoutListeners) {
                listener.onStop();
            }
        }

    };

    /** Daily Assist Sample status display request handler */
    private DailyAssistSampleStatusDisplayRequestHandler mDailyAssistSampleStatusDisplayRequestHandler;

    /** Handler for gesture training requests */
    private GestureTrainingRequestHandler mGestureTrainingRequestHandler;

    /** Handler for setup running requests */
    private SetupRunningRequestHandler mSetupRunningRequestHandler;

    /** Flag for daily assist sample readout */
    private boolean mIsPlayingDailyAssistSample;

    /** Voice assistant setup setting change listeners */
    private final CopyOnWriteArraySet<VoiceAssistantSetupSettingChangeListener>
            mVoiceAssistantSetupSettingChangeListeners = new CopyOnWriteArraySet<>();

    /** User Name Notify Event Listener */
    private final CopyOnWriteArraySet<OnUserNameNotifyEventListener>
            mOnUserNameNotifyEventListener = new CopyOnWriteArraySet<>();

    /** Context object */
    private final Context mContext;

    /** Tag for log output */
    private static final Class<?> CLASS_TAG = SettingsServiceImpl.class;

    /** Key name for mIsActive value  */
    private static final String KEY_IS_ACTIVE = "mIsActive";

    /** Key name for Uri value */
    private static final String KEY_CONTACT_URI = "uri";

    /** Shared preference change listener */
    private final OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener
            = new OnSharedPreferenceChangeListener() {
        // Runs on every change to the default preferences; keys other than the four handled here
        // are ignored. Values are re-read through getBoolean, which reads the same default store
        // this listener watches.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("fit_volume_environment".equals(key)) {
                boolean fitVolumeEnvironment = getBoolean(
                        "fit_volume_environment", false);
                for (FitVolumeEnvironmentSettingChangeListener listener :
                        mFitVolumeEnvironmentSettingChangeListeners) {
                    listener.onFitVolumeEnvironmentSettingChanged(fitVolumeEnvironment);
                }
            } else if("daily_assist_enabled".equals(key) ||
                    "daily_assist_timing_intelligence_trigger".equals(key)) {
                // The intelligent trigger counts as enabled only when both flags are true, so a
                // change to either key re-evaluates the pair; for example daily_assist_enabled
                // true with the timing flag false notifies false.
                boolean isEnableForIntelligentTrigger = getBoolean(
                        "daily_assist_enabled", false)
                        && getBoolean("daily_assist_timing_intelligence_trigger", false);
                for (IntelligentTiggerSettingChangeListener listener :
                        mIntelligentTiggerSettingChangeListeners) {
                    listener.onIntelligentTiggerSettingChanged(isEnableForIntelligentTrigger);
                }

            } else if ("voiceAssistantSetupProgressPref".equals(key)) {
                // Setup progress listeners get the new flag, which defaults to false when the key
                // was removed.
                boolean status = getBoolean("voiceAssistantSetupProgressPref", false);
                for (VoiceAssistantSetupSettingChangeListener listener
                        : mVoiceAssistantSetupSettingChangeListeners) {
                    listener.onChanged(status);
                }
            }
        }
    };

    /** Setting change listener for fit-volume-environment */
    private final CopyOnWriteArraySet<FitVolumeEnvironmentSettingChangeListener>
            mFitVolumeEnvironmentSettingChangeListeners = new CopyOnWriteArraySet<>();

    /** Setting change listener for daily assist intelligent trigger */
    private final CopyOnWriteArraySet<IntelligentTiggerSettingChangeListener>
            mIntelligentTiggerSettingChangeListeners = new CopyOnWriteArraySet<>();

    /**
     * Constructor
     * @param context Context
     */
    public SettingsServiceImpl(Context context) {
        mContext = context;
        mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // This file name must stay identical to the literal compared in getInt and getString with
        // prefName, or those routes stop matching.
        mUserSharedPreference = mContext.getSharedPreferences(
                "com.velnenor.hostapp.xea20.UserPreference", Context.MODE_PRIVATE);
        // Looked up by this app's package name and the UserPreference class; the cast assumes the
        // factory returns that type.
        mUserPreference = (UserPreference) PreferenceFactory.obtain(mContext,
                mContext.getPackageName()).getPreference(UserPreference.class);
        // Registered after all field initializers have run, including the listener sets declared
        // below the anonymous listener, so a callback never meets an uninitialized set.
        mDefaultPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Collect the name, phone type label, and phone number for the given contact URI.
     * The name is only read if the raw contact has a structured name.
     * 
     * @param strUri Phone number list view ContentUri.
     * @return ContactInfo Contact information, or null without contacts permission.
     */
    private ContactInfo getContactInfo(String strUri) {
        // Returns null without READ_CONTACTS; getKeyAssignment treats that null as a reason to
        // report no assignment.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CONTACTS)) {
            return null;
        }

        Uri uri = Uri.parse(strUri);
        // Queries with all columns; only the first row is read, using the Phone data column names.
        Cursor cur = mContext.getContentResolver().query(uri, null, null, null, null);

        String phoneLabel = null;
        String phoneNumber = null;
        String name = null;
        boolean isFullName = false;

        // A null or empty cursor still yields a ContactInfo, with isFullName false and name, label
        // and number all null.
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    // The display name is kept only when the raw contact has a structured given or
                    // family name; otherwise name stays null while label and number are still
                    // filled.
                    isFullName = hasName(mContext, cur.getLong(cur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID)));
                    if (isFullName) {
                        name = cur.getString(cur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    }
                    int phoneType = cur.getInt(cur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Maps the numeric phone type to a localized label; the empty string is what
                    // getTypeLabel receives as the custom label.
                    phoneLabel = ContactsContract.CommonDataKinds.Phone
                            .getTypeLabel(mContext.getResources(),
                                    phoneType, "").toString();
                    phoneNumber = cur.getString(cur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
            } finally {
                // Closed in finally so a failing column lookup still releases the cursor.
                cur.close();
            }
        }
        return new ContactInfo(isFullName, name, phoneLabel, phoneNumber);
    }

    /**
     * Produces the JSON layout that getKeyAssignment parses: one object per Command under its pref
     * key, with mIsActive true only for the given command. The uri field is added only to the
     * active entry and only for SEND_SMS_TO_CONTACT or CALL_TO_CONTACT; a blank uri is logged but
     * stored anyway. With command CALL_TO_CONTACT, that entry becomes {mIsActive:true, uri:...}
     * and every other entry {mIsActive:false}.
     */
    private String getJsonString(Command command, String uri) {
        JSONObject jObj = new JSONObject();
        JSONObject jKeyObj;
        for (Command tmpCommand : Command.values()) {
            jKeyObj = new JSONObject();
            try {
                boolean isActive = tmpCommand.equals(command);
                jKeyObj.put(KEY_IS_ACTIVE, isActive);

                if (isActive && (tmpCommand.equals(Command.SEND_SMS_TO_CONTACT)
                        || tmpCommand.equals(Command.CALL_TO_CONTACT))) {
                    if (StringUtils.isBlank(uri)) {
                        EgfwLog.w(CLASS_TAG, "getJsonString: Contact URI is empty.");
                    }
                    jKeyObj.put(KEY_CONTACT_URI, uri);
                }
                jObj.put(tmpCommand.getPrefKey(), jKeyObj);
            } catch (JSONException e) {
                EgfwLog.w(CLASS_TAG, "getJsonString: JSONException occurred", e);
            }
        }
        return jObj.toString();
    }

    /**
     * Verify that the raw contact has a structured name with a given or family name.
     *
     * @param context Context
     * @param id Raw contact id
     * @return true/false
     */
    private static boolean hasName(Context context, long id) {
        // No query is made when context is null or contacts permission is missing; the result is
        // then false.
        if (context == null || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS)) {
            return false;
        }
        boolean result = false;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        // Matches the structured-name row of this raw contact, passing the id and MIME type as
        // bound arguments.
        String selection = ContactsContract.Data.RAW_CONTACT_ID + "=?" + " AND "
                + ContactsContract.Contacts.Data.MIMETYPE + "=?";
        String[] selectionArgs = new String[] {
                Long.toString(id),
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
        };
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String st = null;
                    String lt = null;
                    st = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    lt = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    // True when either part is non-null; an empty string still counts as a name.
                    result = !(st == null && lt == null);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public Map<String, ?> getAll() {
        return mDefaultPreferences.getAll();
    }

    @Override
    public boolean getBoolean(String prefkey, boolean def) {
        return mDefaultPreferences.getBoolean(prefkey, def);
    }

    @Override
    public float getFloat(String prefkey, float def) {
        return mDefaultPreferences.getFloat(prefkey, def);
    }

    @Override
    public int getInt(String prefkey, int def) {
        return mDefaultPreferences.getInt(prefkey, def);
    }

    /**
     * Only an exact match on the user preferences file name reads that file; every other name
     * falls back to the default preferences. prefName must not be null, since equals is called on
     * it.
     */
    @Override
    public int getInt(String prefName, String prefkey, int def) {
        int value = def;
        String prefNameUserPref = "com.velnenor.hostapp.xea20.UserPreference";
        if (prefName.equals(prefNameUserPref)) {
            value = mUserSharedPreference.getInt(prefkey, def);
        } else {
            value = mDefaultPreferences.getInt(prefkey, def);
        }
        return value;
    }

    /**
     * Resolves the stored JSON for a key into the first Command, in enum order, whose entry has
     * mIsActive true. Returns null for a null or unknown key name, a missing or empty stored
     * string, malformed JSON, no active entry, or an active entry with a uri whose contact cannot
     * be read.
     */
    @Override
    public KeyAssignment getKeyAssignment(String keyName) {

        EgfwLog.i(CLASS_TAG, "getKeyAssignment(keyName=%s)", keyName);

        KeyAssignment keyAssign = null;

        // Key.contains guards Key.valueOf, which throws IllegalArgumentException for a name that
        // is not a constant.
        if (keyName != null && Key.contains(keyName)) {

            Key key = Key.valueOf(keyName);
            String prefKey = key.getPrefKey();

            // The assignment JSON lives in the default preferences, read with the two-argument
            // getString.
            String keyDict = getString(prefKey, null);
            if (keyDict == null || keyDict.length() == 0) {
                EgfwLog.i(CLASS_TAG, "getKeyAssignment: prefkey[%s] is null or length=0", prefKey);
                return null;
            }

            try {
                JSONObject jObj = new JSONObject(keyDict);

                for (Command command : Command.values()) {

                    // Commands absent from the stored JSON are skipped, so JSON holding only some
                    // commands still parses.
                    if (!jObj.has(command.getPrefKey())) {
                        continue;
                    }

                    JSONObject jKeyObj = jObj.getJSONObject(command.getPrefKey());
                    if (jKeyObj == null) {
                        continue;
                    }

                    // The loop stops at the first active entry, so any later entry also marked
                    // active is ignored.
                    if (jKeyObj.has(KEY_IS_ACTIVE)
                            && jKeyObj.getBoolean(KEY_IS_ACTIVE)) {
                        ContactInfo contact = null;
                        if (jKeyObj.has(KEY_CONTACT_URI)) {
                            String uri = jKeyObj.getString(KEY_CONTACT_URI);
                            contact = getContactInfo(uri);
                            // Without contacts permission a contact command becomes no assignment:
                            // the break leaves keyAssign null.
                            if (contact == null) {
                                break;
                            }
                        }
                        // Commands stored without a uri get a null contact.
                        keyAssign = new KeyAssignment(key, command, contact);
                        break;
                    }

                }
            } catch (JSONException e) {
                // Any JSON error, including a command entry that is not an object, yields null.
                EgfwLog.w(CLASS_TAG, "getKeyAssignment: JSONException occurred", e);
                keyAssign = null;
            }

        } else {
            EgfwLog.w(CLASS_TAG, "getKeyAssignment: keyName is invalid");
        }

        return keyAssign;
    }

    /**
     * Needs the valid flag set and a non-empty destination, otherwise returns an empty string. An
     * empty body selects the destination-only template; otherwise the template gets destination
     * then body.
     */
    @Override
    public String getLineMessageToSend() {
        // Preference key names come from string resources rather than literals.
        String validKey = mContext.getString(R.string.pref_key_send_line_message_valid);
        boolean valid = mDefaultPreferences.getBoolean(validKey, false);
        if (!valid) {
            return "";
        }

        String destKey = mContext.getString(R.string.pref_key_send_line_message_dest);
        String dest = mDefaultPreferences.getString(destKey, "");
        if (dest.isEmpty()) {
            return "";
        }

        String bodyKey = mContext.getString(R.string.pref_key_send_line_message_body);
        String body = mDefaultPreferences.getString(bodyKey, "");
        if (body.isEmpty()) {
            return mContext.getString(R.string.host_strings_send_line_message_send_line_txt, dest);

        } else {
            return mContext.getString(R.string.host_strings_send_line_message_send_line_to_text,
                    dest, body);
        }
    }

    @Override
    public long getLong(String prefkey, long def) {
        return mDefaultPreferences.getLong(prefkey, def);
    }

    @Override
    public String getString(String prefkey) {
        // Unlike every other getter, this reads the UserPreference store, not SharedPreferences.
        String str = mUserPreference.getStringValue(prefkey);
        return str;
    }

    @Override
    public String getString(String prefkey, String def) {
        return mDefaultPreferences.getString(prefkey, def);
    }

    /**
     * Same routing as getInt with prefName: an exact file-name match reads the user file, anything
     * else the defaults; prefName must be non-null.
     */
    @Override
    public String getString(String prefName, String prefkey, String def) {
        String value = def;
        String prefNameUserPref = "com.velnenor.hostapp.xea20.UserPreference";
        if (prefName.equals(prefNameUserPref)) {
            value = mUserSharedPreference.getString(prefkey, def);
        } else {
            value = mDefaultPreferences.getString(prefkey, def);
        }
        return value;
    }

    @Override
    public Set<String> getStringSet(String prefkey, Set<String> def) {
        return mDefaultPreferences.getStringSet(prefkey, def);
    }

    @Override
    public boolean isLanguageJapanese() {
        return SpotUtil.isLanguageJapanese(mContext);

    }

    @Override
    public boolean isPlayingDailyAssistSample() {
        return mIsPlayingDailyAssistSample;
    }

    @Override
    public boolean isStartedGestureTraining() {
        // False while no handler is set; otherwise the handler's own state decides.
        if (mGestureTrainingRequestHandler != null
                && mGestureTrainingRequestHandler.isStartedGestureTraining()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isStartedSetup() {
        // As with gesture training, having no setup handler means not started.
        if (mSetupRunningRequestHandler != null
                && mSetupRunningRequestHandler.isStartedSetup()) {
            return true;
        }
        return false;
    }

    @Override
    public void notifyPlayDailyAssistSampleReadoutEvent() {
        // Listeners run on the caller's thread, one after another, over a snapshot of the set.
        for (DailyAssistSampleReadoutListener listener : mDailyAssistSampleReadoutListeners) {
            listener.onPlay();
        }
    }

    @Override
    public void notifyStopDailyAssistSampleReadoutEvent() {
        for (DailyAssistSampleReadoutListener listener : mDailyAssistSampleReadoutListeners) {
            listener.onStop();
        }
    }

    @Override
    public void registerDailyAssistSampleReadoutListener(DailyAssistSampleReadoutListener listener) {
        // A listener already in the set is not added twice, so it gets each event once.
        mDailyAssistSampleReadoutListeners.add(listener);
    }

    @Override
    public void registerFitVolumeEnvironmentSettingChangeListener(
            FitVolumeEnvironmentSettingChangeListener listener) {
        mFitVolumeEnvironmentSettingChangeListeners.add(listener);
    }

    @Override
    public void registerGestureTrainingStateListener(GestureTrainingStateListener listener) {
        mGestureTrainingStateListeners.add(listener);
    }

    @Override
    public void registerIntelligentTriigerSettingChangeListener(
            IntelligentTiggerSettingChangeListener listener) {
        mIntelligentTiggerSettingChangeListeners.add(listener);
    }

    @Override
    public void registerListener(OnUserNameNotifyEventListener listener) {
        mOnUserNameNotifyEventListener.add(listener);
    }

    @Override
    public void registerSetupRunningStateListener(SetupRunningStateListener listener) {
        mSetupRunningStateListeners.add(listener);
    }

    @Override
    public void registerVoiceAssistantSetupSettingChangeListener(
            VoiceAssistantSetupSettingChangeListener listener) {
        mVoiceAssistantSetupSettingChangeListeners.add(listener);
    }

    @Override
    public void sendUserName(String userName) {
        // The name is passed through unchanged, null included, to each listener.
        for (OnUserNameNotifyEventListener listener : mOnUserNameNotifyEventListener) {
            listener.onUserNameNotified(userName);
        }
    }

    @Override
    public void setDailyAssistSamplePlayerStatus(final boolean isPlaying) {
        // The flag is stored even when no handler is set, so isPlayingDailyAssistSample stays
        // current; a handler set later is not sent the stored status.
        mIsPlayingDailyAssistSample = isPlaying;
        if (mDailyAssistSampleStatusDisplayRequestHandler != null) {
            mDailyAssistSampleStatusDisplayRequestHandler
                    .setPlayerStatus(mIsPlayingDailyAssistSample);
        }
    }

    @Override
    public void setDailyAssistSampleStatusDisplayRequestHandler(
            DailyAssistSampleStatusDisplayRequestHandler requestHandler) {
        mDailyAssistSampleStatusDisplayRequestHandler = requestHandler;

    }

    /**
     * Moves the forwarding listener from the old handler to the new one, so events reach the
     * registered listeners from one handler at a time. Passing null only detaches; passing the
     * current handler again unregisters and re-registers it.
     */
    @Override
    public void setGestureTrainingRequestHandler(GestureTrainingRequestHandler requestHandler) {
        EgfwLog.d(CLASS_TAG, "setGestureTrainingRequestHandler");
        // Captured before the field is overwritten so the old handler can still be detached.
        GestureTrainingRequestHandler oldHandler = mGestureTrainingRequestHandler;
        mGestureTrainingRequestHandler = requestHandler;
        if (oldHandler != null) {
            oldHandler.unregisterGestureTrainingStateListener(mGestureTrainingStateListener);
        }

        if (mGestureTrainingRequestHandler == null) {
            return;
        }

        mGestureTrainingRequestHandler.registerGestureTrainingStateListener(
                mGestureTrainingStateListener);
    }

    /**
     * Same swap as setGestureTrainingRequestHandler, for the setup state listener.
     */
    @Override
    public void setSetupRunningRequestHandler(SetupRunningRequestHandler requestHandler) {
        EgfwLog.d(CLASS_TAG, "setSetupRunningRequestHandler");
        SetupRunningRequestHandler oldHandler = mSetupRunningRequestHandler;
        mSetupRunningRequestHandler = requestHandler;
        if (oldHandler != null) {
            oldHandler.unregisterSetupRunningStateListener(mSetupRunningStateListener);
        }

        if (mSetupRunningRequestHandler == null) {
            return;
        }

        mSetupRunningRequestHandler.registerSetupRunningStateListener(
                mSetupRunningStateListener);
    }

    @Override
    public void unregisterDailyAssistSampleReadoutListener(
            DailyAssistSampleReadoutListener listener) {
        // Removing a listener that was never registered does nothing.
        mDailyAssistSampleReadoutListeners.remove(listener);
    }

    @Override
    public void unregisterFitVolumeEnvironmentSettingChangeListener(
            FitVolumeEnvironmentSettingChangeListener listener) {
        mFitVolumeEnvironmentSettingChangeListeners.remove(listener);
    }

    @Override
    public void unregisterGestureTrainingStateListener(GestureTrainingStateListener listener) {
        mGestureTrainingStateListeners.remove(listener);
    }

    @Override
    public void unregisterIntelligentTriigerSettingChangeListener(
            IntelligentTiggerSettingChangeListener listener) {
        mIntelligentTiggerSettingChangeListeners.remove(listener);
    }

    @Override
    public void unregisterListener(OnUserNameNotifyEventListener listener) {
        mOnUserNameNotifyEventListener.remove(listener);
    }

    @Override
    public void unregisterSetupRunningStateListener(SetupRunningStateListener listener) {
        mSetupRunningStateListeners.remove(listener);
    }

    @Override
    public void unregisterVoiceAssistantSetupSettingChangeListener(
            VoiceAssistantSetupSettingChangeListener listener) {
        mVoiceAssistantSetupSettingChangeListeners.remove(listener);
    }

}
