/*
 * Marks received data as an avatar sound: each constructor passes the AVATAR_SOUND type and its
 * media source, a Uri or a File, to the base class.
 */
package com.velnenor.anytimetalk.voice.avatarsound;

import android.net.Uri;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedDataInfo;

import java.io.File;

/**
 * Presentation layer information.
 * @hide
 */
public class AvatarSoundReceiveDataInfo extends ReceivedDataInfo {
    private static final String LOG_TAG = "AvatarSoundReceiveDataInfo";
    /**
     * Starts at -1; neither constructor sets it, so a caller must assign it.
     */
    public int playerId = -1;

    public AvatarSoundReceiveDataInfo(Uri media) {
        super(DataConnectionController.DataType.AVATAR_SOUND, media);
    }

    public AvatarSoundReceiveDataInfo(File file) {
        super(DataConnectionController.DataType.AVATAR_SOUND, file);
    }
}
