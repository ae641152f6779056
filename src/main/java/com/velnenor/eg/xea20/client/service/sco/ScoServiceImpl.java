/*
 * Adapts the platform SCO service interface to Android audio. Starting and stopping Bluetooth SCO,
 * and voice-call audio focus, are delegated to the ScoManager fetched in the constructor. The SCO
 * state query reads AudioManager directly. The Sync variants call the manager's overloads with
 * true.
 */
package com.velnenor.eg.xea20.client.service.sco;

import android.content.Context;
import android.media.AudioManager;

import com.velnenor.eg.xea20.pfservice.sco.ScoService;

public class ScoServiceImpl implements ScoService {

    /** Context object */
    private Context mContext;
    private ScoManager mScoManager;
    private final AudioManager mAudioManager;

    /**
     * Constructor
     * @param context Context
     */
    public ScoServiceImpl(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mScoManager = ScoManager.getInstance(mContext);
    }

    @Override
    public void abandonAudioFocusByStreamVoiceCall() {
        mScoManager.abandonAudioFocusByStreamVoiceCall();
    }

    @Override
    public boolean isScoOn() {
        // Reports the system's Bluetooth SCO flag from AudioManager, not a state tracked by
        // ScoManager.
        return mAudioManager.isBluetoothScoOn();
    }

    @Override
    public void requestAudioFocusByStreamVoiceCall() {
        mScoManager.requestAudioFocusByStreamVoiceCall();
    }

    @Override
    public boolean startSco() {
        // If getInstance gave a null manager, each start and stop method returns false instead of
        // throwing.
        if(mScoManager == null) {
            return false;
        }
        return mScoManager.startSco();
    }

    @Override
    public boolean startScoSync() {
        if(mScoManager == null) {
            return false;
        }
        return mScoManager.startSco(true);
    }

    @Override
    public boolean stopSco() {
        if(mScoManager == null) {
            return false;
        }
        return mScoManager.stopSco();
    }

    @Override
    public boolean stopScoSync() {
        if(mScoManager == null)
            return false;
        return mScoManager.stopSco(true);
    }
}
