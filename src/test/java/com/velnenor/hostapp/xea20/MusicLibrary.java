package com.velnenor.hostapp.xea20;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's music library (MediaStore), which Robolectric has no provider for: one track,
 * "Yellow Submarine" by The Beatles on the album Revolver; no playlists.
 */
public class MusicLibrary extends PhoneContacts {

    /** The track's id. */
    public static final String TRACK_ID = "7";

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Map<String, Object> track = new HashMap<>();
        track.put(Audio.Media._ID, TRACK_ID);
        track.put(Audio.Media.TITLE, "Yellow Submarine");
        track.put(Audio.Media.ARTIST, "The Beatles");
        track.put(Audio.Media.ALBUM, "Revolver");
        track.put(Audio.Media.ALBUM_ID, "3");
        track.put(Audio.Media.ARTIST_ID, "5");
        track.put(Audio.Media.DATE_MODIFIED, "1700000000");
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.equals(Audio.Media.EXTERNAL_CONTENT_URI)) {
            add(cursor, projection, track);
        } else if (uri.equals(Audio.Albums.EXTERNAL_CONTENT_URI)) {
            track.put(Audio.Albums._ID, "3");
            add(cursor, projection, track);
        }
        return cursor;
    }
}
