/*
 * Adapts one external music app to MusicPlayerAppWrapper. Each public call first checks that the
 * app is installed, its versionCode, its signing hash and its storage permission, then picks one
 * of two playback routes. When the app targets Android O or later, requests go through a
 * MediaBrowser whose work always runs on one HandlerThread, with callers blocking on a latch until
 * the posted work finishes. Otherwise a play intent built by MusicServiceApi from a MediaStore
 * content URI is sent with startService. In this class only checkAvailability calls setup and
 * connect, so the MediaBrowser play paths throw IllegalStateException unless an earlier check has
 * connected it.
 */
package com.velnenor.eg.xea20.client.service.music;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.music.service.MusicServiceApi;
import com.velnenor.eg.xea20.client.service.common.PackageUtils;
import com.velnenor.eg.xea20.client.service.common.PermissionUtils;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class SomcMusicPlayer implements MusicPlayerAppWrapper {
    private static final Class<?> CLASS_TAG = SomcMusicPlayer.class;
    private final Context mContext;
    private static final String PKG_NAME = "com.sonyericsson.music";
    private SomcMusicMediaBrowserClient mSomcMusicMediaBrowserClient;
    private static final int VERSION_O = Build.VERSION_CODES.O;
    /**
     * Lowest versionCode of the music app that isValidVersion accepts; the test is >=, so a
     * package reporting exactly this value passes.
     */
    private static final int LIMIT_VERSION = 18874368;
    /**
     * A package passes the signature step of isSetupCompleted if it matches either this hash or
     * DEBUG_KEY_HASH.
     */
    private static final String KEY_HASH =
            "BC01A8CD9E5D87854F6DC4C84AED49EDC34AC196C00B89623CEA6CCBBDEA627B";
    private static final String DEBUG_KEY_HASH =
            "BA96BD54B5E71823644C826309AB4B2AAF2543021779E40D46F5A151BDCE4F62";
    /**
     * Checked for this app only on API M and above; see isMusicServiceApiAvailable.
     */
    private static final String PERMISSION_MUSICSERVICE =
            "com.sonyericsson.permission.MUSICSERVICE";

    public SomcMusicPlayer(Context context) {
        mContext = context;
        mSomcMusicMediaBrowserClient = new SomcMusicMediaBrowserClient(mContext);
    }

    /**
     * Owns the MediaBrowser and a dedicated HandlerThread, and posts every MediaBrowser access to
     * that thread through getHandler. setup, isConnected and getSessionToken block the caller on a
     * CountDownLatch until the posted runnable has run, so they must not be called from the
     * handler thread itself, or the latch would never be released.
     */
    private static class SomcMusicMediaBrowserClient {
        private static final String MEDIA_BROWSER_SERVICE_NAME =
                "com.sonyericsson.music.proxyservice.PlaybackService";
        private final Context mContext;
        private final ComponentName mMediaBrowserComponentName =
                new ComponentName(PKG_NAME, MEDIA_BROWSER_SERVICE_NAME);
        private final HandlerThread mHandlerThread;
        private Handler mHandler;
        private MediaBrowser mMediaBrowser;

        public SomcMusicMediaBrowserClient(Context context) {
            mContext = context;
            // Started at construction so that getLooper in getHandler returns a running looper.
            mHandlerThread = new HandlerThread(SomcMusicMediaBrowserClient.class.getSimpleName());
            mHandlerThread.start();
        }

        /**
         * Created on first use and reused afterwards, so all posts share one queue and run in the
         * order they were posted.
         */
        private Handler getHandler() {
            if (mHandler == null) {
                mHandler = new Handler(mHandlerThread.getLooper());
            }
            return mHandler;
        }

        /**
         * The token is read on the handler thread while the caller waits; if the wait is
         * interrupted, it ends early and the returned value may still be null.
         */
        private MediaSession.Token getSessionToken() {
            final AtomicReference<MediaSession.Token> token = new AtomicReference<>();
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    token.set(mMediaBrowser.getSessionToken());
                    countDownLatch.countDown();
                }
            });

            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return token.get();
        }

        /**
         * Fire-and-forget: the outcome arrives later through the ConnectionCallback given to
         * setup, so setup must have run first.
         */
        public void connect() {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mMediaBrowser.connect();
                }
            });
        }

        /**
         * Reports false, rather than throwing, when setup has not yet created a browser.
         */
        public boolean isConnected() {
            final AtomicBoolean status = new AtomicBoolean(false);
            final CountDownLatch latch = new CountDownLatch(1);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    status.set(mMediaBrowser != null && mMediaBrowser.isConnected());
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return status.get();
        }

        /**
         * Replaces any earlier MediaBrowser with a new one bound to the PlaybackService component,
         * passing null root hints. The caller waits until construction finishes, so a connect
         * posted afterwards sees the new instance.
         */
        public void setup(final MediaBrowser.ConnectionCallback connectionCallback) {
            final CountDownLatch latch = new CountDownLatch(1);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mMediaBrowser = new MediaBrowser(mContext, mMediaBrowserComponentName,
                            connectionCallback, null);

                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers true at once if already connected. Otherwise it creates a fresh browser and answers
     * from onConnected or onConnectionFailed, so the callback can run after this method has
     * returned.
     */
    private void checkMediaBrowserApiAvailability(final AvailabilityCallback availabilityCallback) {
        if (mSomcMusicMediaBrowserClient.isConnected()) {
            availabilityCallback.onChecked(true);
            return;
        }

        mSomcMusicMediaBrowserClient.setup(new MediaBrowser.ConnectionCallback() {
            @Override
            public void onConnected() {
                EgfwLog.v(CLASS_TAG, "MediaBrowser: onConnected");
                super.onConnected();
                availabilityCallback.onChecked(true);
            }

            @Override
            public void onConnectionFailed() {
                EgfwLog.v(CLASS_TAG, "MediaBrowser: onConnectionFailed");
                super.onConnectionFailed();
                availabilityCallback.onChecked(false);
            }
        });
        // Posted after setup's runnable on the same queue, so it connects the browser that setup
        // just created.
        mSomcMusicMediaBrowserClient.connect();
    }

    /**
     * Below API M no permission check is made; from M on, PERMISSION_MUSICSERVICE must be granted
     * to this app.
     */
    private boolean isMusicServiceApiAvailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionUtils.isPermissionGranted(mContext, PERMISSION_MUSICSERVICE);
    }

    /**
     * A missing package is caught and yields false, the same result as a versionCode below
     * LIMIT_VERSION.
     */
    private boolean isValidVersion(final PackageManager pm) {
        boolean res = false;
        try {
            int versionCode = pm.getPackageInfo(PKG_NAME, PackageManager.GET_META_DATA).versionCode;
            if (versionCode >= LIMIT_VERSION) {
                res = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns true only when the app is installed, its versionCode is at least LIMIT_VERSION, its
     * signature matches one of the two hashes, and it holds READ or WRITE external storage
     * permission. The checks run in that order and the first failure gives false.
     */
    private boolean isSetupCompleted(final PackageManager pm) {
        boolean res = false;
        // Check if the music app is installed
        final boolean isMusicInstalled = PackageUtils.isPackageInstalled(pm, PKG_NAME);
        if (isMusicInstalled) {
            // Check if version is good enough
            if (!isValidVersion(pm)) {
                return false;
            }
            // Check if package is valid according to hash
            // The debug key hash is also accepted
            if (!PackageUtils.isValidPackage(pm, PKG_NAME, KEY_HASH)
                    && !PackageUtils.isValidPackage(pm, PKG_NAME, DEBUG_KEY_HASH)) {
                return false;
            }
            // Check if read/write permission is granted
            if (PermissionUtils.isPermissionGrantedForPackage(pm, PKG_NAME, "android.permission.READ_EXTERNAL_STORAGE")
                    || PermissionUtils.isPermissionGrantedForPackage(pm, PKG_NAME, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                res = true;
            }
        }
        return res;
    }

    /**
     * The result is true when targetSdkVersion >= 26: a value of 26 selects the browser route and
     * 25 selects the service route. A NameNotFoundException yields false, but callers reach this
     * only after isSetupCompleted has found the package.
     */
    private boolean mustUseMediaBrowserApi(final PackageManager pm) {
        boolean mustUseBrowser = false;
        try {
            final ApplicationInfo appInfo = pm.getApplicationInfo(PKG_NAME, 0);
            // Limitation that depends on the target sdk version
            if (appInfo.targetSdkVersion >= VERSION_O) {
                EgfwLog.v(CLASS_TAG, "target sdk version is greater than or equal to Android O");
                mustUseBrowser = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mustUseBrowser;
    }

    /**
     * Builds a playFromSearch request focused on a single audio entry. The title fills both the
     * query and the title extra, while artist and album are added only when non-empty. A new
     * MediaController is made from the session token on each call.
     */
    private void playFromSearchTitleOnMediaBrowserApi(String title, String album, String artist) {
        EgfwLog.v(CLASS_TAG, "playFromSearchTitleOnMediaBrowserApi title=" + title);

        if (!mSomcMusicMediaBrowserClient.isConnected()) {
            EgfwLog.e(CLASS_TAG, "playFromSearchTitleOnMediaBrowserApi MediaBrowser is not connected");
            throw new IllegalStateException("MediaBrowser is not connected");
        }

        final MediaController controller =
                new MediaController(
                        mContext, mSomcMusicMediaBrowserClient.getSessionToken());
        MediaController.TransportControls controls = controller.getTransportControls();

        Bundle bundle = new Bundle();
        bundle.putString(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Media.ENTRY_CONTENT_TYPE);
        bundle.putString(SearchManager.QUERY, title);
        bundle.putString(MediaStore.EXTRA_MEDIA_TITLE, title);
        if (!TextUtils.isEmpty(artist)) {
            EgfwLog.v(CLASS_TAG, "playFromSearchTitleOnMediaBrowserApi artist=" + artist);
            bundle.putString(MediaStore.EXTRA_MEDIA_ARTIST, artist);
        }
        if (!TextUtils.isEmpty(album)) {
            EgfwLog.v(CLASS_TAG, "playFromSearchTitleOnMediaBrowserApi album=" + album);
            bundle.putString(MediaStore.EXTRA_MEDIA_ALBUM, album);
        }
        controls.playFromSearch(title, bundle);
    }

    /**
     * Like the title search, but focused on an album item, with albumName as the query and no
     * title extra.
     */
    private void playFromSearchAlbumOnMediaBrowserApi(String albumName, String artist) {
        EgfwLog.v(CLASS_TAG, "playFromSearchAlbumOnMediaBrowserApi album=" + albumName);

        if (!mSomcMusicMediaBrowserClient.isConnected()) {
            EgfwLog.e(CLASS_TAG, "playFromSearchAlbumOnMediaBrowserApi MediaBrowser is not connected");
            throw new IllegalStateException("MediaBrowser is not connected");
        }

        final MediaController controller =
                new MediaController(
                        mContext, mSomcMusicMediaBrowserClient.getSessionToken());
        final MediaController.TransportControls controls = controller.getTransportControls();

        final Bundle bundle = new Bundle();
        bundle.putString(MediaStore.EXTRA_MEDIA_FOCUS, "vnd.android.cursor.item/album");
        bundle.putString(SearchManager.QUERY, albumName);
        if (!TextUtils.isEmpty(artist)) {
            EgfwLog.v(CLASS_TAG, "playFromSearchAlbumOnMediaBrowserApi artist=" + artist);
            bundle.putString(MediaStore.EXTRA_MEDIA_ARTIST, artist);
        }
        controls.playFromSearch(albumName, bundle);
    }

    /**
     * mediaId must be a decimal int string, because Integer.parseInt throws NumberFormatException
     * on null or non-numeric text. For "42" the URI is the external audio media URI with /42
     * appended.
     */
    private void playFromSearchTitleOnMusicServiceApi(final String mediaId) {
        EgfwLog.v(CLASS_TAG, "playFromSearchTitleOnMusicServiceApi mediaId=" + mediaId);
        final int songId = Integer.parseInt(mediaId);
        final Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
        final Intent mediaIntent = MusicServiceApi.createPlayIntent(songUri);
        mContext.startService(mediaIntent);
    }

    /**
     * Same conversion as the title path, but the id is appended to the albums URI, so albumId must
     * also parse as an int.
     */
    private void playFromSearchAlbumOnMusicServiceApi(final String albumId) {
        EgfwLog.v(CLASS_TAG, "playFromSearchAlbumOnMusicServiceApi albumId=" + albumId);
        final int albId = Integer.parseInt(albumId);
        final Uri albumUri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albId);
        final Intent mediaIntent = MusicServiceApi.createPlayIntent(albumUri);
        mContext.startService(mediaIntent);
    }

    @Override
    public String getPackageName() {
        return SomcMusicPlayer.PKG_NAME;
    }

    /**
     * Decides in the same order as the play methods (setup, then target SDK, then the MUSICSERVICE
     * permission), so a true answer matches the route the next play call will take.
     */
    @Override
    public void checkAvailability(AvailabilityCallback availabilityCallback) {
        final PackageManager pm = mContext.getPackageManager();
        if (isSetupCompleted(pm)) {
            if (mustUseMediaBrowserApi(pm)) {
                EgfwLog.v(CLASS_TAG, "must use media browser");
                checkMediaBrowserApiAvailability(availabilityCallback);
            } else if (isMusicServiceApiAvailable()) {
                EgfwLog.v(CLASS_TAG, "music service api is available");
                availabilityCallback.onChecked(true);
            } else {
                EgfwLog.v(CLASS_TAG, "APIs are not available");
                availabilityCallback.onChecked(false);
            }
        } else {
            EgfwLog.v(CLASS_TAG, "setup is not completed");
            // Setup is not completed, maybe the app is not installed
            availabilityCallback.onChecked(false);
        }
    }

    /**
     * Throws IllegalStateException when the setup checks fail. If neither route applies, it
     * returns without playing anything. title, album and artist are used only by the browser
     * route, and mediaId only by the service route.
     */
    @Override
    public void playFromSearchTitle(String title, String album, String artist, String mediaId) {
        final PackageManager pm = mContext.getPackageManager();
        if (isSetupCompleted(pm)) {
            if (mustUseMediaBrowserApi(pm)) {
                playFromSearchTitleOnMediaBrowserApi(title, album, artist);
            } else if (isMusicServiceApiAvailable()) {
                playFromSearchTitleOnMusicServiceApi(mediaId);
            }
        } else {
            throw new IllegalStateException("Somc music app is not installed");
        }
    }

    /**
     * Mirrors playFromSearchTitle: albumName and artist go to the browser route, albumId to the
     * service route, and nothing happens when neither route applies.
     */
    @Override
    public void playFromSearchAlbum(String albumName, String artist, String albumId) {
        final PackageManager pm = mContext.getPackageManager();
        if (isSetupCompleted(pm)) {
            if (mustUseMediaBrowserApi(pm)) {
                playFromSearchAlbumOnMediaBrowserApi(albumName, artist);
            } else if (isMusicServiceApiAvailable()) {
                playFromSearchAlbumOnMusicServiceApi(albumId);
            }
        } else {
            throw new IllegalStateException("Somc music app is not available");
        }
    }

}
