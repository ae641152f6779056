/*
 * Turns a SAgentErrorCode into the localized text shown to the user. Recognizer, communication,
 * Bluetooth, service and text-to-speech codes each map to a fixed message, with several codes
 * sharing one string; every other code falls to a common message that is filled in with the code's
 * type and number.
 */
package jp.co.draratro.agent.kizi.misc;

import android.content.Context;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.util.LanguageUtils;

/**
 * Common error strings.
 */

public final class ErrorMessages {

    public static String getErrorMessage(Context context, SAgentErrorCode errCode) {
        int resId;
        // Declared final without an initializer so each branch must assign it exactly once; a new
        // case that forgets it fails to compile.
        final boolean isCommon;
        // Switching on a null code throws NullPointerException.
        switch (errCode) {
            case RECOGNIZER_ERROR_AUDIO:
                isCommon = false;
                resId = AppResource.StringRes.sagent_err_recognizer_error_audio;
                break;
            case RECOGNIZER_ERROR_SERVER:
            case RECOGNIZER_ERROR_CLIENT:
                isCommon = false;
                resId = AppResource.StringRes.sagent_err_recognizer_error_try_again;
                break;
            case RECOGNIZER_ERROR_RECOGNIZER_BUSY:
            case RECOGNIZER_ERROR_NETWORK_TIMEOUT:
            case RECOGNIZER_ERROR_NETWORK:
                isCommon = false;
                resId = AppResource.StringRes.sagent_err_recognizer_error_try_again_later;
                break;
            case RECOGNIZER_ERROR_NO_MATCH:
                isCommon = false;
                resId = AppResource.StringRes.sagent_err_recognizer_error_again;
                break;
            case COMMUNICATION_SEND_SERVER_EXCEPTION:
            case COMMUNICATION_SERVER_RESPONSE_TIMEOUT_EXCEPTION:
                isCommon = false;
                resId = AppResource.StringRes.sagent_err_communication_server_error;
                break;
            case SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED:
                isCommon = false;
                resId = AppResource.StringRes.duo_sagent_err_error_bluetooth_disconnected;
                break;
            case SAGENT_SERVICE_STATUS_STOPPING:
                isCommon = false;
                resId = AppResource.StringRes.sagent_err_notification_server_err;
                break;
            case SAGENT_SERVICE_CLIENT_NOT_SUPPORTED:
                isCommon = false;
                resId = AppResource.StringRes.duo_sagent_notification_new_version;
                break;
            case TEXT_TO_SPEECH_NOT_SUPPORTED_LOCALE:
            case TEXT_TO_SPEECH_UNSUPPORTED_ENGINE:
            case TEXT_TO_SPEECH_UNSUPPORTED_PARAM:
                isCommon = false;
                resId = AppResource.StringRes.sagent_err_error_history_not_support_tts;
                break;
            case TEXT_TO_SPEECH_DATA_MISSING:
                isCommon = false;
                resId = AppResource.StringRes.sagent_err_error_history_data_missing_tts;
                break;
            // isCommon is true only here, so only codes not listed above get the formatted
            // message.
            default:
                isCommon = true;
                resId = AppResource.StringRes.sagent_err_error_history_common;
                break;
        }
        final String message = LanguageUtils.getLocalizedString(context, resId);

        if (isCommon) {
            // The common string is used as a format pattern receiving getType() then getErrorno();
            // arguments beyond its placeholders are ignored by String.format.
            return String.format(message, errCode.getType(), errCode.getErrorno());
        } else {
            // Specific messages are returned unformatted, so a '%' in them is shown as written.
            return message;
        }
    }
}
