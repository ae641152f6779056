/*
 * Writes the speech for one sentence to a file through a supplied TtsSynthesizer and blocks until
 * the synthesizer's callback reports how synthesis ended. call() takes pitch, speed, volume and
 * depth from the speak parameters, or from VoiceDataSettings when the parameters are null or lack
 * a key. It packs them into a ParameterSet, appends an ending break where needed, starts synthesis
 * and waits on a single-count latch. An error or cancel result becomes a
 * TextToSpeechExSynthesisException carrying the result code text, and abort() also calls
 * stopSynthesizing() on the same synthesizer.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_gx2;

import com.velnenor.agent.asset.common.text_to_speech_ex.AbstractAbortableTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSynthesisException;
import com.velnenor.agent.tts.a.ParameterSet;
import com.velnenor.agent.tts.a.ResultCode;
import com.velnenor.agent.tts.a.TtsSynthesizer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * パラメータを指定して音声で読み上げる.<br>
 */
final class SynthesisTask extends AbstractAbortableTask {

    /**
     * 文末が“。”または“、”かを判定する正規表現パターン.
     */
    private static final Pattern SENTENCE_END_PATTERN = Pattern.compile(".*[、。]$");

    /**
     * 文末が無音区間指定かを判定する正規表現パターン.
     */
    private static final Pattern BREAK_TAG_PATTERN = Pattern.compile(".*<break\\s+?time\\s*?=\\s*?\"\\s*?\\d{1,5}ms\\s*?\"\\s*?/>$");

    /**
     * ロガー.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SynthesisTask.class);

    /**
     * TTS実行クラス.
     */
    private final TtsSynthesizer mTtsSynthesizer;

    /**
     * TTS設定ファイルのデータ.
     */
    private final VoiceDataSettings mDataSettings;

    /**
     * 読み上げる文字列.
     */
    private final String mSentence;

    /**
     * 結果の音声ファイルのパス.
     */
    private final String mOutputFilePath;

    /**
     * パラメータ
     */
    private final TextToSpeechExSpeakParam mSpeakParam;

    /** Whether to keep the default silence at the end of the sentence. */
    private final boolean mDefaultEndingSilence;

