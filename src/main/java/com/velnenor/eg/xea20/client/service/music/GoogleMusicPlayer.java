/*
 * Wraps one music player package as a MusicPlayerAppWrapper. Availability is decided from
 * PackageManager data only. Playback requests become MEDIA_PLAY_FROM_SEARCH activity intents
 * restricted to that package. checkAvailability delivers its answer through the callback before
 * returning, so a caller waiting on that callback can continue at once.
 */
package com.velnenor.eg.xea20.client.service.music;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velnenor.eg.xea20.client.service.common.PackageUtils;
import com.velnenor.eg.xea20.client.service.common.PermissionUtils;
import com.velnenor.eg.xea20.module.util.EgfwLog;

public class GoogleMusicPlayer implements MusicPlayerAppWrapper {
    private static final String ITEM_AUDIO = "vnd.android.cursor.item/audio";
    /**
     * The expected value passed to PackageUtils.isValidPackage together with the package name;
     * being installed is not enough on its own to count as available.
     */
    private static final String KEY_HASH = "F0FD6C5B410F25CB25C3B53346C8972FAE30F8EE7411DF910480AD6B2D60DB83";
    private static final String PKG_NAME = "com.google.android.music";

    private static final Class<?> CLASS_TAG = GoogleMusicPlayer.class;

    private final Context mContext;

    public GoogleMusicPlayer(final Context context) {
        mContext = context;
    }

    /**
     * All three must hold: the package is installed, it passes isValidPackage, and it holds at
     * least one of the external-storage permissions. Write permission is queried only when read
     * permission is not granted.
     */
    private boolean isSetupCompleted(PackageManager pm) {
        if (!PackageUtils.isPackageInstalled(pm, PKG_NAME)) {
            return false; // App is not installed.
        }

        boolean isValidPkg = PackageUtils.isValidPackage(pm, PKG_NAME, KEY_HASH);
        if (!isValidPkg) {
            return false; // Package information is incorrect.
        }

        boolean readGranted = PermissionUtils.isPermissionGrantedForPackage(pm, PKG_NAME, Manifest.permission.READ_EXTERNAL_STORAGE);

        return readGranted || PermissionUtils.isPermissionGrantedForPackage(pm, PKG_NAME, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void checkAvailability(final AvailabilityCallback cb) {
        // The callback runs synchronously on the calling thread.
        cb.onChecked(isSetupCompleted(mContext.getPackageManager()));
    }

    @Override
    public String getPackageName() {
        return PKG_NAME;
    }

    @Override
    public void playFromSearchAlbum(String query, String artistName, String albumId) {
        EgfwLog.v(CLASS_TAG, "playFromSearchAlbum album=" + query);

        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        // Restricting the intent to the package keeps other apps that handle the same action from
        // receiving it.
        intent.setPackage(PKG_NAME);

        // Required because the stored context may not be an Activity, and starting an activity
        // from a non-Activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(SearchManager.QUERY, query);
        // The album name is used both as the free-text query and as the album extra. The artist
        // extra is added only when the artist is non-empty.
        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "vnd.android.cursor.item/album");
        intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, query);
        if (!TextUtils.isEmpty(artistName)) {
            EgfwLog.v(CLASS_TAG, "playFromSearchAlbum artist=" + artistName);
            intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artistName);
        }
        // If the package has no activity for this action, startActivity throws
        // ActivityNotFoundException.
        mContext.startActivity(intent);
    }

    @Override
    public void playFromSearchTitle(String title, String albumName, String artistName, String mediaId) {
        EgfwLog.v(CLASS_TAG, "playFromSearchTitle title=" + title);

        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        intent.setPackage(PKG_NAME);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The focus marks the request as a single audio item. The title fills both the title extra
        // and the query, and artist and album are added only when they are non-empty.
        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, ITEM_AUDIO);
        intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, title);
        intent.putExtra(SearchManager.QUERY, title);
        if (!TextUtils.isEmpty(artistName)) {
            EgfwLog.v(CLASS_TAG, "playFromSearchTitle artist=" + artistName);
            intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artistName);
        }
        if (!TextUtils.isEmpty(albumName)) {
            EgfwLog.v(CLASS_TAG, "playFromSearchTitle album=" + albumName);
            intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, albumName);
        }
        mContext.startActivity(intent);
    }
}
