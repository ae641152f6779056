/*
 * Turns one sentence into a mono 16-bit 22050 Hz WAV file with a TvssTtsSession, as a task that
 * can be aborted. The constructor only stores its inputs, and call() does the work in order. It
 * prepares the session with the dictionary paths from the voice config and sets pitch and volume
 * from the speak parameters, or from the config defaults when the parameters are null or lack the
 * key. It then passes in the sentence after appendEndingBreak and copies 4096-sample chunks into a
 * WaveFileWriter. If no data remains after truncation, 100 ms of silence is written, and the
 * session is disposed on every exit.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3;

import com.velnenor.agent.asset.common.text_to_speech_ex.AbstractAbortableTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.velnenor.agent.asset.common.text_to_speech_ex.WaveFileWriter;
import com.velnenor.agent.asset.common.tts.toshiba.tvss.SpeechWave;
import com.velnenor.agent.asset.common.tts.toshiba.tvss.TvssTtsException;
import com.velnenor.agent.asset.common.tts.toshiba.tvss.TvssTtsSession;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * パラメータを指定して音声で読み上げる.<br>
 */
final class SpeakTask2 extends AbstractAbortableTask {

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
    private static final Logger LOGGER = LoggerFactory.getLogger(SpeakTask2.class.getSimpleName());

    /**
     * Holds TTS settings.
     */
    private final ToshibaG3TextToSpeechExVoiceConfig mTtsSettings;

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

    /**
     * Whether to keep the default silence at the end of the sentence.
     */
    private final boolean mDefaultEndingSilence;