    /**
     * インスタンスを生成する.
     * 
     * @param ttsSynthesizer
     *            TtsSynthesizerインスタンス
     * @param dataSettings
     *            ライブラリ設定ファイルのデータ
     * @param sentence 読み上げる文字列
     * @param outputFilePath
     *            結果の音声ファイルの出力先
     * @param speakParam
     *            パラメータ
     * @param defaultEndingSilence Whether to keep the default silence at the end of the sentence.
     */
    SynthesisTask(final TtsSynthesizer ttsSynthesizer, final VoiceDataSettings dataSettings,
            final String sentence, final String outputFilePath, final TextToSpeechExSpeakParam speakParam, final boolean defaultEndingSilence) {
        LOGGER.trace("<{}>ctor(sentence:\"{}\" outputFilePath:\"{}\" defaultEndingSilence:{}) enter",
                Integer.toHexString(hashCode()), sentence, outputFilePath, defaultEndingSilence);
        mTtsSynthesizer = ttsSynthesizer;
        mDataSettings = dataSettings;
        mSentence = sentence;
        mOutputFilePath = outputFilePath;
        mSpeakParam = speakParam;
        mDefaultEndingSilence = defaultEndingSilence;
        LOGGER.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    /**
     * 文章の最後に指定された文字を含まない場合に無音区間を追加する.
     * 
     * 文末が“、”および“。”またはSSMLの文末無音指定（タグBreak）で終端していない場合に無音区間指定（タグ Break, Time=0ms）を追加する.<br>
     * 
     * @param sentence
     *            読み上げる文字列
     * @param defaultEndingSilence Whether to keep the default silence at the end of sentence.
     * @param isEndOfSentence Whether it is the last sentence or not.
     */
    private static String appendEndingBreak(final String sentence, final boolean defaultEndingSilence, final boolean isEndOfSentence) {
        StringBuilder sb = new StringBuilder(sentence);
        // Nothing is appended when default ending silence is kept or the sentence is the last.
        // Otherwise, a sentence that ends in neither 、 nor 。 nor a break tag of 1 to 5 digits in
        // ms gets "<break time="0ms"/>"; for example, "了解" gains the tag, while "了解、" stays
        // unchanged.
        if (!defaultEndingSilence && !isEndOfSentence) {
            Matcher breakTagMatcher = BREAK_TAG_PATTERN.matcher(sentence);
            Matcher sentenceEndMatcher = SENTENCE_END_PATTERN.matcher(sentence);
            if (!breakTagMatcher.matches() && !sentenceEndMatcher.matches()) {
                sb.append("<break time=\"0ms\"/>");
            }
        }
        LOGGER.trace("appendSsmlTagBreakTime0msIfNeeded(defaultEndingSilence:{} isEndOfSentence:{}) in:\"{}\" out:\"{}\"",
                defaultEndingSilence, isEndOfSentence, sentence, sb);
        return sb.toString();
    }

    /**
     * 音声を再生を中止する.<br>
     * {@inheritDoc}
     */
    @Override
    public void abort() {
        LOGGER.trace("<{}>abort() enter", Integer.toHexString(hashCode()));
        super.abort();
        // The base state is set first; then the synthesizer given to the constructor, which is the
        // one call() uses, is asked to stop.
        mTtsSynthesizer.stopSynthesizing();
        LOGGER.trace("<{}>abort() leave", Integer.toHexString(hashCode()));
    }

    /**
     * 音声で読み上げる.<br>
     * {@inheritDoc}
     */
    @Override
    public Void call() throws TextToSpeechExSynthesisException, InterruptedException {
        try {
            LOGGER.trace("<{}>call() enter", Integer.toHexString(hashCode()));
            // With no speak parameters, each value comes from the settings, which default to pitch
            // 0.0 and to speed, volume and depth 1.0 when the voice properties omit them; a
            // parameter overrides only its own key.
            float pitch = mSpeakParam != null ? mSpeakParam.getFloatParameter("pitch", mDataSettings.getPitch()) : mDataSettings.getPitch();
            float speed = mSpeakParam != null ? mSpeakParam.getFloatParameter("speed", mDataSettings.getSpeed()) : mDataSettings.getSpeed();
            float volume = mSpeakParam != null ? mSpeakParam.getFloatParameter("volume", mDataSettings.getVolume()) : mDataSettings.getVolume();
            float depth = mSpeakParam != null ? mSpeakParam.getFloatParameter("depth", mDataSettings.getDepth()) : mDataSettings.getDepth();
            final ParameterSet fileParam = new ParameterSet.Builder()
                    .put("TtsPitch", pitch)
                    .put("TtsSpeed", speed)
                    .put("TtsVolume", volume)
                    .put("TtsDepth", depth)
                    .build();
            final File file = new File(mOutputFilePath);

            // Stays null on success; the error or cancel callback sets it before releasing the
            // latch, and it is read only after await() returns.
            final AtomicReference<ResultCode> failure = new AtomicReference<>(null);
            // A count of one lets whichever of the three callbacks fires first release the wait;
            // await() has no timeout, so call() continues only after a callback or an interrupt.
            final CountDownLatch latch = new CountDownLatch(1);
            // isEndOfSentence is always false, so only the flag and the sentence ending decide
            // whether the 0 ms break is added.
            String sentence = appendEndingBreak(mSentence, mDefaultEndingSilence, false);
            mTtsSynthesizer.synthesize(file, sentence, fileParam, new TtsSynthesizer.Callback() {
                @Override
                public void onSuccess(final File dest, final String sentence) {
                    latch.countDown();
                }

                @Override
                public void onError(final File dest, final String sentence, final ResultCode result) {
                    // The result code is stored before the countdown, so it is visible when the
                    // waiting thread resumes.
                    failure.set(result);
                    latch.countDown();
                }

                @Override
                public void onCanceled(final File dest, final String sentence) {
                    // A cancel is mapped to ResultCode.CANCELED, so it reaches the caller as a
                    // synthesis exception rather than as an InterruptedException.
                    failure.set(ResultCode.CANCELED);
                    latch.countDown();
                }
            });
            // An interrupt while waiting throws InterruptedException, which is logged as an abort
            // and rethrown; this path does not call stopSynthesizing().
            latch.await();

            if (failure.get() != null) {
                throw new TextToSpeechExSynthesisException(failure.get().toString());
            } else {
                // File.length() returns 0 when the file does not exist, so a success without an
                // output file logs 0 bytes.
                LOGGER.trace("<{}>call() succeeded: output file {}bytes", Integer.toHexString(hashCode()), file.length());
            }
        } catch (final InterruptedException e) {
            LOGGER.debug("<{}>call() aborted", Integer.toHexString(hashCode()));
            throw e;
        } catch (final TextToSpeechExException e) {
            LOGGER.debug("<{}>call() failed: {}", Integer.toHexString(hashCode()), e.getMessage());
            throw e;
        } finally {
            LOGGER.trace("<{}>call() leave", Integer.toHexString(hashCode()));
        }
        // Returns null because the result type is Void; the output is the written file.
        return null;
    }
}
