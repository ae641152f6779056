package com.media.intent;

import android.content.Intent;
import android.net.Uri;

import com.music.service.MusicServiceApi;

/**
 * Stands in for the intent helper library of the phone maker's music player app, which no
 * registry serves. It turns a media store URI into the service intent the player's playback
 * service takes to play that content.
 */
public final class UriIntentHelper {

    private UriIntentHelper() {
    }

    /**
     * Creates the service intent that plays the content at the given URI.
     *
     * @param uri media store URI of a song, album, artist or playlist
     * @return the intent for {@link android.content.Context#startService(Intent)}
     */
    public static Intent toServiceIntent(Uri uri) {
        return MusicServiceApi.createPlayIntent(uri);
    }
}
