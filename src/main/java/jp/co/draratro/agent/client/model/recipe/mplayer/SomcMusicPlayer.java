/*
 * Wraps an installed music app so callers can check whether it can be driven and then ask it to
 * play an album, artist, playlist or track by numeric media ID. Each request first vets the app on
 * the device: it must be installed, have a version code of at least LIMIT_VERSION, be signed with
 * one of two known key hashes, and hold a storage permission. The MediaBrowser connection is used
 * only when the app targets API 26 or later. The nested client creates, connects and queries that
 * browser on its own HandlerThread and blocks callers with latches until each posted step runs.
 * checkAvailability has to connect the browser before any play call, and destroy tears the thread
 * down.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.draratro.agent.client.util.PackageVerifier;
import jp.co.draratro.agent.client.util.PermissionChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SomcMusicPlayer implements MusicPlayerAppWrapper {
    private static final Logger mLogger = LoggerFactory.getLogger(SomcMusicPlayer.class);
    private static final String PKG_NAME = "com.sonyericsson.music";
    private static final String KEY_HASH = "BC01A8CD9E5D87854F6DC4C84AED49EDC34AC196C00B89623CEA6CCBBDEA627B";
    private static final String DEBUG_KEY_HASH = "BA96BD54B5E71823644C826309AB4B2AAF2543021779E40D46F5A151BDCE4F62";
    /**
     * API level compared with the app's targetSdkVersion to decide whether the MediaBrowser path
     * is required.
     */
    private static final int VERSION_O = 26;
    /**
     * Lowest versionCode that isValidVersion accepts.
     */
    private static final int LIMIT_VERSION = 0x1200000;
    private Context mContext;
    /**
     * Owns the MediaBrowser and its worker thread; destroy sets this to null, so the wrapper
     * cannot be used after destroy.
     */
    private SomcMusicMediaBrowserClient mSomcMusicMediaBrowserClient;

    public SomcMusicPlayer(Context context) {
        mContext = context;
        mSomcMusicMediaBrowserClient = new SomcMusicMediaBrowserClient(mContext);
    }

    /**
     * Reports true at once if the browser is already connected. Otherwise it builds a new
     * MediaBrowser whose callbacks report the result, starts the connection, and blocks the
     * calling thread until either callback fires.
     */
    private void checkMediaBrowserApiAvailability(final AvailabilityCallback availabilityCallback) {
        // connect済みの場合は
        if (mSomcMusicMediaBrowserClient.isConnected()) {
            availabilityCallback.onChecked(true);
            return;
        }
        // 非同期でアクセスするので、同期的に制御する
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        mSomcMusicMediaBrowserClient.setup(new MediaBrowser.ConnectionCallback() {
            @Override
            public void onConnected() {
                mLogger.debug("MediaBrowser: onConnected");
                super.onConnected();
                availabilityCallback.onChecked(true);
                countDownLatch.countDown();
            }

            @Override
            public void onConnectionFailed() {
                mLogger.debug("MediaBrowser: onConnectionFailed");
                super.onConnectionFailed();
                availabilityCallback.onChecked(false);
                countDownLatch.countDown();
            }
        });
        // connect runs on the worker thread against the browser that setup has just created, so it
        // must come after setup.
        mSomcMusicMediaBrowserClient.connect();
        try {
            // If the wait is interrupted, the method returns at once, and the callback may still
            // fire later.
            countDownLatch.await();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Checks run in a fixed order: installed, version, signature, then storage permission. The
     * first failure returns false.
     */
    private boolean isSetupCompleted(PackageManager packageManager) {
        // インストール済みか？
        if (!PackageVerifier.isPackageInstalled(packageManager, PKG_NAME)) {
            return false;
        }
        // バージョンチェック
        if (!isValidVersion(packageManager)) {
            return false;
        }
        // 鍵のチェック
        if (!PackageVerifier.isValidPackage(packageManager, PKG_NAME, KEY_HASH)
                && !PackageVerifier.isValidPackage(packageManager, PKG_NAME, DEBUG_KEY_HASH)) {
            return false;
        }
        // 権限チェック
        if (!PermissionChecker.isPermissionGrantedForPackage(packageManager, PKG_NAME, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !PermissionChecker.isPermissionGrantedForPackage(packageManager, PKG_NAME, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        return true;
    }

    /**
     * A package that cannot be found at lookup time counts as an invalid version.
     */
    private boolean isValidVersion(PackageManager packageManager) {
        try {
            PackageInfo pi = packageManager.getPackageInfo(PKG_NAME, PackageManager.GET_META_DATA);
            return (pi.versionCode >= LIMIT_VERSION);
        } catch (PackageManager.NameNotFoundException ignore) {
            return false;
        }
    }

    /**
     * True only when targetSdkVersion is 26 or higher; a lookup failure is logged and treated as
     * false.
     */
    private boolean mustUseMediaBrowserApi(PackageManager packageManager) {
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(PKG_NAME, 0);
            if (ai.targetSdkVersion >= VERSION_O) {
                mLogger.debug("target sdk version is greater than or equal to Android O");
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.debug(e.getMessage());
        }
        return false;
    }

    /**
     * Throws IllegalStateException when the app fails the setup checks. When the app passes but
     * does not need the MediaBrowser path, the request does nothing.
     */
    private void playFromMediaId(String keyword, String mediaId) {
        final PackageManager packageManager = mContext.getPackageManager();
        if (!isSetupCompleted(packageManager)) {
            throw new IllegalStateException("Somc music app is not installed");
        }
        if (mustUseMediaBrowserApi(packageManager)) {
            playFromMediaIdOnMediaBrowserApi(keyword, mediaId);
        }
    }

    /**
     * Needs a connection that already exists, normally made by checkAvailability; this method does
     * not connect on its own. The session token is fetched on the worker thread and wrapped in a
     * MediaController, whose transport controls start playback with no extras.
     */
    private void playFromMediaIdOnMediaBrowserApi(String keyword, String mediaId) {
        mLogger.debug("playFromMediaIdOnMediaBrowserApi keyword={}, mediaId={}", keyword, mediaId);

        if (!mSomcMusicMediaBrowserClient.isConnected()) {
            mLogger.error("playFromMediaIdOnMediaBrowserApi MediaBrowser is not connected");
            throw new IllegalStateException("MediaBrowser is not connected");
        }

        MediaController controller = new MediaController(mContext, mSomcMusicMediaBrowserClient.getSessionToken());
        MediaController.TransportControls transportControls = controller.getTransportControls();
        transportControls.playFromMediaId(mediaId, null);
    }

    /**
     * Reports false when setup fails or when the app targets an API below 26. Otherwise the result
     * of the MediaBrowser connection is reported.
     */
    @Override
    public void checkAvailability(final AvailabilityCallback availabilityCallback) {
        PackageManager packageManager = mContext.getPackageManager();
        if (!isSetupCompleted(packageManager)) {
            mLogger.debug("setup is not completed");
        } else if (mustUseMediaBrowserApi(packageManager)) {
            mLogger.debug("must use media browser");
            checkMediaBrowserApiAvailability(availabilityCallback);
            return;
        } else {
            mLogger.debug("APIs are not available");
        }
        availabilityCallback.onChecked(false);
    }

    @Override
    public void destroy() {
        // disconnect only posts its work to the worker thread, so the browser and the thread are
        // released after this method returns.
        mSomcMusicMediaBrowserClient.disconnect();
        mSomcMusicMediaBrowserClient = null;
        mContext = null;
    }

    /**
     * The numeric ID becomes an external album content URI; for example, "42" gives the albums URI
     * with /42 appended. A non-numeric ID throws NumberFormatException before any check runs.
     */
    @Override
    public void playFromMediaIdAlbum(String keyword, String mediaId) {
        playFromMediaId(keyword, ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Integer.parseInt(mediaId)).toString());
    }

    @Override
    public void playFromMediaIdArtist(String keyword, String mediaId) {
        playFromMediaId(keyword, ContentUris.withAppendedId(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Integer.parseInt(mediaId)).toString());
    }

    @Override
    public void playFromMediaIdPlaylist(String keyword, String mediaId) {
        // Playlists use the members URI of the "external" volume for the given playlist ID.
        playFromMediaId(keyword, MediaStore.Audio.Playlists.Members.getContentUri("external", Integer.parseInt(mediaId)).toString());
    }

    @Override
    public void playFromMediaIdTitle(String keyword, String mediaId) {
        playFromMediaId(keyword, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Integer.parseInt(mediaId)).toString());
    }

    /**
     * Keeps every MediaBrowser access on one HandlerThread. Each public call posts a Runnable
     * there, and all of them except connect and disconnect wait on a latch for it to finish.
     */
    private static class SomcMusicMediaBrowserClient {

        private static final String MEDIA_BROWSER_SERVICE_NAME = "com.sonyericsson.music.proxyservice.PlaybackService";
        /**
         * Names the browser service inside the target package that MediaBrowser connects to.
         */
        private final ComponentName mMediaBrowserComponentName = new ComponentName(PKG_NAME, MEDIA_BROWSER_SERVICE_NAME);
        private Context mContext;
        private HandlerThread mHandlerThread;
        private Handler mHandler;
        private MediaBrowser mMediaBrowser;

        public SomcMusicMediaBrowserClient(Context context) {
            mContext = context;
            // Started in the constructor so that its looper exists by the time getHandler needs
            // it.
            mHandlerThread = new HandlerThread(SomcMusicMediaBrowserClient.class.getSimpleName());
            mHandlerThread.start();
        }

        /**
         * Creates the Handler lazily on the worker thread's looper; HandlerThread.getLooper waits
         * until that looper is ready.
         */
        private Handler getHandler() {
            if (mHandler == null) {
                mHandler = new Handler(mHandlerThread.getLooper());
            }
            return mHandler;
        }

        /**
         * Reads the token on the worker thread and blocks until it has been read; returns null if
         * the wait is interrupted first.
         */
        private MediaSession.Token getSessionToken() {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final AtomicReference<MediaSession.Token> token = new AtomicReference<>();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    token.set(mMediaBrowser.getSessionToken());
                    countDownLatch.countDown();
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException ignored) {
            }
            return token.get();
        }

        /**
         * Does not wait; the connection result arrives through the callback given to setup.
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
         * All cleanup runs as a single posted task: the browser is disconnected and the thread is
         * quit from inside its own queue, after which getHandler no longer works.
         */
        public void disconnect() {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mContext = null;
                    if (mMediaBrowser != null) {
                        mMediaBrowser.disconnect();
                        mMediaBrowser = null;
                    }
                    if (mHandlerThread != null) {
                        HandlerThread ht = mHandlerThread;
                        mHandler = null;
                        mHandlerThread = null;
                        ht.quit();
                        ht.interrupt();
                    }
                }
            });
        }

        /**
         * Returns false when no browser exists yet, when the browser is not connected, or when the
         * wait is interrupted.
         */
        public boolean isConnected() {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final AtomicBoolean connection = new AtomicBoolean(false);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    connection.set(null != mMediaBrowser && mMediaBrowser.isConnected());
                    countDownLatch.countDown();
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException ignored) {
            }
            return connection.get();
        }

        /**
         * Blocks until a new MediaBrowser exists on the worker thread, replacing any earlier one;
         * the browser is built with no root hints.
         */
        public void setup(final MediaBrowser.ConnectionCallback connectionCallback) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mMediaBrowser = new MediaBrowser(mContext, mMediaBrowserComponentName, connectionCallback, null);
                    countDownLatch.countDown();
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
