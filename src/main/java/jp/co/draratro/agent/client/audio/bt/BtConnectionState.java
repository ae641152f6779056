package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothProfile;

/**
 * 接続状態。
 */
public enum BtConnectionState {
    /**
     * 切断中。
     */
    DISCONNECTING(BluetoothProfile.STATE_DISCONNECTING),
    /**
     * 切断済み。
     */
    DISCONNECTED(BluetoothProfile.STATE_DISCONNECTED),
    /**
     * 接続中。
     */
    CONNECTING(BluetoothProfile.STATE_CONNECTING),
    /**
     * 接続済み。
     */
    CONNECTED(BluetoothProfile.STATE_CONNECTED);

    /**
     * 状態値。
     */
    private final int mValue;

    /**
     * コンストラクタ
     *
     * @param value プロファイルのextra。{@link BluetoothProfile#EXTRA_STATE}の値。
     */
    BtConnectionState(int value) {
        // Holds the BluetoothProfile constant, so getValue compares directly with EXTRA_STATE from
        // intents.
        this.mValue = value;
    }

    /**
     * プロファイルのextra値からStateを取得する。
     *
     * @param value {@link BluetoothProfile#EXTRA_STATE}相当の値。
     * @return 状態。不明な場合はDISCONNECTEDとする。
     */
    public static BtConnectionState fromValue(int value) {
        // The four constants are distinct, so at most one entry matches and declaration order does
        // not change the result.
        for (BtConnectionState enumValue : BtConnectionState.values()) {
            if (enumValue.getValue() == value) {
                return enumValue;
            }
        }
        // Not found, treat as DISCONNECTED.
        return BtConnectionState.DISCONNECTED;
    }

    /**
     * 状態値を取得する。
     *
     * @return プロファイルのextra。
     */
    public int getValue() {
        return mValue;
    }
}
