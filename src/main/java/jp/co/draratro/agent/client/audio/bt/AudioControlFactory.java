/*
 * Chooses and builds the SCO connection controller. A requested control type is combined with a
 * force mode persisted in private SharedPreferences, and the result selects a no-op,
 * AudioManager-based or headset-based connection. setControlType and getControlType write and read
 * that stored mode as an int.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A factory to create the {@link ScoConnection} instance.
 */
public final class AudioControlFactory {
    private static final String PREFS_NAME = "jp.co.draratro.agent.client.audio.bt.ab";

    private AudioControlFactory() {
    }

    /**
     * A NOP request stays NOP whatever the force mode; for AUDIO_MANAGER or BLUETOOTH_HEADSET the
     * force mode decides, with DEFAULT keeping the request. Example: BLUETOOTH_HEADSET with
     * FORCE_A resolves to AUDIO_MANAGER, and with FORCE_NOP to NOP.
     */
    private static ScoControlType resolveType(ScoControlType requestType, ForceControlMode forceType) {
        com.google.common.base.Preconditions.checkArgument(requestType != null);
        com.google.common.base.Preconditions.checkArgument(forceType != null);

        // Any combination not matched below leaves this NOP fallback.
        ScoControlType resolvedType = ScoControlType.NOP;
        switch (requestType) {
            case AUDIO_MANAGER:
            case BLUETOOTH_HEADSET:
                switch (forceType) {
                    case FORCE_NOP:
                        resolvedType = ScoControlType.NOP;
                        break;
                    case FORCE_A:
                        resolvedType = ScoControlType.AUDIO_MANAGER;
                        break;
                    case FORCE_B:
                        resolvedType = ScoControlType.BLUETOOTH_HEADSET;
                        break;
                    case DEFAULT:
                        resolvedType = requestType;
                        break;
                }
                break;
            case NOP:
                break;
        }

        return resolvedType;
    }

    /**
     * Create an instance.
     *
     * @param context context
     * @param audioContext audio context
     * @param scoType approximate SCO control type we want.
     * @return An instance.
     */
    public static ScoConnection create(Context context, BtAudioContext audioContext, ScoControlType scoType) {
        com.google.common.base.Preconditions.checkArgument(context != null);
        com.google.common.base.Preconditions.checkArgument(audioContext != null);
        com.google.common.base.Preconditions.checkArgument(scoType != null);

        // The stored force mode is read on every call, so a mode saved by setControlType applies
        // to the next create.
        ScoControlType resolvedType = resolveType(scoType, getControlType(context));
        ScoConnection control = null;
        // resolveType only returns NOP, AUDIO_MANAGER or BLUETOOTH_HEADSET, since DEFAULT passes
        // through a request that is one of the latter two, so one case always matches.
        switch (resolvedType) {
            case NOP:
                control = new NopAudioControl();
                break;
            case AUDIO_MANAGER:
                control = new AudioManagerScoConnection(audioContext.getAudioManager());
                break;
            case BLUETOOTH_HEADSET:
                control = new HeadsetScoConnection(audioContext.getAudioManager(), audioContext.getConnectionMonitor(),
                        audioContext.getHeadsetDevice(), audioContext.getScoController());
                break;
        }
        return control;
    }

    /**
     * モバイル接続時のオーディオ接続設定。
     *
     * @param context コンテキスト
     * @param type オーディオ接続設定
     */
    public static void setControlType(Context context, ForceControlMode type) {
        com.google.common.base.Preconditions.checkArgument(context != null);
        com.google.common.base.Preconditions.checkArgument(type != null);

        SharedPreferences.Editor color = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        color.putInt("headset_audio_control_type", type.getInt());
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // getControlType sees the new value immediately.
        color.apply();
    }

    /**
     * 設定済みのモバイル接続時のオーディオ接続設定を取得。
     *
     * @param context コンテキスト
     * @return オーディオ接続設定
     */
    public static ForceControlMode getControlType(Context context) {
        com.google.common.base.Preconditions.checkArgument(context != null);

        // With nothing stored the lookup falls back to DEFAULT's int, so request types pass
        // through unchanged.
        return ForceControlMode
                .fromValue(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt("headset_audio_control_type",
                        ForceControlMode.DEFAULT.getInt()));
    }
}
