package jp.co.draratro.agent.client.model.media_player;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationTextUtil;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SAgentErrorPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.UtterancePresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.sentence.DialogMessage;
import jp.co.draratro.agent.client.sentence.LocalizedSentence;
import jp.co.draratro.agent.client.sentence.Labeled;
import jp.co.draratro.agent.client.sentence.Named;
import jp.co.draratro.agent.client.sentence.Sentence;

import org.apache.commons.lang3.StringUtils;

/**
 * Presentationのインスタンスを生成するクラス.
 */
public final class SpeechPresentationCreator {
    /** No-Voice-Detected patterns. */
    private static final int NO_VOICE_DETECTED_PATTERN_UTTERANCE_ONLY_PT1 = 1;
    private static final int NO_VOICE_DETECTED_PATTERN_UTTERANCE_ONLY_PT2 = 2;
    /** 共通リソースの Sys Res Key 接頭辞. */
    private static final String SYS_RES_KEY_PREFIX_COMMON = "common";

    private SpeechPresentationCreator() {
    }

    /**
     * Presentationのインスタンスを生成.
     *
     * @param context            Context.
     * @param atLocale           locale to be used for presentation message resource acquisition.
     * @param params             given presentation patrameters.
     * @param isUsingConnectedUi Connected UI 使用可否.
     * @return Presentation.
     */
    public static Presentation createPresentation(Context context, Locale atLocale, SpeakParam params, boolean isUsingConnectedUi) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(atLocale);
        Preconditions.checkNotNull(params);

        Presentation presentation;
        SpeechPresentationMessage speechPressentationMessage =
                createSpeechPresentationMessage(context, atLocale, params);

