/*
 * Implements the platform music service's controls and queries. Playback state comes from a
 * MediaNotificationCapturer that is started in the constructor, and library facts come from
 * MediaStore queries on external audio. pause, skipToNext and skipToPrev send key events through
 * AudioManager to whichever session the system picks. play instead sends a key broadcast to the
 * most recently played app it knows of. Search playback goes to the first wrapper, in array order,
 * whose availability check succeeds, and every such call repeats those checks.
 */
package com.velnenor.eg.xea20.client.service.music;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.velnenor.eg.xea20.client.notificationcapturer.medianotification.MediaAppState;
import com.velnenor.eg.xea20.client.notificationcapturer.medianotification.MediaNotificationCapturer;
import com.velnenor.eg.xea20.client.notificationcapturer.medianotification.RadikoAppClient;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.music.MusicInfo;
import com.velnenor.eg.xea20.pfservice.music.MusicService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicServiceImpl implements MusicService {

    private static final Class<?> CLASS_TAG = MusicServiceImpl.class;

    /**
     * Used by getRecentlyAddedMusicInfo to pick one random row among the matching tracks.
     */
    private final Random mRandom;
    private final Context mContext;
    /**
     * Started once in the constructor; its map of per-app states feeds every query about playback
     * state.
     */
    private final MediaNotificationCapturer mMediaNotificationCapturer;
    /**
     * Array order is priority order: SomcMusicPlayer is checked before GoogleMusicPlayer.
     */
    private final MusicPlayerAppWrapper[] mMusicPlayerAppWrappers;

    /**
     * Orders states by ascending last playback time. Callers wrap it in Collections.reverseOrder
     * so the newest comes first; for example, times 100, 300 and 200 sort to 300, 200, 100.
     */
    private final Comparator<MediaAppState> mLastPlayedComparator = new Comparator<MediaAppState>() {
        @Override
        public int compare(MediaAppState lhs, MediaAppState rhs) {
            if (lhs.getLastPlaybackTime() > rhs.getLastPlaybackTime())
                return 1;
            else if (lhs.getLastPlaybackTime() < rhs.getLastPlaybackTime())
                return -1;
            else
                return 0;
        }
    };

    public MusicServiceImpl(Context context) {
        mContext = context;
        mRandom = new Random();
        mMediaNotificationCapturer = new MediaNotificationCapturer(mContext);
        mMediaNotificationCapturer.start();
        mMusicPlayerAppWrappers = new MusicPlayerAppWrapper[] {
                new SomcMusicPlayer(mContext),
                new GoogleMusicPlayer(mContext)
        };
    }

    /**
     * With metadata, title, artist and album are copied as given, and any of them may be null.
     * Without metadata, only a radio package produces a result, and every other app gives null.
     */
    private MusicInfo createMusicInfo(final MediaAppState mediaAppState) {
        if (mediaAppState == null) {
            return null;
        }
        MediaMetadata mediaMetadata = mediaAppState.getMediaMetadata();

        String title;
        String artist;
        String album;

        if (mediaMetadata == null) {
            String packageName = mediaAppState.getPackageName();
            // Without metadata, a radio app is reported by its application name.
            if (RadikoAppClient.isRadikoPackage(packageName)) {
                // The title is null if PackageManager does not know the package.
                title = findAppNameFromPackageName(packageName);
                MusicInfo.Builder builder = new MusicInfo.Builder();
                builder.setTitle(title);
                return builder.build();
            }

            return null;
        }

        title = mediaMetadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        artist = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        album = mediaMetadata.getString(MediaMetadata.METADATA_KEY_ALBUM);

        MusicInfo.Builder builder = new MusicInfo.Builder();
        builder.setTitle(title);
        builder.setArtist(artist);
        builder.setAlbum(album);

        return builder.build();
    }

    /**
     * Returns the label of an installed app, or null when getApplicationInfo throws
     * NameNotFoundException.
     */
    private String findAppNameFromPackageName(String packageName) {
        String appName = null;
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                appName = (String)pm.getApplicationLabel(applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return appName;
    }

    private AudioManager getAudioManager() {
        return (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    private long getCurrentTimeSeconds() {
        // Seconds, to match MediaStore DATE_MODIFIED, which counts seconds since the epoch.
        return System.currentTimeMillis() / 1000L;
    }

    private MediaAppState getLastPlayedMediaAppState() {
        Map<String, MediaAppState> mediaAppStateMap = mMediaNotificationCapturer.getMediaAppStateMap();

        // The values are copied into a new list, so sorting never reorders the capturer's map.
        List<MediaAppState> states = new ArrayList<>(mediaAppStateMap.values());
        Collections.sort(states, Collections.reverseOrder(mLastPlayedComparator));
        for (MediaAppState state : states) {
            // Skips newer apps whose playback is not available and returns the most recent one
            // whose playback is. Returns null when no app qualifies or the map is empty.
            if (state.isPlaybackAvailable()) {
                return state;
            }
        }

        return null;
    }

    /**
     * Sends one full press, a down event and then an up event, to the media key target that
     * AudioManager chooses, not to a particular app.
     */
    private void sendMediaKeyEvent(final int keyCode) {
        AudioManager audioMng = getAudioManager();

        KeyEvent keyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);

        audioMng.dispatchMediaKeyEvent(keyDownEvent);
        audioMng.dispatchMediaKeyEvent(keyUpEvent);
    }

    private void sendMediaKeyEvent(final String packageName, final int keyCode) {
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Both events use this time, because they belong to the same press.
        long downTime = System.currentTimeMillis();

        // Deliver a key down and then a key up to the given package.
        intent.setAction(Intent.ACTION_MEDIA_BUTTON);
        // An ordered broadcast of ACTION_MEDIA_BUTTON, limited to the given package.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, keyCode, 0));
        mContext.sendOrderedBroadcast(intent, null);

        // putExtra under the same key replaces the down event on the reused intent with the up
        // event.
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(downTime, downTime, KeyEvent.ACTION_UP, keyCode, 0));
        mContext.sendOrderedBroadcast(intent, null);
    }

    @Override
    public String findLocalMusicPlayerPackageName() {
        // Wrappers are checked one at a time; the first available one wins, and the wrappers after
        // it are not checked.
        for (final MusicPlayerAppWrapper app : mMusicPlayerAppWrappers) {
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicBoolean isAppAvailable = new AtomicBoolean(false);

            app.checkAvailability(new MusicPlayerAppWrapper.AvailabilityCallback() {
                @Override
                public void onChecked(boolean available) {
                    isAppAvailable.set(available);
                    latch.countDown();
                }
            });

            try {
                // Blocks until onChecked runs. A wrapper that answers synchronously has already
                // released the latch, but one that never calls back would block this thread
                // forever.
                latch.await();
            } catch (InterruptedException e) {
                // After an interrupt, the flag keeps whatever was set, which is false if no answer
                // arrived, and the loop moves on to the next wrapper.
                e.printStackTrace();
            }

            if (isAppAvailable.get() == true) {
                EgfwLog.v(CLASS_TAG, app.getPackageName() + " is available");
                return app.getPackageName();
            }
        }

        return null;
    }

    @Override
    public MusicInfo getLastPlayedMusicInfo() {
        MediaAppState state = getLastPlayedMediaAppState();
        // Null when no app has playback available; createMusicInfo can also give null for a state
        // without metadata.
        return (state != null) ? createMusicInfo(state) : null;
    }

    @Override
    public int getMusicContentCount() {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;

        try {
            // Find music content.
            String projection[] = new String[]{MediaStore.Audio.Media._ID};
            // Counts the rows in external audio that are flagged as music. A null cursor counts as
            // zero, and the finally block closes the cursor on every path.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1";
            String args[] = null;
            cursor = cr.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    args,
                    null
            );

            if (cursor == null) {
                return 0;
            }

            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public MusicInfo getPlayingMusicInfo() {
        Map<String, MediaAppState> mediaAppStateMap = mMediaNotificationCapturer.getMediaAppStateMap();

        List<MediaAppState> states = new ArrayList<MediaAppState>(mediaAppStateMap.values());
        // Uses the same newest-first order as getLastPlayedMediaAppState, but picks the newest app
        // that is actually playing and skips newer apps that are not.
        Collections.sort(states, Collections.reverseOrder(mLastPlayedComparator));
        for (MediaAppState state : states) {
            if (state.isPlaying()) {
                return createMusicInfo(state);
            }
        }

        return null;
    }

    @Override
    public MusicInfo getRecentlyAddedMusicInfo(long elapedSeconds) {
        // Example: with the time now at 10000 s and elapedSeconds at 3600, the threshold is 6400,
        // and only rows modified after second 6400 match.
        long addedTime = getCurrentTimeSeconds() - elapedSeconds;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;

        try {
            // Find music content added recently.
            String projection[] = new String[]{
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ALBUM_ID,
            };
            String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1 AND " + MediaStore.Audio.Media.DATE_MODIFIED + "> ?";
            String args[] = new String[]{Long.toString(addedTime)};
            // Results are sorted newest first before a random row is taken from them.
            cursor = cr.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    args,
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
            );

            if (cursor == null) {
                return null;
            }

            int count = cursor.getCount();
            EgfwLog.d(CLASS_TAG, "getRecentlyAddedMusicInfo: count=" + count);
            // Guards the call below, because Random.nextInt throws for a bound of zero.
            if (count <= 0) {
                return null;
            }

            // Every matching row is equally likely: with 5 matches, positions 0 to 4.
            cursor.moveToPosition(mRandom.nextInt(count));

            // Columns are looked up by name, so their order in the projection does not matter; the
            // IDs and DATE_MODIFIED are read as strings.
            int index = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            String title = cursor.getString(index);
            index = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            String artist = cursor.getString(index);
            index = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            String album = cursor.getString(index);
            index = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
            String dateAdded = cursor.getString(index);
            EgfwLog.d(CLASS_TAG, "getRecentlyAddedMusicInfo: dateAdded=" + dateAdded);
            index = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            String mediaId = cursor.getString(index);
            index = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
            String artistId = cursor.getString(index);
            index = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            String albumId = cursor.getString(index);

            MusicInfo.Builder builder = new MusicInfo.Builder();
            builder.setTitle(title);
            builder.setArtist(artist);
            builder.setAlbum(album);
            builder.setDateAdded(dateAdded);
            builder.setMediaId(mediaId);
            builder.setArtistId(artistId);
            builder.setAlbumId(albumId);
            return builder.build();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean isMusicActive() {
        AudioManager audioMng = getAudioManager();
        // True when any app is playing music, not only the apps tracked by the capturer.
        return audioMng.isMusicActive();
    }

    @Override
    public void pause() {
        sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    @Override
    public void play() {
        MediaAppState state = getLastPlayedMediaAppState();
        // When no app with available playback is known, this falls back to a play key routed by
        // the system.
        if (state == null) {
            sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY);
            return;
        }

        String packageName = state.getPackageName();
        sendMediaKeyEvent(packageName, KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    @Override
    public void playFromSearchAlbum(final String albumName, final String artistName, final String albumId) {
        // Both arguments are checked before any player lookup, so an empty name or id never
        // reaches a wrapper.
        if (TextUtils.isEmpty(albumName) || TextUtils.isEmpty(albumId)) {
            throw new IllegalArgumentException("Album name and albumId must not be empty");
        }

        // Repeats every availability check, and throws IllegalStateException when no wrapper is
        // available.
        String pkgName = findLocalMusicPlayerPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            throw new IllegalStateException("Available music player could not be found.");
        }

        // Maps the chosen package name back to its wrapper. The names come from this same array,
        // so the final throw is reached only if a wrapper reports a different name on the second
        // call.
        for (MusicPlayerAppWrapper app : mMusicPlayerAppWrappers) {
            if (pkgName.equals(app.getPackageName())) {
                app.playFromSearchAlbum(albumName, artistName, albumId);
                return;
            }
        }

        throw new IllegalStateException("Should not reach here.");
    }

    @Override
    public void playFromSearchTitle(final String title, final String albumName, final String artistName, final String mediaId) {
        // Follows the same flow as playFromSearchAlbum: title and mediaId are required, and then
        // the first available wrapper plays the track.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(mediaId)) {
            throw new IllegalArgumentException("Title and mediaId must not be empty");
        }

        String pkgName = findLocalMusicPlayerPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            throw new IllegalStateException("Available music player could not be found.");
        }

        for (MusicPlayerAppWrapper app : mMusicPlayerAppWrappers) {
            if (pkgName.equals(app.getPackageName())) {
                app.playFromSearchTitle(title, albumName, artistName, mediaId);
                return;
            }
        }

        throw new IllegalStateException("Should not reach here.");
    }

    @Override
    public void skipToNext() {
        // Like pause, this goes to the system's media key target rather than to the last-played
        // app.
        sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Override
    public void skipToPrev() {
        sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }
}
