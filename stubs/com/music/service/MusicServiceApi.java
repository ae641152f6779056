package com.music.service;

import android.content.Intent;
import android.net.Uri;

/**
 * Stands in for the service API of the phone maker's music player app ({@code com.sonyericsson.music}),
 * which ships as a vendor library no registry serves. It builds the intent that asks the player's
 * playback service to play the content a media store URI points at (a song, an album, an artist
 * or a playlist).
 */
public final class MusicServiceApi {

    /** Package of the music player app whose service plays the content. */
    private static final String MUSIC_PACKAGE = "com.sonyericsson.music";

    /** Action the playback service handles to start playing the given content. */
    public static final String ACTION_PLAY = MUSIC_PACKAGE + ".action.PLAY";

    private MusicServiceApi() {
    }

    /**
     * Creates the service intent that plays the content at the given URI in the music app.
     *
     * @param uri media store URI of the content to play
     * @return the intent for {@link android.content.Context#startService(Intent)}
     */
    public static Intent createPlayIntent(Uri uri) {
        Intent intent = new Intent(ACTION_PLAY);
        intent.setPackage(MUSIC_PACKAGE);
        intent.setData(uri);
        return intent;
    }
}
