/*
 * Kinds of device an audio route can report itself as.
 */
package jp.co.draratro.agent.client.audio.bt;

public enum DeviceType {
    /** 一般デバイス */
    GENERIC,
    /** 専用デバイスキージ */
    KIZI,
    /** 専用デバイスアムロ */
    AMURO,
}
