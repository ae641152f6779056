/*
 * Android helpers that start an activity for an action string and read the dialog and read
 * settings from an Intent's int extras. Each extra is keyed by its enum's class name and has a
 * default for when it is missing.
 */
package com.draratro.csx.sagent.util.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;

public final class IntentHelper {
    public static void launchActivity(final Context context, final String action, final Bundle extras) {
        final Intent intent = new Intent(action);
        // Copies every entry of the given bundle into the intent before the fixed extra below is
        // added.
        intent.putExtras(extras);
        // Set after putExtras, so it overrides any use_notification value the caller put in
        // extras.
        intent.putExtra("use_notification", false);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service or the
        // application context, start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler for the action is turned into SAgentException with UNKNOWN_ERROR,
            // keeping the original exception as its cause.
            throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, e);
        }
    }

    public static boolean isNoDispAndReadOn(final DialogType dialogType, final ReadType readType) {
        // True only for the pair NO_DISP and READ_ON. Every other combination, including nulls,
        // gives false.
        return (dialogType == DialogType.NO_DISP && readType == ReadType.READ_ON);
    }

    public static DialogType getDialogType(final Intent intent) {
        // A missing extra defaults to FULL_DISP's code, 0. A stored code outside 0 to 4 makes this
        // return null.
        return DialogType.fromInt(intent.getIntExtra(DialogType.class.getName(), DialogType.FULL_DISP.getValue()));
    }

    public static ReadType getReadType(final Intent intent) {
        // A missing extra means READ_ON. An unknown stored ID falls back to READ_OFF inside
        // ReadType.valueOf.
        return ReadType.valueOf(intent.getIntExtra(ReadType.class.getName(), ReadType.READ_ON.getId()));
    }
}
