/*
 * Mutes and unmutes one audio stream through AudioManager, keeping one cached instance per
 * context-and-stream key so repeated getInstance calls return the same muter. Before Android M,
 * each instance tracks its own mute flag and calls setStreamMute. From M on, it asks AudioManager
 * whether the stream is muted and calls adjustStreamVolume with ADJUST_MUTE or ADJUST_UNMUTE.
 * getInstance is synchronized on the class, and mute and unmute are synchronized on the instance,
 * so calls on one muter never interleave.
 */
package com.draratro.csx.sagent.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ストリームのミュート／解除機能を提供する。
 * <p>
 * 本クラスは、Android OSのバージョンごとにミュート／解除の方法を局所化する。
 * <p>
 * 本クラスの公開メソッドはsynchronizedである。
 */
public final class StreamMuter {
    private static final Logger LOGGER = LoggerFactory.getLogger(StreamMuter.class.getSimpleName());

    /**
     * Entries are never removed, so every Context passed to getInstance stays referenced for the
     * life of the process.
     */
    private static final Map<Long, StreamMuter> instances = new HashMap<Long, StreamMuter>();

    /**
     * Resolved once, from the context given to the first getInstance call for this key.
     */
    private final AudioManager mAudioManager;

    /**
     * An AudioManager stream constant, fixed per instance and also part of the cache key.
     */
    private final int mStreamType;

    /** ミュート済みか */
    private boolean mIsMuted;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param streamType ミュート対象のストリームタイプ {@link AudioManager#STREAM_VOICE_CALL ストリームタイプ定数} 参照のこと
     */
    private StreamMuter(Context context, int streamType) {
        LOGGER.debug("<{}>ctor(streamType:{}) enter", Thread.currentThread().getId(), streamType);
        mStreamType = streamType;
        // Class.cast throws ClassCastException for a wrong type and passes a null system service
        // through as null.
        mAudioManager = AudioManager.class.cast(context.getSystemService(Context.AUDIO_SERVICE));
        LOGGER.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    /**
     * StreamMuterのインスタンスを取得する
     *
     * @param context コンテキスト
     * @param streamType ミュート対象のストリームタイプ {@link AudioManager#STREAM_VOICE_CALL ストリームタイプ定数} 参照のこと
     * @return コンテキストとストリームタイプごとのStreamMuterインスタンス
     */
    public static synchronized StreamMuter getInstance(Context context, int streamType) {
        try {
            LOGGER.debug("<{}>getInstance(streamType:{}) enter", Thread.currentThread().getId(), streamType);
            // The map lookup and insert both happen under the class lock, so two threads asking
            // for the same key end up with one instance.
            long key = buildInstanceKey(context, streamType);
            StreamMuter instance = instances.get(key);
            if (instance == null) {
                LOGGER.debug("<{}>getInstance() instance {} not exists then new", Thread.currentThread().getId(),
                        Long.toHexString(key));
                instance = new StreamMuter(context, streamType);
                instances.put(Long.valueOf(key), instance);
            }
            else {
                LOGGER.debug("<{}>getInstance() instance {} already exists", Thread.currentThread().getId(),
                        Long.toHexString(key));
            }
            return instance;
        }
        finally {
            // The finally block logs the leave message on both a normal return and an exception,
            // such as one thrown from the constructor.
            LOGGER.debug("<{}>getInstance() leave", Thread.currentThread().getId());
        }
    }

    private static long buildInstanceKey(Context context, int streamType) {
        // Puts the context hash in the upper 32 bits and the stream type in the lower 32. For
        // example, hash 0x0000ABCD with stream type 3 gives 0x0000ABCD00000003. The int is
        // sign-extended when widened, so the lower bits hold only the stream type when that type
        // is non-negative.
        return (long)context.hashCode() << 32 | (long)streamType;
    }

    /**
     * ストリームをミュートする
     */
    public synchronized void mute() {
        // setStreamMute requests stack in AudioManager, so the flag stops this muter from sending
        // a second mute that would need a second unmute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!mIsMuted) {
                LOGGER.debug("<{}>mute({}) setStreamMute(true)", Thread.currentThread().getId(), mStreamType,
                        mIsMuted);
                mAudioManager.setStreamMute(mStreamType, true);
                // The flag is set only after the call returns, so if setStreamMute throws, the
                // muter still counts as unmuted.
                mIsMuted = true;
            }
            else {
                LOGGER.debug("<{}>mute({}) already muted, skipped", Thread.currentThread().getId(), mStreamType, mIsMuted);
            }
        }
        else {
            // From M on, the stream's actual state decides. A stream muted by anyone else is left
            // alone, and mIsMuted is not touched on this path.
            if (!mAudioManager.isStreamMute(mStreamType)) {
                LOGGER.debug("<{}>mute({}) adjustStreamVolume(MUTE)", Thread.currentThread().getId(), mStreamType);
                mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_MUTE, 0);
            }
            else {
                LOGGER.debug("<{}>mute({}) already muted, skipped", Thread.currentThread().getId(), mStreamType);
            }
        }
    }

    /**
     * ストリームのミュートを解除する
     */
    public synchronized void unmute() {
        // Mirrors mute. Before M only an instance this object itself muted is unmuted. From M on,
        // any muted stream is unmuted, whoever muted it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mIsMuted) {
                LOGGER.debug("<{}>unmute({}) setStreamMute(false)", Thread.currentThread().getId(), mStreamType);
                // The flag is cleared only after the call succeeds, which keeps it paired with the
                // one mute this instance sent.
                mAudioManager.setStreamMute(mStreamType, false);
                mIsMuted = false;
            }
            else {
                LOGGER.debug("<{}>unmute({}) already unmuted, skipped", Thread.currentThread().getId(), mStreamType,
                        mIsMuted);
            }
        }
        else {
            // This branch reads the state from AudioManager on every call, so mIsMuted plays no
            // part here and can stay false.
            if (mAudioManager.isStreamMute(mStreamType)) {
                LOGGER.debug("<{}>unmute({}) adjustStreamVolume(UNMUTE)", Thread.currentThread().getId(), mStreamType);
                mAudioManager.adjustStreamVolume(mStreamType, AudioManager.ADJUST_UNMUTE, 0);
            }
            else {
                LOGGER.debug("<{}>unmute({}) already unmuted, skipped", Thread.currentThread().getId(), mStreamType);
            }
        }
    }
}
