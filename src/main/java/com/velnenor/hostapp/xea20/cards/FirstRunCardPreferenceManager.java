package com.velnenor.hostapp.xea20.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

/**
 * Helper for managing FirstRun card preferences related
 */
public class FirstRunCardPreferenceManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * this enum should have to be defined the first run card type.
     * When adding a new first card, here a new type must be added.
     */
    public static enum FirstRunCardType {
        UPDATE_HISTORY,
        USER_SURVEY,
        HOW_TO_USE,
        VOICE_ASSISTANT,
        YANDEX,
        ANYTIME_TALK,
        VOICE_COMMAND,
        MY_DAIZ,
        LINGXI
    }

    /**
     * The class object is used as the log tag, as HostAppLog.e takes it here.
     */
    private static final Class<FirstRunCardPreferenceManager> LOG_TAG =
            FirstRunCardPreferenceManager.class;

    private final Object mLock = new Object();

    private final Context mContext;

    private final SharedPreferences mSharedPreferences;

    private FirstRunCardListener mFirstRunCardListener;

    private String mKey;

    /**
     * Constructor.
     * 
     * @param context {@link Context}.
     * @param cardType {@link FirstRunCardType} to be displayed.
     */
    public FirstRunCardPreferenceManager(Context context, FirstRunCardType cardType) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        setFirstRunCardPreferenceKey(cardType);
    }

    /**
     * Propagate information about the changed state.
     */
    private void notifyCardStateChange() {
        // The lock guards the listener field against concurrent register, unregister and notify
        // calls.
        synchronized (mLock) {
            if (mFirstRunCardListener != null) {
                mFirstRunCardListener.onCardStateChanged();
            } else {
                HostAppLog.e(LOG_TAG, "FirstRunCardListener is not set.");
            }
        }
    }

    /**
     * Set the preference key corresponding to the type of the {@link FirstRunCardType}.
     * 
     * @param cardType {@link FirstRunCardType}.
     */
    private void setFirstRunCardPreferenceKey(FirstRunCardType cardType) {
        // UPDATE_HISTORY and USER_SURVEY have no case, so mKey stays null for them and every read
        // and write uses a null key.
        switch (cardType) {
            case HOW_TO_USE:
                mKey = mContext.getString(R.string.first_run_card_preference_key_how_to_use);
                break;
            case VOICE_ASSISTANT:
                mKey = mContext.getString(R.string.first_run_card_preference_key_voice_assistant);
                break;
            case YANDEX:
                mKey = mContext.getString(R.string.first_run_card_preference_key_yandex);
                break;
            case ANYTIME_TALK:
                mKey = mContext.getString(R.string.first_run_card_preference_key_anytime_talk);
                break;
            case VOICE_COMMAND:
                mKey = mContext.getString(R.string.first_run_card_preference_key_voice_command);
                break;
            case MY_DAIZ:
                mKey = mContext.getString(R.string.first_run_card_preference_key_my_daiz);
                break;
            default:
                return;
        }
    }

    /**
     * Whether the first run card should be displayed.
     * 
     * @return true if the first run card is to be displayed.
     */
    public boolean isDisplayFirstRunCard() {
        // The default of true means a card never tapped is shown in its first-run form.
        return mSharedPreferences.getBoolean(mKey, true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any preference change arrives here, so only changes to this card's key are forwarded.
        if (key.equals(mKey)) {
            notifyCardStateChange();
        }
    }

    /**
     * Register {@link FirstRunCardListener}.
     * 
     * @param firstRunCardListener {@link FirstRunCardListener}.
     */
    public void registerFirstCardListener(FirstRunCardListener firstRunCardListener) {
        synchronized (mLock) {
            mFirstRunCardListener = firstRunCardListener;
        }
        // SharedPreferences holds change listeners weakly, so this manager must stay referenced,
        // as the base loader's field does.
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Set whether to display or not the first run card.
     * 
     * @param isDisplayFirstRunCard true to displays the first run card.
     */
    public void setDisplayFirstRunCard(boolean isDisplayFirstRunCard) {
        // apply() writes asynchronously, and registered change listeners are still told on the
        // main thread.
        mSharedPreferences.edit().putBoolean(mKey, isDisplayFirstRunCard).apply();
    }

    /**
     * Unregister {@link FirstRunCardListener}.
     */
    public void unregisterFirstCardListener() {
        synchronized (mLock) {
            mFirstRunCardListener = null;
        }
        // The listener field is cleared before unregistering, so a late change event only logs an
        // error.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