    /**
     * Creates an instance.
     * 
     * @param ttsSettings
     *            TTSの設定
     * @param sentence
     *            読み上げる文字列
     * @param outputFilePath
     *            結果の音声ファイルの出力先
     * @param speakParam
     *            パラメータ
     * @param defaultEndingSilence
     *            Whether to keep the default silence at the end of the sentence.
     */
    SpeakTask2(final ToshibaG3TextToSpeechExVoiceConfig ttsSettings, final String sentence, final String outputFilePath,
            final TextToSpeechExSpeakParam speakParam, final boolean defaultEndingSilence) {
        LOGGER.trace("<{}>ctor(sentence:\"{}\" outputFilePath:\"{}\" defaultEndingSilence:{}) enter",
                Integer.toHexString(hashCode()), sentence, outputFilePath, defaultEndingSilence);
        mTtsSettings = ttsSettings;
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
     * @param defaultEndingSilence
     *            Whether to keep the default silence at the end of sentence.
     * @param isEndOfSentence
     *            Whether it is the last sentence or not.
     */
    private static String appendEndingBreak(final String sentence, final boolean defaultEndingSilence, final boolean isEndOfSentence) {
        StringBuilder sb = new StringBuilder(sentence);
        // The tag is added only when default ending silence is off and the sentence is not the
        // last. Both patterns use matches() on the whole input, and their '.' does not cross line
        // breaks, so a sentence containing a newline matches neither and gets the tag. With the
        // flag false, "はい" becomes "はい<break time="0ms"/>", while "はい。" and "はい<break
        // time="300ms"/>" stay as they are; a six-digit break such as 100000ms does not match, so
        // it gets a second tag.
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
        // Only the base-class abort state changes here; this method does not stop the session used
        // by call().
        LOGGER.trace("<{}>abort() enter", Integer.toHexString(hashCode()));
        super.abort();
        LOGGER.trace("<{}>abort() leave", Integer.toHexString(hashCode()));
    }

    /**
     * 音声で読み上げる.<br>
     * {@inheritDoc}
     */
    @Override
    public Void call() throws TvssTtsException, IOException {
        LOGGER.trace("<{}>call() enter", Integer.toHexString(hashCode()));
        // The session is created before the try so that the finally block can dispose it even when
        // prepare() or the writer's creation fails.
        TvssTtsSession ttsSession = new TvssTtsSession();
        int totalDataLen = 0;
        // Try-with-resources closes the writer before the catch and finally blocks run, so the
        // file is closed before the session is disposed.
        try (WaveFileWriter waveFileWriter = new WaveFileWriter()) {
            // データ準備
            ttsSession.prepare(
                    mTtsSettings.getLangDicPaths(),
                    mTtsSettings.getUserlexDicPaths(),
                    mTtsSettings.getNumUserlexOfEachLang(),
                    mTtsSettings.getProsDicPaths(),
                    mTtsSettings.getVoiceDicPaths(),
                    mTtsSettings.getUseLimitPath());
            /*
             * Sets pitch value.
             */
            ttsSession.setPitch(mSpeakParam == null ? mTtsSettings.getDefaultPitch()
                    : mSpeakParam.getIntParameter("pitch", mTtsSettings.getDefaultPitch()));
            /*
             * Sets volume value.
             */
            ttsSession.setVolume(
                    mSpeakParam == null ? mTtsSettings.getDefaultVolume()
                            : mSpeakParam.getIntParameter("volume", mTtsSettings.getDefaultVolume()));

            // isEndOfSentence is always false here, so only the flag and the sentence ending
            // decide whether a 0 ms break is appended.
            ttsSession.setText(appendEndingBreak(mSentence, mDefaultEndingSilence, false));
            // The output is declared as 22050 Hz, 16-bit, one channel; the 2205-sample silence and
            // the length logged later both rely on these values.
            waveFileWriter.create(mOutputFilePath, 22050, 16, 1);
            /*
             * 4096サンプルずつ音声を生成して書き出す.
             */
            SpeechWave speechWave;
            // The loop repeats while isComplete() returns true, so every chunk is written before
            // its flag is checked, including the one whose flag is false.
            do {
                speechWave = ttsSession.generateWave(4096);
                LOGGER.trace("<{}>call() TvssTts#generateSpeechWave() isContinued:{}", Integer.toHexString(hashCode()),
                        speechWave.isComplete());
                waveFileWriter.appendSamplesCount(speechWave.getSamples(), speechWave.getSampleCount());
                totalDataLen += speechWave.getSampleCount();
            } while (speechWave.isComplete());
            LOGGER.trace("<{}>call() truncate time:{}ms length:{}bytes", Integer.toHexString(hashCode()), 0, 0);
            waveFileWriter.truncate(0);

            /* 切り捨て後データがない場合、100msの無音データを付加する. */
            if (waveFileWriter.dataSize() == 0) {
                // 2205 zero samples at 22050 Hz last 100 ms (2205 / 22050 = 0.1 s), so the file
                // never ends with an empty data section.
                short[] emptyShorts = new short[2205];
                waveFileWriter.appendSamples(emptyShorts);
                LOGGER.trace("<{}>call() append silence data. time:{}ms dataSize:{}bytes",
                        Integer.toHexString(hashCode()), 100, waveFileWriter.dataSize());
                totalDataLen += emptyShorts.length;
            }
        } catch (final TvssTtsException | IOException throwee) {
            LOGGER.debug("<{}>call() error thrown:{}", Integer.toHexString(hashCode()), throwee.getClass().getSimpleName());
            // The exception is logged at debug level by its simple class name and rethrown
            // unchanged; the finally block still disposes the session.
            throw throwee;
        } finally {
            // The logged length is a 44-byte WAV header plus 2 bytes per 16-bit sample, computed
            // from the counted samples rather than read from the file; for example, 2205 samples
            // give 44 + 4410 = 4454 bytes.
            LOGGER.trace("<{}>call() totalDataLen:{} fileLen:{}", Integer.toHexString(hashCode()), totalDataLen, 44 + totalDataLen * 2);
            LOGGER.trace("<{}>call() TvssTts#dispose()", Integer.toHexString(hashCode()));
            // dispose() runs whether call() returns or throws, releasing what prepare() set up.
            ttsSession.dispose();
            LOGGER.trace("<{}>call() leave", Integer.toHexString(hashCode()));
        }
        // call() returns null because the result type is Void; its output is the written file.
        return null;
    }
}
