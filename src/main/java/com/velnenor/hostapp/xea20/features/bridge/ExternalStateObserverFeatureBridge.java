package com.velnenor.hostapp.xea20.features.bridge;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velnenor.device.ResultCode;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.client.service.sco.ScoManager;
import com.velnenor.eg.xea20.client.service.sco.ScoManager.RequestType;
import com.velnenor.eg.xea20.client.util.SpeechFileMaker;
import com.velnenor.eg.xea20.pfservice.sco.ScoObserveService;
import com.velnenor.eg.xea20.pfservice.sco.ScoObserveService.ScoState;
import com.velnenor.eg.xea20.pfservice.sco.ScoObserveService.ScoStateListener;
import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SendCallerNameReadoutFileRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteController;
import com.velnenor.hostapp.xea20.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xea20.settings.ReadOutCallerNameSettings;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.util.PermissionUtil;
import com.velnenor.hostapp.xea20.util.Xea20VersionUtil;
import com.velnenor.profile.ProfileConnectionManager;
import com.velnenor.wav2opus.Wav2Opus;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ExternalStateObserverFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<ExternalStateObserverFeatureBridge> LOG_TAG = ExternalStateObserverFeatureBridge.class;
    /**
     * Caller-name readout requires a device master version of at least this value; the string is
     * converted once into the integer form that is compared against mMasterVersionValue.
     */
    private static final String READ_OUT_CALLER_NAME_DEVICE_VERSION_STRING ="1.2.1";
    private static final int READ_OUT_CALLER_NAME_DEVICE_VERSION = Xea20VersionUtil.getVersionValue(READ_OUT_CALLER_NAME_DEVICE_VERSION_STRING);
    /**
     * Fixed names in the app files directory, so each readout overwrites the files from the
     * previous one.
     */
    private static final String CALLER_NAME_WAV_FILE = "caller_name_file.wav";
    private static final String CALLER_NAME_OPUS_FILE = "caller_name_file.opus";
    /**
     * Encoder settings passed to Wav2Opus.convertWavToOpus: one channel, 16000 Hz sampling, a bit
     * rate of 16000 and a frame size of 320.
     */
    private static final int BIT_RATE = 16000;
    private static final int SAMPLING_RATE = 16000;
    private static final int NUM_CHANNEL = 1;
    private static final int FRAME_SIZE = 320;

    /**
     * Checked by the permission poll; while this permission is missing, the voice assistant setup
     * progress is reset.
     */
    private static final String[] MIC_PERMISSIONS = new String[] {
            Manifest.permission.RECORD_AUDIO
    };

    private Context mContext;
    /**
     * Guards enable() and disable(), so repeated calls neither queue duplicate poll loops nor
     * register the device-info listener twice.
     */
    private boolean mIsEnabled = false;
    /**
     * The handler is bound to mPollingThread's looper, so every poll step runs on that thread
     * rather than on the caller's.
     */
    private PollingHandler mPollingHandler;
    private HandlerThread mPollingThread;

    private TelephonyManager mTelephonyManager;
    private AccessoryRemoteController mAccessoryRemoteController;
    private AccessoryController mAccessoryController;
    private DeviceInfoController mDeviceInfoController;
    private ProfileConnectionManager mProfilesController;

    /**
     * To observe the State of music playing
     */
    private AudioManager mAudioManager;

    /**
     * To observe the State of Voice call
     */
    private String mLastCallNumber;

    private EgfwClientController mEgfwClientController;
    private ExternalStateObserverController mExternalStateObserverController;
    private TelephonyService mTelephonyService;
    private ScoObserveService mScoObserveService;
    /**
     * SCO state seen at the previous poll; a difference from the current state is what raises a
     * ScoStateListener event.
     */
    private boolean mPrevScoIsOn = false;
    /**
     * Listeners notified by the telephony poll; a CopyOnWriteArraySet lets the platform register
     * listeners while the polling thread iterates, and adding the same listener twice has no
     * effect.
     */
    private CopyOnWriteArraySet<TelephonyService.PfsCallStateListener> mPfsCallStateListenerList = new CopyOnWriteArraySet<TelephonyService.PfsCallStateListener>();
    /**
     * Installed on TelephonyService once the platform is created; it answers the platform's
     * queries from this bridge's telephony state.
     */
    private TelephonyService.RequestHandler mRequestHandler = new TelephonyService.RequestHandler() {

        @Override
        public void registerStateListener(TelephonyService.PfsCallStateListener listener) {
            mPfsCallStateListenerList.add(listener);
        }

        @Override
        public void unregisterStateListener(TelephonyService.PfsCallStateListener listener) {
            mPfsCallStateListenerList.remove(listener);
        }

        @Override
        public TelephonyService.CallStateInfo getCallState() {
            return handleGetCallState();
        }

        @Override
        public TelephonyService.CallInfo getLastMissedCall() {
            // Returns null when the call log permission is missing or no missed call exists.
            return queryLastMissedCall();
        }

        // Runs entirely on the calling thread. Every check in confirmReadoutCallerName must pass
        // and the text must be non-empty. The text is then synthesized to WAV, converted to Opus
        // and posted to the last accessory. Any failure returns silently, and nothing is reported
        // back to the caller.
        @Override
        public void readoutCallerName(String text) {

            HostAppLog.d(LOG_TAG, "readoutCallerName");

            if (!confirmReadoutCallerName()){
                return;
            }

            // An empty string stops here, before any file is written.
            if (text.isEmpty()) {
                return;
            }

            HostAppLog.d(LOG_TAG, "readoutCallerName() text=" + text);

            SpeechFileMaker speechFileMaker = new SpeechFileMaker(mContext);
            String wav_file_name = mContext.getFilesDir() + "/" + CALLER_NAME_WAV_FILE;

            // syncCreate writes the WAV before returning; any result other than SUCCESS ends the
            // readout, so no conversion and no accessory request follow.
            SpeechFileMaker.Result makingResult = speechFileMaker.syncCreate(
                    text,
                    wav_file_name);
            if (makingResult != SpeechFileMaker.Result.SUCCESS) {
                return;
            }
            String opus_file_name = mContext.getFilesDir() + "/" + CALLER_NAME_OPUS_FILE;

            Wav2Opus  objWav2Opus= new Wav2Opus();
            // Reads the WAV just written and writes the Opus file next to it in the files
            // directory, using the encoder constants.
            objWav2Opus.convertWavToOpus(wav_file_name, opus_file_name, NUM_CHANNEL, SAMPLING_RATE, BIT_RATE, FRAME_SIZE);

            // The target is whichever accessory the controller last reported, not one chosen by
            // the caller.
            Accessory accessory = mAccessoryController.getLastAccessory();
            HostAppLog.d(LOG_TAG, "SendCallerNameReadoutFileRequest opus file name: " + opus_file_name);

            // The outcome is only logged; the platform is not told whether the accessory accepted
            // the file.
            SendCallerNameReadoutFileRequest request = new SendCallerNameReadoutFileRequest(opus_file_name, new SdicGenericRequestCallback() {
                @Override
                public void onResult(ResultCode resultCode) {
                    HostAppLog.d(LOG_TAG, "SendCallerNameReadoutFileRequest onResult:" + resultCode);
                }
            });
            HostAppLog.d(LOG_TAG, "readoutCallerName post request to Accessory");

            accessory.post(request);
        }

        // Maps the live TelephonyManager state to the platform CallState. Caller details are
        // attached only while ringing, looked up from the number that mPhoneStateListener stored;
        // in any other state the call info is null.
        private TelephonyService.CallStateInfo handleGetCallState() {
            int callState = mTelephonyManager.getCallState();
            TelephonyService.CallState call_state = TelephonyService.CallState.get(callState);

            TelephonyService.CallInfo call_info = null;
            if (callState == TelephonyManager.CALL_STATE_RINGING) {
                call_info = queryCallerInfo(mLastCallNumber);
            }

            return new TelephonyService.CallStateInfo(call_state, call_info);
        }

        // Checks run in order and the first failure logs its reason and returns false.
        // mMasterVersionValue stays -1 until device info with versions arrives. The final check
        // limits readout to the moment the phone is ringing.
        private boolean confirmReadoutCallerName() {

            if (mMasterVersionValue < READ_OUT_CALLER_NAME_DEVICE_VERSION) {
                HostAppLog.d(LOG_TAG, "readoutCallerName() Version 1.2.1 or higher is required");
                return false;
            }

            if (hasReadContactsPermission() == false) {
                HostAppLog.d(LOG_TAG, "readoutCallerName() Host app has no permission for reading contacts");
                return false;
            }

            if (hasCallPhonePermission() == false) {
                HostAppLog.d(LOG_TAG, "readoutCallerName() Host app has no permission for call phone");
                return false;
            }

            if (ReadOutCallerNameSettings.isEnable(mContext) == false) {
                HostAppLog.d(LOG_TAG, "readoutCallerName() Read out caller name disabled");
                return false;
            }

            if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                HostAppLog.d(LOG_TAG, "readoutCallerName() State is not ringing");
                return false;
            }

            return true;
        }

    };

    /**
     * Listeners told about SCO transitions by the SCO poll; it uses the same copy-on-write set for
     * the same cross-thread reason as the call-state listeners.
     */
    private CopyOnWriteArraySet<ScoObserveService.ScoStateListener> mScoStateListenerList = new CopyOnWriteArraySet<ScoObserveService.ScoStateListener>();
    private ScoManager mScoManager;
    /**
     * Installed on ScoObserveService once the platform is created.
     */
    private ScoObserveService.RequestHandler mScoObserveRequestHandler = new ScoObserveService.RequestHandler() {

        @Override
        public void registerStateListener(ScoObserveService.ScoStateListener listener) {
            mScoStateListenerList.add(listener);
        }

        @Override
        public void unregisterStateListener(ScoObserveService.ScoStateListener listener) {
            mScoStateListenerList.remove(listener);
        }

        @Override
        public boolean getOtherAppUseSco() {
            // Reports another app only when SCO is connecting and ScoManager's last request was
            // not START. For example, connecting with last request STOP gives true, and not
            // connecting gives false whatever the last request was.
            if (!mScoManager.isScoConnecting() || mScoManager.getLastRequest() == ScoManager.RequestType.START) {
                HostAppLog.d(LOG_TAG, "getOtherAppUseSco() return false");
                return false;
            } else {
                HostAppLog.d(LOG_TAG, "getOtherAppUseSco() return true");
                return true;
            }
        }

    };

    /**
     * Only RINGING has an effect. Idle and off-hook leave the stored number untouched, so it keeps
     * the last ringing caller until the next ring.
     */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Keep the caller's incomingNumber.
                    HostAppLog.d(LOG_TAG, "PhoneStateListener RINGING. Call from:" + incomingNumber);
                    // A null number is stored as empty, so queryCallerInfo later returns a bare
                    // CallInfo without querying contacts.
                    mLastCallNumber = (incomingNumber != null ? incomingNumber : "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When either watched key changes, the phone listener is removed and added again.
     * TelephonyManager then registers it afresh and reports the current call state to it once
     * more.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Keys are resolved from resources on every change and compared with the
                    // changed key; other keys are ignored.
                    String voiceAssistantKey = mContext.getString(R.string.voice_assistant_setup_progress_preference_key);
                    String readOutCallerNameKey = mContext.getString(R.string.pref_key_read_out_caller_name);

                    if (voiceAssistantKey.equals(key) || readOutCallerNameKey.equals(key)) {
                        HostAppLog.d(LOG_TAG, "mPreferenceListener assistant setup state changed");

                        // Skips re-registration if the telephony service was not obtained.
                        if (mTelephonyManager != null) {
                            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                    }
                }
            };

    private TutorialSettingsManager mTutorialSettingsManager;

    /**
     * Order matters. The polling thread is started before its handler is built, and listeners are
     * registered before the platform connection. connectPlatformService returns at once, and the
     * request handlers are installed later from its callback.
     */
    public ExternalStateObserverFeatureBridge(ExternalStateObserverController externalStateObserverController, Context context) {
        mContext = context;
        mExternalStateObserverController = externalStateObserverController;

        mAccessoryRemoteController = Feature.get("hostapp_feature_remote_control", mContext);
        mEgfwClientController = Feature.get("egfw_client", mContext);
        mAccessoryController = Feature.get("hdl_feature_accessory", mContext);
        mDeviceInfoController = Feature.get("swap_feature_device_info", mContext);
        mScoManager = ScoManager.getInstance(mContext);
        mPollingThread = new HandlerThread("ExternalStateObserver_polling");
        // getLooper() waits for the started thread's looper, so start() must come before the
        // PollingHandler is created.
        mPollingThread.start();
        mPollingHandler = new PollingHandler(mPollingThread.getLooper());
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mProfilesController = Feature.get("hdl_feature_profiles", context);
        mTutorialSettingsManager = new TutorialSettingsManager(context);
        // Registered at construction, independent of enable(), so ringing numbers are recorded
        // even while polling is stopped.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        PreferenceManager.getDefaultSharedPreferences(mContext)
                .registerOnSharedPreferenceChangeListener(mPreferenceListener);

        connectPlatformService();
    }

    /**
     * Until onCreated runs, mTelephonyService and mScoObserveService stay null and platform
     * queries are not routed to this bridge's handlers.
     */
    private void connectPlatformService() {
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {
            @Override
            public void onCreated() {
                mTelephonyService = mEgfwClientController.findRegisteredPlatformService(TelephonyService.class);
                mTelephonyService.setRequestHandler(mRequestHandler);

                mScoObserveService = mEgfwClientController.findRegisteredPlatformService(ScoObserveService.class);
                mScoObserveService.setRequestHandler(mScoObserveRequestHandler);
            }
        });
    }

    /**
     * Builds a CallInfo for a ringing number, filling mName from contacts when possible. The
     * returned number keeps its original form with separators; only the lookup copy is stripped.
     */
    private TelephonyService.CallInfo queryCallerInfo(String telephoneNumber){
        TelephonyService.CallInfo callInfo = new TelephonyService.CallInfo();

        callInfo.mTelephoneNumber = telephoneNumber;

        // A null number comes back as an empty number; an empty number comes back unchanged, and
        // in both cases contacts are not queried.
        if (telephoneNumber == null) {
            callInfo.mTelephoneNumber = "";
            return callInfo;
        } else if (telephoneNumber.isEmpty()) {
            return callInfo;
        }

        // Without contacts permission only the number is filled in and mName is left unset.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
            HostAppLog.d(LOG_TAG, "queryCallerInfo permission is not granted");
            return callInfo;
        }

        // Dashes and spaces are removed so both lookups compare digits only; for example, "03-12
        // 34" becomes "031234".
        telephoneNumber = telephoneNumber.replace("-", "");
        telephoneNumber = telephoneNumber.replace(" ", "");

        // Tries the exact E.164 match first and falls back to the pattern search only when that
        // finds nothing.
        Cursor cursor = queryCallerInfoNormal(telephoneNumber);
        if (cursor == null) {
            cursor = queryCallerInfoSubstitute(telephoneNumber);
        }

        if (cursor == null) {
            return callInfo;
        }

        // Both lookups put DISPLAY_NAME at index 2 and return a cursor positioned on the matched
        // row, so one read serves either path.
        callInfo.mName = cursor.getString(2);
        callInfo.mIsAnonymous = (callInfo.mTelephoneNumber == null || callInfo.mTelephoneNumber.isEmpty());

        HostAppLog.d(LOG_TAG, "queryCallerInfo number:" + callInfo.mTelephoneNumber + " name:" + callInfo.mName + " anonymous:" + callInfo.mIsAnonymous);

        // The helpers close their cursor only when they return null, so the cursor handed back is
        // closed here.
        cursor.close();
        return callInfo;
    }

    /**
     * Formats the number to E.164 using the default locale's country and matches it exactly
     * against NORMALIZED_NUMBER. Returns an open cursor on the first match for the caller to
     * close, or null when formatting fails, the query gives no cursor or no row matches.
     */
    private Cursor queryCallerInfoNormal(String phoneNumber) {
        String phoneNumberFormat = PhoneNumberUtils.formatNumberToE164(phoneNumber, Locale.getDefault().getCountry());
        HostAppLog.d(LOG_TAG, "queryCallerInfoNormal formatted phone number:[" + phoneNumberFormat + "]");

        // formatNumberToE164 returns null for numbers it cannot parse for that region, and the
        // exact match is then skipped.
        if (phoneNumberFormat == null) {
            HostAppLog.d(LOG_TAG, "queryCallerInfoNormal invalid phone number:[" + phoneNumber + "]");
            return null;
        }

        ContentResolver cr = mContext.getContentResolver();
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };
        String[] selectionArgs = new String[] {
                phoneNumberFormat
        };
        Cursor cursor = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + "=?",
                selectionArgs,
                null);

        if (cursor == null) {
            HostAppLog.d(LOG_TAG, "queryCallerInfoNormal cursor is null");
            return null;
        }

        if (!cursor.moveToFirst()) {
            HostAppLog.d(LOG_TAG, "queryCallerInfoNormal cursor is empty");
            cursor.close();
            return null;
        }

        return cursor;
    }

    /**
     * Fallback for contacts whose stored NUMBER contains separators. A LIKE pattern with a
     * wildcard between digits narrows the rows, and each candidate is then stripped of dashes and
     * spaces and must equal the search number exactly. Returns the cursor left on the first exact
     * match, or closes it and returns null.
     */
    private Cursor queryCallerInfoSubstitute(String phoneNumber) {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };
        String[] selectionArgs = new String[] {
                getNumberPattern(phoneNumber)
        };
        Cursor cursor = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
                selectionArgs,
                null);

        if (cursor == null) {
            HostAppLog.d(LOG_TAG, "queryCallerInfoSubstitute cursor is null");
            return null;
        }

        // For the number "0312" the pattern "0%3%1%2" lets through both "03-12" and "03912"; after
        // stripping, "03-12" equals "0312" and is returned, while "03912" does not and is skipped.
        while (cursor.moveToNext()) {
            String databasePhoneNumber = cursor.getString(1);
            if (databasePhoneNumber != null) {
                databasePhoneNumber = databasePhoneNumber.replace("-", "");
                databasePhoneNumber = databasePhoneNumber.replace(" ", "");

                if (phoneNumber.equals(databasePhoneNumber)) {
                    return cursor;
                }
            }
        }

        cursor.close();
        return null;
    }

    /**
     * Interleaves a LIKE wildcard after every character but the last; for example, "0312" gives
     * "0%3%1%2". With no leading or trailing wildcard, the whole stored value must begin and end
     * with the number's first and last characters.
     */
    private static String getNumberPattern(String phoneNumber) {
        StringBuilder pattern = new StringBuilder();

        int length = phoneNumber.length();
        for (int i = 0; i < length - 1; i++){
            pattern.append(phoneNumber.charAt(i));
            pattern.append('%');
        }
        pattern.append(phoneNumber.charAt(length - 1));
        return pattern.toString();
    }

    /**
     * Turns a CallLog type code into its name; any other code gives "UNKNOWN".
     */
    private String convertCallLogType(int supportedType){
        switch (supportedType) {
            case CallLog.Calls.INCOMING_TYPE:
                return "INCOMING_TYPE";
            case CallLog.Calls.OUTGOING_TYPE:
                return "OUTGOING_TYPE";
            case CallLog.Calls.MISSED_TYPE:
                return "MISSED_TYPE";
        }
        return "UNKNOWN";
    }

    /**
     * Returns the most recent missed call from the call log, or null when the permission is
     * missing, the query gives no cursor or there is no missed call.
     */
    private TelephonyService.CallInfo queryLastMissedCall() {
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = new String[] {
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DATE,
                CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NUMBER_TYPE,
                CallLog.Calls.TYPE
        };
        String[] selectionArgs = new String[] {
                Integer.toString(CallLog.Calls.MISSED_TYPE)
        };

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG)!= PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        // Filtering on MISSED_TYPE and sorting by DATE descending makes the first row the latest
        // missed call.
        Cursor cursor = cr.query(
                CallLog.Calls.CONTENT_URI,
                projection,
                CallLog.Calls.TYPE + "=?",
                selectionArgs,
                CallLog.Calls.DATE + "  DESC");

        if (cursor == null) {
            return null;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        TelephonyService.CallInfo callInfo = new TelephonyService.CallInfo();

        callInfo.mName = cursor.getString(0);
        // DATE holds milliseconds since the epoch and is read here as a string.
        callInfo.mDate = cursor.getString(1);
        callInfo.mTelephoneNumber = cursor.getString(2);
        callInfo.mPhoneType = cursor.getString(3);
        // The selection only admits missed calls, so this always yields "MISSED_TYPE".
        callInfo.mCallType = convertCallLogType(cursor.getInt(4));
        callInfo.mIsAnonymous = (callInfo.mTelephoneNumber == null || callInfo.mTelephoneNumber.isEmpty());

        cursor.close();
        return callInfo;
    }

    /**
     * Used by confirmReadoutCallerName together with hasReadContactsPermission.
     */
    private boolean hasCallPhonePermission() {
        int permissionResult = ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.CALL_PHONE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private boolean hasReadContactsPermission() {
        int permissionResult = ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_CONTACTS);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Forwards to the controller; the null check lets the bridge run without one, and the
     * telephony poll then only reschedules itself.
     */
    private void setTelephonyCallState(int callState) {
        if (mExternalStateObserverController != null) {
            mExternalStateObserverController.setTelephonyCallState(callState);
        }
    }

    private void setMusicPlaying(boolean playing) {
        if (mExternalStateObserverController != null) {
            mExternalStateObserverController.setMusicPlaying(playing);
        }
    }

    /**
     * Written by mDeviceInfoListener and read by confirmReadoutCallerName; it stays -1 until
     * device info with at least one version arrives.
     */
    private int mMasterVersionValue = -1;
    private final DeviceInfoListener mDeviceInfoListener = new DeviceInfoListener() {
        @Override
        public void onChange(final DeviceInfo deviceInfo) {
            // Device info with no versions leaves the previous master version in place.
            final Set<DevicePartVersion> versions = deviceInfo.getVersions();
            if (versions == null || versions.size() <= 0) {
                return;
            }
            // Takes the master version from whichever element the set's iteration yields first.
            final DevicePartVersion[] devicePartVersions = versions.toArray(new DevicePartVersion[versions.size()]);
            String masterVersion = devicePartVersions[0].getMasterVersion();
            mMasterVersionValue = Xea20VersionUtil.getVersionValue(masterVersion);
        }
    };

    /**
     * Each poll loop re-queues itself from its own handler, so removing its pending message ends
     * the loop; disabling twice does nothing the second time.
     */
    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "disable");
        if (mIsEnabled) {
            mIsEnabled = false;

            mPollingHandler.stopCheckMusic();
            mPollingHandler.stopCheckTelephonyCallState();
            mPollingHandler.stopCheckScoState();
            mPollingHandler.stopCheckPermission();

            mDeviceInfoController.unregisterListener(mDeviceInfoListener);
        }
    }

    /**
     * Besides disabling, stops call-state callbacks, so mLastCallNumber no longer updates, and
     * stops the preference listener that would re-register them.
     */
    public void dispose() {
        disable();
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        PreferenceManager.getDefaultSharedPreferences(mContext)
                .unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
    }

    /**
     * The first poll of each loop runs after its interval rather than at once; the SCO loop
     * records the current SCO state as its baseline before starting.
     */
    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "enable");
        if (!mIsEnabled) {
            mIsEnabled = true;

            mPollingHandler.startCheckMusic();
            mPollingHandler.startCheckTelephonyCallState();
            mPollingHandler.startCheckScoState();
            mPollingHandler.startCheckPermission();

            mDeviceInfoController.registerListener(mDeviceInfoListener);
        }
    }

    /**
     * Hosts four independent poll loops, each identified by its message code. Every handler step
     * ends by queuing the next message of its own type, so one loop keeps at most one pending
     * message.
     */
    private class PollingHandler extends Handler {
        /**
         * Intervals between music polls while playing, and while confirming a stop.
         */
        private static final int MUSIC_PLAYING_CHECK_INTERVAL = 1000;
        private static final int MUSIC_STOP_CHECK_INTERVAL = 100;

        /**
         * Debounce thresholds: playback must last 1500 ms before it is reported as started, and
         * silence must last 500 ms before it is reported as stopped.
         */
        private static final int MUSIC_PLAYING_CHECK_TIME = 1500;
        private static final int MUSIC_STOP_CHECK_TIME = 500;

        /**
         * Poll intervals while confirming a start, and while idle.
         */
        private static final int MUSIC_START_CHECK_INTERVAL = 100;
        private static final int MUSIC_IDLE_INTERVAL = 1000;

        private static final int TELEPHONY_POLL_INTERVAL = 1000;
        private static final int SCO_POLL_INTERVAL = 1000;

        private static final int PERMISSION_POLL_INTERVAL = 1000;

        public static final int MSG_MUSIC_POLL = 1;
        public static final int MSG_TELEPHONY_POLL = 2;
        public static final int MSG_SCO_POLL = 3;
        public static final int MSG_PERMISSION_POLL = 4;

        /**
         * IDLE means nothing is reported as playing; DETECT means playback was seen but not yet
         * for long enough; PLAYING means playback has been reported; STOP_CHECKING means silence
         * was seen while playing but not yet for long enough.
         */
        private int mMusicState = MUSIC_STATE_IDLE;

        public static final int MUSIC_STATE_IDLE = 0;
        public static final int MUSIC_STATE_DETECT = 1;
        public static final int MUSIC_STATE_PLAYING = 2;
        public static final int MUSIC_STATE_STOP_CHECKING = 3;

        private long mMusicStartTime = 0;
        private long mMusicStopTime = 0;

        public PollingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MUSIC_POLL) {
                handleMusicPoll();
            } else if (msg.what == MSG_TELEPHONY_POLL) {
                handleTelephonyPoll();
            } else if (msg.what == MSG_SCO_POLL) {
                handleScoPoll();
            } else if (msg.what == MSG_PERMISSION_POLL) {
                handlePermissionPoll();
            }
        }

        /**
         * Debounced playback detector. setMusicPlaying is called only on the DETECT-to-PLAYING and
         * STOP_CHECKING-to-IDLE transitions, so short blips in either direction are never
         * reported.
         */
        private void handleMusicPoll() {
            switch (mMusicState) {
                case MUSIC_STATE_IDLE:
                    if (isMusicPlaying()) {
                        mMusicStartTime = System.currentTimeMillis();
                        mMusicState = MUSIC_STATE_DETECT;
                        sendMusicPoll(MUSIC_START_CHECK_INTERVAL);
                    } else {
                        mMusicState = MUSIC_STATE_IDLE;
                        sendMusicPoll(MUSIC_IDLE_INTERVAL);
                    }
                    break;
                case MUSIC_STATE_DETECT:
                    if (!isMusicPlaying()) {
                        mMusicState = MUSIC_STATE_IDLE;
                        sendMusicPoll(MUSIC_IDLE_INTERVAL);
                    } else {
                        // For example, playback is seen at t=0 and DETECT polls every 100 ms; the
                        // first poll at or after 1500 ms reports playing. Any silent poll before
                        // then drops back to IDLE with nothing reported.
                        if (System.currentTimeMillis() - mMusicStartTime >= MUSIC_PLAYING_CHECK_TIME) {
                            mMusicState = MUSIC_STATE_PLAYING;
                            setMusicPlaying(true);
                            sendMusicPoll(MUSIC_PLAYING_CHECK_INTERVAL);
                        } else {
                            sendMusicPoll(MUSIC_START_CHECK_INTERVAL);
                        }
                    }
                    break;
                case MUSIC_STATE_PLAYING:
                    if (!isMusicPlaying()) {
                        mMusicStopTime = System.currentTimeMillis();
                        mMusicState = MUSIC_STATE_STOP_CHECKING;
                        sendMusicPoll(MUSIC_STOP_CHECK_INTERVAL);
                    } else {
                        sendMusicPoll(MUSIC_PLAYING_CHECK_INTERVAL);
                    }
                    break;
                case MUSIC_STATE_STOP_CHECKING:
                    // Playback resuming within the stop window returns to PLAYING without
                    // reporting false.
                    if (isMusicPlaying()) {
                        mMusicState = MUSIC_STATE_PLAYING;
                        sendMusicPoll(MUSIC_PLAYING_CHECK_INTERVAL);
                    } else {
                        // Silence lasting 500 ms or more is reported; the next idle poll comes
                        // after 1000 ms, the same delay as MUSIC_IDLE_INTERVAL.
                        if (System.currentTimeMillis() - mMusicStopTime >= MUSIC_STOP_CHECK_TIME) {
                            mMusicState = MUSIC_STATE_IDLE;
                            setMusicPlaying(false);
                            sendMusicPoll(MUSIC_PLAYING_CHECK_INTERVAL);
                        } else {
                            sendMusicPoll(MUSIC_STOP_CHECK_INTERVAL);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Listeners are notified only when the live call state differs from the one the controller
         * last stored; the state is stored on every poll, so each change is announced once.
         */
        private void handleTelephonyPoll() {
            if (mExternalStateObserverController == null) {
                sendTelephonyPoll(TELEPHONY_POLL_INTERVAL);
                return;
            }

            int callState = mTelephonyManager.getCallState();

            if (mExternalStateObserverController.getTelephonyCallState() != callState) {
                TelephonyService.CallState call_state = TelephonyService.CallState.get(callState);

                TelephonyService.CallInfo call_info = null;
                // Caller details are looked up only for a change into RINGING, using the number
                // the phone listener captured.
                if (callState == TelephonyManager.CALL_STATE_RINGING) {
                    call_info = queryCallerInfo(mLastCallNumber);
                }
                TelephonyService.CallStateInfo call_state_info = new TelephonyService.CallStateInfo(call_state, call_info);

                for (TelephonyService.PfsCallStateListener listener : mPfsCallStateListenerList) {
                    listener.onCallStateChanged(call_state_info);
                }
            }
            setTelephonyCallState(callState);

            sendTelephonyPoll(TELEPHONY_POLL_INTERVAL);
        }

        /**
         * Raises an event on each SCO on/off transition. otherAppUsingSco is true when the
         * transition disagrees with ScoManager's last request; for example, SCO turning on while
         * the last request was STOP reports Started with true.
         */
        private void handleScoPoll() {
            if (mScoManager == null) {
                sendScoPoll(SCO_POLL_INTERVAL);
                return;
            }
            boolean scoIsOn = mScoManager.isScoConnecting();
            if (scoIsOn != mPrevScoIsOn) {
                ScoState state;
                boolean otherAppUsingSco = false;
                if (scoIsOn) {
                    state = ScoState.Started;
                    if (mScoManager.getLastRequest() != RequestType.START) {
                        otherAppUsingSco = true;
                    }
                } else {
                    state = ScoState.Stopped;
                    if (mScoManager.getLastRequest() != RequestType.STOP) {
                        otherAppUsingSco = true;
                    }
                }

                for (ScoStateListener listener : mScoStateListenerList) {
                    listener.onScoStateChanged(state, otherAppUsingSco);
                }

                // The baseline moves only on a transition, after all listeners have been told.
                mPrevScoIsOn = scoIsOn;
            }
            sendScoPoll(SCO_POLL_INTERVAL);
        }

        /**
         * While the accessory is in remote control mode playback counts as not playing, so the
         * detector can move toward reporting a stop.
         */
        private boolean isMusicPlaying() {
            if (mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
                return false;
            }
            return mAudioManager.isMusicActive();
        }

        /**
         * obtainMessage takes a message from the pool already targeted at this handler; each loop
         * uses its own code so it can be removed independently.
         */
        private void sendMusicPoll(int delay) {
            Message msg = obtainMessage();
            msg.what = MSG_MUSIC_POLL;
            sendMessageDelayed(msg, delay);
        }

        private void sendTelephonyPoll(int delay) {
            Message msg = obtainMessage();
            msg.what = MSG_TELEPHONY_POLL;
            sendMessageDelayed(msg, delay);
        }

        private void sendScoPoll(int delay) {
            Message msg = obtainMessage();
            msg.what = MSG_SCO_POLL;
            sendMessageDelayed(msg, delay);
        }

        private void sendPermissionPoll(int delay) {
            Message msg = obtainMessage();
            msg.what = MSG_PERMISSION_POLL;
            sendMessageDelayed(msg, delay);
        }

        /**
         * The first music poll runs after 1000 ms, starting from whatever music state was left
         * from before.
         */
        public void startCheckMusic() {
            sendMusicPoll(MUSIC_PLAYING_CHECK_INTERVAL);
        }

        public void stopCheckMusic() {
            removeMessages(MSG_MUSIC_POLL);
        }

        public void startCheckTelephonyCallState() {
            sendTelephonyPoll(TELEPHONY_POLL_INTERVAL);
        }

        public void stopCheckTelephonyCallState() {
            removeMessages(MSG_TELEPHONY_POLL);
        }

        public void startCheckScoState() {
            // Taking the current SCO state as the baseline keeps an already active SCO link from
            // being reported as a new transition on enable.
            mPrevScoIsOn = mScoManager.isScoConnecting();
            sendScoPoll(SCO_POLL_INTERVAL);
        }

        public void stopCheckScoState() {
            removeMessages(MSG_SCO_POLL);
        }

        public void startCheckPermission() {
            sendPermissionPoll(PERMISSION_POLL_INTERVAL);
        }

        public void stopCheckPermission() {
            removeMessages(MSG_PERMISSION_POLL);
        }

        /**
         * Once a second, if the microphone permission is missing while voice assistant setup is
         * marked complete, marks setup as not complete; nothing changes while the permission is
         * held.
         */
        private void handlePermissionPoll() {
            if (!PermissionUtil.hasPermissions(mContext, MIC_PERMISSIONS)) {
                if(mTutorialSettingsManager.isVoiceAssistantSetupProgressCompleted()) {
                    mTutorialSettingsManager.setVoiceAssistantSetupProgress(false);
                }
            }
            sendPermissionPoll(PERMISSION_POLL_INTERVAL);
        }
    }
}
