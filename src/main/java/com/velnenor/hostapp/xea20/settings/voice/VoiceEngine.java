/*
 * Describes one selectable voice command handler: its type, label, icon, launch intent, component
 * names and whether it is usable.
 */
package com.velnenor.hostapp.xea20.settings.voice;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public interface VoiceEngine {

    enum Type {
        SONY,
        COMPANION,
        OTHERS,
    }

    String getClassName();

    Drawable getIcon();

    Intent getIntent();

    CharSequence getLabel();

    String getPackageName();

    Type getType();

    boolean isUsable();
}
