/*
 * Keeps one process-wide loudness gain in millibels and applies it to a LoudnessEnhancer tied to
 * one audio session. setGain and getGain share a static cache under the class lock, and the cache
 * is backed by private SharedPreferences. apply reads the gain, sets it as the enhancer's target
 * gain, and then enables the enhancer only when the gain is nonzero and Bluetooth SCO is off.
 * Creating the enhancer and each call on it catch platform exceptions and log them, so a null
 * enhancer makes apply and close change nothing.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls loudness by preserving target gain and helps to apply to
 * the scoped {@link LoudnessEnhancer}.
 */
public class LoudnessGainController implements Closeable
{
    private static final Logger sLogger = LoggerFactory.getLogger(LoudnessGainController.class);

    /**
     * Preference file that holds the persisted value under the key "gain".
     */
    private static final String PREF_NAME = "com.velnenor.agent.asset.common.text_to_speech_ex.n";

    /**
     * Shared across all instances and guarded by the class lock of setGain/getGain; null means
     * preferences have not been read yet in this process.
     */
    private static Integer cachedGain;

    private final Context mContext;
    private final LoudnessEnhancer loudnessEnhancer;

    public LoudnessGainController(Context context, int audioSessionId) {
        sLogger.trace("ctor(audioSessionId:{}) enter", audioSessionId);
        mContext = context;
        // May be null when creation failed; both helpers check for null before touching it.
        loudnessEnhancer = createLoudnessEnhancer(audioSessionId);
        sLogger.trace("ctor() leave");
    }

    public static synchronized void setGain(Context context, int gainMb)
    {
        sLogger.trace("setGain({}mB) enter", gainMb);
        // The gain is clamped to -1000..5000 mB.
        final Integer clipped = Math.min(Math.max(-1000, gainMb), 5000);
        // The write is skipped only when the clamped value equals the cache. For example,
        // setGain(6000) stores 5000, and a later setGain(7000) also clamps to 5000, so it writes
        // nothing.
        if (cachedGain == null || !cachedGain.equals(clipped)) {
            cachedGain = clipped;
            final SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor sped = sp.edit();
            sped.putInt("gain", cachedGain);
            // apply() persists asynchronously, but cachedGain already holds the new value, so
            // getGain in this process sees it at once.
            sped.apply();
        }
        sLogger.trace("setGain() leave set to {}mB", cachedGain);
    }

    protected static void applyTargetGain(final LoudnessEnhancer enhancer, final int gainmB) {
        if (enhancer != null) {
            try {
                enhancer.setTargetGain(gainmB);
            } catch (final IllegalArgumentException | IllegalStateException | UnsupportedOperationException e) {
                sLogger.debug("internalSetTargetGain() {}", e);
            }
            return;
        }
        sLogger.debug("internalSetTargetGain() LoudnessEnhancer is null");
    }

    protected static void applyEnabled(final LoudnessEnhancer enhancer, final boolean enabled) {
        if (enhancer != null) {
            try {
                enhancer.setEnabled(enabled);
            } catch (final IllegalStateException e) {
                sLogger.debug("internalSetEnabled() {}", e);
            }
            return;
        }
        sLogger.debug("internalSetEnabled() LoudnessEnhancer is null");
    }

    public static synchronized int getGain(Context context)
    {
        sLogger.trace("getGain() enter");
        if (cachedGain == null) {
            final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // The first read in a process loads the stored gain. If none was saved it defaults to
            // 0 mB, which makes apply disable the enhancer.
            cachedGain = pref.getInt("gain", 0);
        }
        sLogger.trace("getGain() leave {}mB", cachedGain);
        return cachedGain;
    }

    protected static LoudnessEnhancer createLoudnessEnhancer(int audioSessionId) {
        try {
            return new LoudnessEnhancer(audioSessionId);
        } catch (final RuntimeException e) {
            sLogger.debug("internalNewLoudnessEnhancer() {}", e);
        }
        return null;
    }

    public void apply() {
        sLogger.trace("apply() enter");
        final Integer gain = getGain(mContext);
        // The target gain is set before enabling, so the enhancer never runs with a stale gain.
        applyTargetGain(loudnessEnhancer, gain);

        final AudioManager am = AudioManager.class.cast(mContext.getSystemService(Context.AUDIO_SERVICE));
        final boolean isBtScoOn = am.isBluetoothScoOn();
        final boolean enabled;
        // With a gain of 300 and SCO off, the enhancer is enabled. With a gain of 0, or with SCO
        // on, it is disabled, so audio on the hands-free link gets no boost.
        if (gain != 0 && !isBtScoOn) {
            sLogger.trace("apply() currentGain:{}mB output:non-HFP enabled:true", gain);
            enabled = true;
        } else {
            sLogger.trace("apply() currentGain:{}mB output:{} enabled:false", gain, isBtScoOn?"HFP":"non-HFP");
            enabled = false;
        }
        applyEnabled(loudnessEnhancer, enabled);
        sLogger.trace("apply() leave");
    }

    @Override
    public void close() {
        sLogger.trace("close() enter");
        // Only disables the enhancer; the cached and stored gain stay unchanged for the next
        // controller.
        applyEnabled(loudnessEnhancer, false);
        sLogger.trace("close() leave");
    }
}
