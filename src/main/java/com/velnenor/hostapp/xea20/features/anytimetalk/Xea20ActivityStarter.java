/*
 * Maps each ActivityKind requested by the Anytime Talk voice code to a screen of this app and
 * starts it from the stored Context. Every handled kind sets FLAG_ACTIVITY_NEW_TASK, which Android
 * requires when the Context is not an Activity.
 */
package com.velnenor.hostapp.xea20.features.anytimetalk;

import android.content.Context;
import android.content.Intent;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ActivityStarter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkIntroductionActivity;
import com.velnenor.hostapp.xea20.activities.HowToStartTalkActivity;
import com.velnenor.hostapp.xea20.activities.VoiceStampInstructionActivity;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;

public class Xea20ActivityStarter implements ActivityStarter {

    private static final Class<Xea20ActivityStarter> LOG_TAG = Xea20ActivityStarter.class;

    private final Context mContext;

    public Xea20ActivityStarter(Context context) {
        mContext = context;
    }

    @Override
    public void startActivity(ActivityKind kind) {
        Intent intent;

        switch (kind) {
        case HOW_TO_USE_GESTURE_SOUND:
            intent = new Intent(mContext, VoiceStampInstructionActivity.class);
            // setFlags replaces any flags on the intent rather than adding to them; because the
            // intent is new, NEW_TASK ends up as its only flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            break;

        case HOW_TO_START_TALK_FROM_SETTINGS:
            intent = new Intent(mContext, HowToStartTalkActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            break;

        case FIRST_PAGE:
            intent = new Intent(mContext, Xea20FirstPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            break;

            case WHAT_IS_ANYTIME_TALK:
                intent = new Intent(mContext, AnytimeTalkIntroductionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only this screen gets an extra: a boolean under "key_hide_go_to_settings" set to
                // true.
                intent.putExtra("key_hide_go_to_settings", true);
                break;

        // An ActivityKind without a case here logs a warning and returns, so nothing is started.
        default:
            HostAppLog.w(LOG_TAG, "Unknown ActivityKind: " + kind);
            return;
        }

        mContext.startActivity(intent);
    }
}
