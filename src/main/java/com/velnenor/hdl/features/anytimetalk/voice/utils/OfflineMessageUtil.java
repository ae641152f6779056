/*
 * Builds offline notification text from a single string resource.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

public class OfflineMessageUtil {

    private static final int STRING_OFFLINE_MESSAGE =
            R.string.strings_att_notified_you_txt;

    private static final String SEPARATOR = ",";

    public static String createOfflineMessage(Context context, String publicKey) {
        // Joins the key and the text with a comma; key "abc" gives "abc," followed by the resource
        // text.
        return publicKey + SEPARATOR + context.getString(STRING_OFFLINE_MESSAGE);
    }

    public static String getOfflineMessage(Context context) {
        String uniqueId = "hdl_feature_anytime_talk_voice";
        // Finds the voice feature's controller by its feature id and passes the resource text
        // through controller.getString.
        AnytimeTalkVoiceController controller = (AnytimeTalkVoiceController) Feature.get(uniqueId, context);
        String offlineMessage = context.getString(STRING_OFFLINE_MESSAGE);
        return controller.getString(offlineMessage);
    }

}
