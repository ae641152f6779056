/*
 * Turns a text-to-file request into native calls. Each synthesize call applies the four voice
 * settings, checked against RangeSettings, then starts file synthesis with an inline finish
 * callback. On finish, the native code is mapped to a ResultCode, a successful but empty WAV is
 * filled with silence, and the caller's Callback is invoked through the executor. The executor
 * belongs to this object and is shut down by dispose.
 */
package com.velnenor.agent.tts.toshiba_gx2;

import com.velnenor.agent.tts.a.ParameterSet;
import com.velnenor.agent.tts.a.ResultCode;
import com.velnenor.agent.tts.a.Setting;
import com.velnenor.agent.tts.a.TtsSynthesizer;
import com.velnenor.agent.tts.b.Casts;
import com.velnenor.agent.tts.b.a.BreakTagParser;
import com.velnenor.agent.tts.b.b.NamedThreadFactory;
import com.velnenor.agent.tts.b.c.WavUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ToshibaSynthesizer implements TtsSynthesizer {
    /**
     * The key names here must match those used by the apply methods exactly, or getSetting throws.
     */
    private static final Map<String, Setting> SETTING_RANGES;

    static {
        Map<String, Setting> ranges = new HashMap<>();
        ranges.put("TtsPitch", RangeSettings.PITCH_RANGE);
        ranges.put("TtsDepth", RangeSettings.DEPTH_RANGE);
        ranges.put("TtsVolume", RangeSettings.VOLUME_RANGE);
        ranges.put("TtsSpeed", RangeSettings.SPEED_RANGE);
        SETTING_RANGES = Collections.unmodifiableMap(ranges);
    }

    private final Logger mLogger = LoggerFactory.getLogger(ToshibaSynthesizer.class);

    private final ToshibaEngine nativeEngine;
    private final ExecutorService executor;

    ToshibaSynthesizer(ToshibaEngine nativeEngine) {
        this(nativeEngine, null);
    }

    ToshibaSynthesizer(ToshibaEngine nativeEngine, ExecutorService executor) {
        this.nativeEngine = nativeEngine;
        // A null executor means a private single-thread executor, so caller callbacks run one at a
        // time in submission order.
        this.executor = executor == null
                ? Executors.newSingleThreadExecutor(new NamedThreadFactory("TtsCallbackThread"))
                : executor;
    }

    /**
     * Uses the value from the set, or the range default when the set is null or lacks the key,
     * then rejects out-of-range values; for example, a TtsSpeed of 3.5 throws, and a missing
     * TtsSpeed yields 1.0.
     */
    private float getSettingValue(String key, ParameterSet parameterSet) {
        Setting<Float> setting = getSetting(key);
        float pitch = parameterSet == null ? setting.getDefault() : parameterSet.getOrDefault(key, setting.getDefault());

        if (!setting.isValid(pitch)) {
            throw new IllegalArgumentException("Invalid parameter was given!");
        }

        return pitch;
    }

    private void applyPitch(ParameterSet ps) {
        float pitch = getSettingValue("TtsPitch", ps);
        nativeEngine.setTtsPitch(pitch);
    }

    private void applyDepth(ParameterSet ps) {
        float depth = getSettingValue("TtsDepth", ps);
        nativeEngine.setTtsDepth(depth);
    }

    private void applyVolume(ParameterSet ps) {
        float volume = getSettingValue("TtsVolume", ps);
        nativeEngine.setTtsVolume(volume);
    }

    private void applySpeed(ParameterSet ps) {
        float speed = getSettingValue("TtsSpeed", ps);
        nativeEngine.setTtsSpeed(speed);
    }

    /**
     * The codes 0, 1 and 2 all count as success; any unlisted code, for example -5, becomes
     * UNKNOWN_ERROR.
     */
    static ResultCode toResultCode(int org) {
        switch (org) {
            case 1:
            case 2:
            case 0:
                return ResultCode.SUCCESS;
            case -1002:
                return ResultCode.NO_SUCH_FILE;
            case -1001:
                return ResultCode.OUT_OF_MEMORY;
            case -1010:
                return ResultCode.ALREADY_INITIALIZED;
            case -1012:
                return ResultCode.ALREADY_RUNNING;
            case -1013:
                return ResultCode.CANCELED;
            default:
                return ResultCode.UNKNOWN_ERROR;
        }
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void notifyCallback(final Callback callback, final File output, final String text, final ResultCode code) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case SUCCESS:
                        callback.onSuccess(output, text);
                        break;
                    case CANCELED:
                        callback.onCanceled(output, text);
                        break;
                    default:
                        callback.onError(output, text, code);
                        break;
                }
            }
        });
    }

    /**
     * Fixed at 44100 Hz, 16-bit mono; 100 ms gives 4410 samples, that is 8820 bytes after the
     * header.
     */
    private static void writeSilence(File output, int duration) {
        // sample rate '44100', bit per sample '16', channel '1'
        WavUtil.writeSilence(output, 44100, 16, 1, duration);
    }

    @Override
    public void synthesize(final File output, final String text, ParameterSet param, final Callback callback) {
        // An invalid value throws IllegalArgumentException before synthesis starts, so no callback
        // follows; settings applied before the failing one stay set on the engine.
        applyPitch(param);
        applyDepth(param);
        applyVolume(param);
        applySpeed(param);

        nativeEngine.synthesizeToFile(output, text, 0, new ToshibaGX2ExecutionCallback() {
            // synthesize callback function
            @Override
            public void onExecutionFinish(int result) {
                mLogger.debug("Async execution finished!! result:{}", result);
                final ResultCode code = toResultCode(result);

                // A file of 44 bytes or less holds only the header. For example, text containing
                // <break time="500"/> gets 500 ms of silence.
                if (!WavUtil.hasAudioData(output) && code == ResultCode.SUCCESS) {
                    // In this case, file has no audio data but still has a header.
                    // Write a silence audio data instead.
                    int time = BreakTagParser.parseBreakTime(text);
                    // If the <break> tag exists, use its value.
                    // Otherwise (time == 0), give 100 as a short time.
                    time = time <= 0 ? 100 : time;
                    writeSilence(output, time);
                }

                notifyCallback(callback, output, text, code);
            }
        });
    }

    /**
     * shutdownNow drops queued callbacks that have not started, and the wait is capped at five
     * seconds; an interrupt is only logged.
     */
    void dispose() {
        executor.shutdownNow();
        try {
            boolean success = executor.awaitTermination(5, TimeUnit.SECONDS);
            mLogger.trace("dispose() terminate success={}", success);
        } catch (InterruptedException e) {
            mLogger.trace("dispose() interrupted.", e);
        }
    }

    /**
     * T is chosen by the caller and is not checked; all four registered settings hold Float
     * values.
     */
    public <T> Setting<T> getSetting(String key) {
        if (SETTING_RANGES.containsKey(key)) {
            return Casts.cast(SETTING_RANGES.get(key));
        } else {
            throw new IllegalArgumentException("No such setting of key: " + key);
        }
    }

    @Override
    public void stopSynthesizing() {
        // If the native side then reports -1013, the caller receives onCanceled.
        nativeEngine.stopSynthesizing();
    }
}