        if (isUsingConnectedUi) {
            presentation = new SimplePresentation(
                    Collections.singletonList(speechPressentationMessage));
        } else {
            presentation = new UtterancePresentation(
                    Collections.singletonList(speechPressentationMessage));
        }
        return presentation;
    }

    /**
     * SAgentErrorのPresentationのインスタンスを生成.
     *
     * @param context        Context.
     * @param sAgentErrorCode Error Code.
     * @param aLocale        locale to be used for presentation message resource acquisition.
     * @param debugSettingModel DebugSettingModel.
     * @return Presentation.
     */
    public static Presentation createSAgentErrorPresentation(Context context,
                                                            SAgentErrorCode sAgentErrorCode, Locale aLocale, DebugSettingModel debugSettingModel) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(sAgentErrorCode);
        Preconditions.checkNotNull(aLocale);
        Preconditions.checkNotNull(debugSettingModel);
        SAgentErrorPresentation error = new SAgentErrorPresentation(sAgentErrorCode);
        switch (sAgentErrorCode) {
            case RECOGNIZER_ERROR_SPEECH_TIMEOUT:
                final SpeakParam.Builder builder;
                switch (debugSettingModel.getResponseNoVoiceDetectedPattern()) {
                    case NO_VOICE_DETECTED_PATTERN_UTTERANCE_ONLY_PT1:
                        builder = new SpeakParam.Builder(DialogMessage.DIALOG_NO_VOICE_DETECTED_PT1);
                        break;

                    case NO_VOICE_DETECTED_PATTERN_UTTERANCE_ONLY_PT2:
                        builder = new SpeakParam.Builder(DialogMessage.DIALOG_NO_VOICE_DETECTED_PT2);
                        break;

                    default:
                        // Any pattern other than 1 or 2 returns the error without a spoken
                        // message.
                        return error;
                }

                error.addMessage(createSpeechPresentationMessage(context, aLocale, builder.build()));
                break;

            default:
                break;
        }

        return error;
    }

    /**
     * 発話パラメータに従って SpeechPresentationMessage のインスタンスを生成.
     *
     * @param context Context
     * @param locale テキストを解決する為に使用する {@link Locale}
     * @param params  発話パラメータ
     * @return SpeechPresentationMessage.
     */
    private static SpeechPresentationMessage createSpeechPresentationMessage(Context context, Locale locale,
                                                                             SpeakParam params) {
        // リソースや文字列の解決
        Named utteranceKey = params.getUtteranceKey();
        Map<Labeled, String> variables = params.getVariables();

        String sentence = "";
        String dispText = "";

        String sysResKey = params.getSysResKey();
        // A sys res key given directly leaves the sentence and display text empty, and only the
        // message key carries the content.
        if (!StringUtils.isNotEmpty(sysResKey)) {
            // リソースの取得
            sysResKey = toSysResKey(utteranceKey);
            sentence = getSentence(context, locale, utteranceKey, variables);
            dispText = getDispText(context, locale, utteranceKey, variables);
        }

        MessageKey messageKey = toMessageKey(sysResKey, variables);

        // SpeechPresentationMessageの生成
        SpeechPresentationMessage message = new SpeechPresentationMessage(sentence);
        message.setDispText(dispText, new String[0]);
        message.setMessageKey(messageKey);

        return message;
    }

    /**
     * 表示するテキストを取得.
     *
     * @param context      Context
     * @param locale       locale to be used for presentation message resource acquisition.
     * @param utteranceKey 発話キー
     * @param variables    発話内容中の変数
     * @return 表示するテキスト
     */
    private static String getDispText(Context context, Locale locale, Named utteranceKey, Map<Labeled, String> variables) {
        String dispText = "";
        if (utteranceKey instanceof LocalizedSentence) {
            // The display text and the spoken text come from the same LocalizedSentence, but each
            // resolves its own resource; any other Named gives an empty string.
            dispText = PresentationTextUtil.replaceVariables(((LocalizedSentence) utteranceKey).getDispText(context, locale), toStringVariables(variables));
        }
        return dispText;
    }

    /**
     * テキスト読み上げで発話するテキストを取得.
     *
     * @param context      Context
     * @param locale       locale to be used for presentation message resource acquisition.
     * @param utteranceKey 発話キー
     * @param variables    発話内容中の変数
     * @return テキスト読み上げで発話するテキスト
     */
    private static String getSentence(Context context, Locale locale, Named utteranceKey, Map<Labeled, String> variables) {
        String dispText = "";
        if (utteranceKey instanceof LocalizedSentence) {
            dispText = PresentationTextUtil.replaceVariables(((LocalizedSentence) utteranceKey).getSentence(context, locale), toStringVariables(variables));
        }
        return dispText;
    }

    /**
     * 発話キーが C/S であるかを確認.
     *
     * @param utteranceKey 発話キー
     * @return C/S であれば {@code true}, それ以外 {@code false}
     */
    private static boolean isCommonResource(Named utteranceKey) {
        return utteranceKey instanceof Sentence;
    }

    /**
     * 発話キー文字列と発話テキスト中の変数から対応する {@link MessageKey} を構築.
     *
     * @param sysResKey 発話キー文字列
     * @param variables 発話テキスト中の変数
     * @return {@link MessageKey}
     */
    private static MessageKey toMessageKey(String sysResKey, Map<Labeled, String> variables) {
        MessageKey.MessageKeyBuilder builder = MessageKey.builder(sysResKey);
        for (Labeled key : variables.keySet()) {
            // Variables are keyed by the label's name, so two labels with the same name would
            // collide.
            builder.addVariable(key.name(), variables.get(key));
        }
        return builder.build();
    }

    /**
     * {@link Labeled} をキーとし値を文字列とする {@link Map} を {@link String} をキーとし値を文字列とする {@link Map} へ変換.
     *
     * @param variables {@link Labeled} をキーとし値を文字列とする {@link Map}
     * @return {@link String} をキーとし値を文字列とする {@link Map}
     */
    private static Map<String, String> toStringVariables(Map<Labeled, String> variables) {
        Map<String, String> map = new HashMap<>();
        for (Labeled key : variables.keySet()) {
            map.put(key.name(), variables.get(key));
        }
        return map;
    }

    /**
     * 発話キーから 発話キー文字列を取得.
     *
     * @param utteranceKey 発話キー
     * @return 発話キー文字列
     */
    private static String toSysResKey(Named utteranceKey) {
        String sysResKey;
        if (isCommonResource(utteranceKey)) {
            // For example, a common Sentence named FOO gives "common-FOO"; any other key gives
            // "kizi-FOO".
            sysResKey = SYS_RES_KEY_PREFIX_COMMON + "-" + utteranceKey.name();
        } else {
            sysResKey = "kizi" + "-" + utteranceKey.name();
        }
        return sysResKey;
    }
}
