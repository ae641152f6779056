/*
 * Drives an installed music player app from MplayerType commands and from a chosen
 * MplayerContainerItem. controlMplayer sends media keys or changes the STREAM_MUSIC volume
 * directly. execMplayer first tries the MediaBrowser path in runWalkmanMediaBrowser and otherwise
 * builds an intent or starts a service. Before choosing a target, checkInstalledMusicPackage must
 * run, because it returns the installed-app bit mask and fills mVersioncode. isWalkman,
 * isOldWalkman and isGooglePlayer then compare mVersioncode with the caller's limit version.
 * mVersioncode entries start at 0 and are written only for a package found during a scan.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.media.intent.UriIntentHelper;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerType;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.draratro.agent.client.util.AndroidVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 音楽プレイヤーが動作するクラスです。
 * </pre>
 */
public class MplayerControl {

    private static final Logger logger = LoggerFactory.getLogger(MplayerControl.class.getSimpleName());

    /**
     * Used for the package manager, the audio service and for starting activities, services and
     * broadcasts; MplyerPresenterItem passes an application context here.
     */
    private Context mApplicationContext;

    /**
     * {@link MplayerControl} オブジェクトを生成しインスタンスを構築します.
     *
     * @param context application context
     */
    public MplayerControl(final Context context) {
        mApplicationContext = context;
    }

    /**
     * Bit flags OR-ed into the mask from checkInstalledMusicPackage; with both apps enabled the
     * mask is 0x1 | 0x4 = 5.
     */
    private static final int ISWALKMAN_INSTALLED = 0x00000001;

    private static final int ISGOOGLEPLAYER_INSTALLED = 0x00000004;

    /**
     * Slot indexes into mVersioncode for each app's version code.
     */
    private static final int WALKMAN_VER = 0;

    private static final int GOOGLEPLAYER_VER = 2;

    /**
     * Filled only by checkInstalledMusicPackage; a slot stays 0 until its package is found, so a
     * compare against a positive limit treats an unscanned app as older than the limit.
     */
    private int[] mVersioncode = new int[3];


    /**
     * walkman パッケージ
     */
    private static final String WalkmanPackageName = "com.sonyericsson.music";

    /**
     * googlemusic パッケージ
     */
    private static final String GooglePlayerPackageName = "com.google.android.music";

    /**
     * Walkmanのテスト版
     */
    private static final int WALKMAN_TEST_VERSION = 18874368;

    /**
     * 音楽プレイヤーがインストールされているか
     */
    private int checkInstalledMusicPackage(final boolean isWalkmanMediaBrowserAvailable) {
        // Builds the mask from enabled packages only, and as a side effect stores each found app's
        // version code; a result of 0 means neither app qualified.
        int packageFound = 0;
        PackageManager pm = this.mApplicationContext.getPackageManager();
        for (ApplicationInfo packageInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Enabled packages
            if (packageInfo.enabled) {
                // Walkman がインストールされているかを確認する
                // Android 8.0 以降で targetSdk が 26 以上の場合は、MediaBrowser が使用可能な場合のみ対象とする
                if (WalkmanPackageName.equals(packageInfo.packageName)
                        && (!AndroidVersion.isAtLeastOreo()
                        || packageInfo.targetSdkVersion < 26
                        || isWalkmanMediaBrowserAvailable)) {
                    // On Android 8.0+ an app targeting SDK 26 or higher counts only when the
                    // caller reports its MediaBrowser available; e.g. targetSdkVersion 28 on Oreo
                    // with false passed leaves this bit clear.
                    packageFound |= ISWALKMAN_INSTALLED;
                    // The version code is fetched again by name because ApplicationInfo does not
                    // carry it.
                    mVersioncode[WALKMAN_VER] = getVersionCode(pm, WalkmanPackageName);
                }

                // Google Player がインストールされているかを確認する
                if (GooglePlayerPackageName.equals(packageInfo.packageName)) {
                    packageFound |= ISGOOGLEPLAYER_INSTALLED;
                    mVersioncode[GOOGLEPLAYER_VER] = getVersionCode(pm, GooglePlayerPackageName);
                }
            }
        }
        return packageFound;
    }

    /**
     * @return true if google player installed
     */
    private boolean isGooglePlayer(final int packageFound) {
        // True whenever the 0x4 bit is set, whatever other bits hold; mask 5 gives true, mask 1
        // gives false.
        if ((packageFound & ISGOOGLEPLAYER_INSTALLED) == ISGOOGLEPLAYER_INSTALLED) {
            return true;
        }
        return false;
    }

    /**
     * 旧ウォークマンチェック
     *
     * @return boolean
     */
    private boolean isOldWalkman(final int packageFound, final int walkmanCompVer, final int walkmanLimitVersion) {
        // Old means installed with a version code below the limit; e.g. version 100 with limit 200
        // is old, while without the installed bit the answer is false for any version.
        if ((packageFound & ISWALKMAN_INSTALLED) == ISWALKMAN_INSTALLED) {
            return (walkmanCompVer < walkmanLimitVersion);
        }

        return false;
    }

    /**
     * ウォークマンチェック
     *
     * @return boolean
     */
    private boolean isWalkman(final int packageFound, final int walkmanCompVer, final int walkmanLimitVersion) {

        // Mirror of isOldWalkman when the bit is set, so a version equal to the limit counts as
        // current; both return false without the bit.
        if ((packageFound & ISWALKMAN_INSTALLED) == ISWALKMAN_INSTALLED) {
            // walkmanCompVer >= walkmanLimitVersion の時、walkman で処理する
            return (walkmanCompVer >= walkmanLimitVersion);
        }

        return false;
    }

    /**
     * Returns the versioncode of package name
     *
     * @param pm PackageManager
     * @param targetPackage target package name
     * @return versioncode
     */
    private int getVersionCode(final PackageManager pm, final String targetPackage) {
        PackageInfo packageInfo;
        try {
            // A package that cannot be found yields 0, which any positive limit treats as old.
            packageInfo = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 何もしない
        }
        return 0;
    }

    /**
     * ファイル名に含まれる/-:をスペースで置換する。
     *
     * @param old_str 置換前のファイル名
     * @return 置換後のファイル名
     */
    private String removeWalkmanInvalidStr(final String old_str) {
        String new_str = old_str;
        if (old_str != null) {
            // Null passes through unchanged; otherwise every '/', '-' and ':' becomes a space,
            // e.g. "a/b-c:d" gives "a b c d".
            new_str = old_str.replaceAll("[\\/\\-\\:]", " ");
        }
        return new_str;
    }


    /**
     * Mplayer操作関数。
     *
     * @param commType type
     * @param walkmanLimitVersion Walkman の制限バージョン
     */
    public void controlMplayer(final MplayerType commType, final int walkmanLimitVersion) {
        logger.debug("controlMplayer() : commType={}, walkmanLimitVersion={}", commType, walkmanLimitVersion);
        // Each type maps to one action; TELL_MUSIC_INFO and unlisted types do nothing here.
        switch (commType) {
            case CONTROL_PLAY:
                try {
                    // Waits 1.5 s before play; an interrupt only ends the wait early and play is
                    // still sent.
                    Thread.sleep(1500);
                } catch (final InterruptedException e) {
                    // 何もしない
                }
                // Play alone goes through sendKeyEvent, which aims a broadcast at a chosen player
                // package; the other keys go through AudioManager, which leaves the receiver to
                // the system.
                sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY, walkmanLimitVersion);
                break;
            case CONTROL_PAUSE:
                sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
                break;
            case CONTROL_SKIP:
                sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            // Previous is sent as two separate presses 100 ms apart.
            case CONTROL_PREV:
                sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case TELL_MUSIC_INFO:
                break;
            case CONTROL_VOL_UP: {
                AudioManager audioManager = (AudioManager) this.mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Step is a tenth of the maximum with integer division: max 15 gives step 1, so 7
                // becomes 8; max 9 gives step 0 and the level stays. Flags 0 means no volume UI is
                // shown.
                int step = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10;
                int setVolume = current + step;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
                break;
            }
            case CONTROL_VOL_DOWN: {
                AudioManager audioManager = (AudioManager) this.mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int step = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10;
                // Same step subtracted: max 30 and current 10 give step 3 and a new level of 7.
                int setVolume = current - step;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
                break;
            }
            case CONTROL_MUTE: {
                AudioManager audioManager = (AudioManager) this.mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Toggles: any nonzero level goes to 0, and 0 goes to half the maximum (max 15
                // gives 7), not to the earlier level.
                if (current != 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Mplayer実行関数。
     *
     * @param song 再生する曲
     * @param walkmanLimitVersion Walkman の制限バージョン
     */
    public void execMplayer(final MplayerContainerItem song, final int walkmanLimitVersion) {
        logger.debug("execMplayer");

        // start activity
        Intent intentMediaService = null;
        // One activity intent is built through the branches below and launched at the end only
        // when isstartintent is true; FLAG_ACTIVITY_NEW_TASK is required when starting from a
        // non-activity context.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // 暫く待つ
            Thread.sleep(1000);
        } catch (final InterruptedException e) {
            // 何もしない
        }

        // IDs are decimal strings; a non-blank, non-numeric ID makes Long.parseLong throw
        // NumberFormatException out of this method.
        String musicid = song.getMusicId();
        String artistid = song.getArtistId();
        String albumid = song.getAlbumId();
        String playlistid = song.getPlaylistId();

        // On Android 8.0+ with the MediaBrowser available, playback was already requested there
        // and nothing below runs.
        if (runWalkmanMediaBrowser(true, song)) {
            return;
        }

        boolean isstartintent = false;

        // パッケージのチェック
        int packageFound = checkInstalledMusicPackage(false);
        // With false passed, a SDK 26+ target of the WalkmanPackageName app on Oreo or later is
        // not flagged. The intent is pinned to that app when its version meets the limit.
        // Otherwise it goes to the GooglePlayerPackageName app, unless an older WalkmanPackageName
        // app is installed, in which case no package is set and the system resolves it.
        if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
            intent.setPackage(WalkmanPackageName);
        } else if (isGooglePlayer(packageFound)
                && !isOldWalkman(packageFound, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
            intent.setPackage(GooglePlayerPackageName);
        }

        // IDs are tried as music, album, artist, playlist; the first non-blank nonzero one
        // decides, e.g. musicid "0" with albumid "12" takes the album branch.
        if (StringUtils.isNotBlank(musicid) && Long.parseLong(musicid) != 0) { // 優先術順 1
            // This check precedes the walkmanLimitVersion one, so a version at or above
            // WALKMAN_TEST_VERSION takes the service path whatever the limit; UriIntentHelper
            // turns the MediaStore URI into a service intent and no activity starts.
            if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], WALKMAN_TEST_VERSION)) {
                isstartintent = false;
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(musicid));
                intentMediaService = UriIntentHelper.toServiceIntent(uri);
                mApplicationContext.startService(intentMediaService);
            } else if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
                // A version only at or above walkmanLimitVersion gets ACTION_VIEW on the track URI
                // typed audio/mp3.
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(musicid));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "audio/mp3");
                isstartintent = true; // start activity
            } else {
                isGooglePlayer(packageFound);
                // Every other case, including no known player, falls back to play-from-search by
                // title, filling both the title extra and the generic query.
                intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "title");
                intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, song.getTitle());
                intent.putExtra(SearchManager.QUERY, song.getTitle());
                isstartintent = true;
            }
        } else if (StringUtils.isNotBlank(albumid) && Long.parseLong(albumid) != 0) { // 優先術順 2
            // Set before the branch so the query-only path for the WalkmanPackageName app also
            // uses play-from-search.
            intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
            if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], WALKMAN_TEST_VERSION)) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Long.parseLong(albumid));
                intentMediaService = UriIntentHelper.toServiceIntent(uri);
                mApplicationContext.startService(intentMediaService);
            } else if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
                // Album and artist are cleaned and joined by one space, e.g. album "x/y" and
                // artist "z" give "x y z".
                String albumString = removeWalkmanInvalidStr(song.getAlbum());
                String artistString = removeWalkmanInvalidStr(song.getArtist());
                logger.debug("query = " + albumString + " " + artistString);
                intent.putExtra(SearchManager.QUERY, albumString + " " + artistString);
                isstartintent = true;
            } else {
                isGooglePlayer(packageFound);
                intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "album");
                intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, song.getAlbum());
                intent.putExtra(SearchManager.QUERY, song.getAlbum());
                isstartintent = true;
            }
        } else if (StringUtils.isNotBlank(artistid) && Long.parseLong(artistid) != 0) { // 優先
            // 3
            intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
            if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], WALKMAN_TEST_VERSION)) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Long.parseLong(artistid));
                intentMediaService = UriIntentHelper.toServiceIntent(uri);
                mApplicationContext.startService(intentMediaService);
            } else if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
                intent.putExtra(SearchManager.QUERY, removeWalkmanInvalidStr(song.getArtist()));
                isstartintent = true;
            } else {
                isGooglePlayer(packageFound);
                intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "artist");
                intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, song.getArtist());
                intent.putExtra(SearchManager.QUERY, song.getArtist());
                isstartintent = true;
            }
        } else if (StringUtils.isNotBlank(playlistid) && Long.parseLong(playlistid) != 0) { // 優先術順 4
            if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], WALKMAN_TEST_VERSION)) {
                isstartintent = false;
                // Members URI of playlist playlistid on the external volume.
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistid));
                intentMediaService = UriIntentHelper.toServiceIntent(uri);
                mApplicationContext.startService(intentMediaService);
            } else if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType(MediaStore.Audio.Playlists.CONTENT_TYPE);
                // The playlist ID goes in as its original string under the "playlist" extra.
                intent.putExtra("playlist", playlistid);
                isstartintent = true;
            }
        } else {
            // With no usable ID the intent is still launched, carrying no action, only the package
            // if one was set and any attribute extra.
            isstartintent = true;
        }

        String atrribute = song.getAttribute();
        // Added on every path, but it reaches a player only when an activity is started.
        if (StringUtils.isNotBlank(atrribute)) {
            intent.putExtra("attribute", atrribute);
        }

        if (isstartintent) {
            // A missing handler is swallowed, so the call ends without effect when no app accepts
            // the intent.
            try {
                this.mApplicationContext.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                // 何もしない
            }
        }
    }


    /**
     * キーイベント送信
     *
     * @param keyevent キーコード
     * @param walkmanLimitVersion Walkman の制限バージョン
     */
    private void sendKeyEvent(final int keyevent, final int walkmanLimitVersion) {
        logger.info("sendKeyEvent() : keyevent={}, walkmanLimitVersion={}", keyevent, walkmanLimitVersion);
        int packageFound = 0;

        Intent intentKey = new Intent();

        // パッケージのチェック
        packageFound = this.checkInstalledMusicPackage(runWalkmanMediaBrowser(false, null));
        // runWalkmanMediaBrowser(false, null) only checks availability, and its result lets a SDK
        // 26+ target count as installed. The key goes to the WalkmanPackageName app at or above
        // the limit, else to the GooglePlayerPackageName app, else to any receiver.
        if (isWalkman(packageFound, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
            intentKey.setPackage(WalkmanPackageName);
        } else if (isGooglePlayer(packageFound)) {
            intentKey.setPackage(GooglePlayerPackageName);
        }

        intentKey.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Down and up share one timestamp and go out as two ordered broadcasts of the same intent;
        // the second putExtra replaces the first event.
        long downTime = System.currentTimeMillis();
        intentKey.setAction(Intent.ACTION_MEDIA_BUTTON);
        intentKey.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, keyevent, 0));
        mApplicationContext.sendOrderedBroadcast(intentKey, null);
        intentKey.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(downTime, downTime, KeyEvent.ACTION_UP, keyevent, 0));
        mApplicationContext.sendOrderedBroadcast(intentKey, null);
    }

    private void sendMediaKeyEvent(final int keyEvent) {
        logger.debug("sendMediaKeyEvent() : keyEvent={}", keyEvent);
        // Sends a down then an up event through AudioManager without naming a package.
        AudioManager audioManager = (AudioManager) this.mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
        final KeyEvent key1 = new KeyEvent(KeyEvent.ACTION_DOWN, keyEvent);
        final KeyEvent key2 = new KeyEvent(KeyEvent.ACTION_UP, keyEvent);
        audioManager.dispatchMediaKeyEvent(key1);
        audioManager.dispatchMediaKeyEvent(key2);
    }

    /**
     * ウォークマンMediaBrowserの実行
     */
    private boolean runWalkmanMediaBrowser(final boolean isMplayerRecipe, final MplayerContainerItem song) {
        // Returns whether the wrapper reported itself available, and always false before Android
        // 8.0. With isMplayerRecipe true and availability confirmed, it also requests playback.
        // The request uses the first non-blank nonzero ID in the music, album, artist, playlist
        // order of execMplayer.
        final AtomicBoolean isAvailable = new AtomicBoolean(false);
        // Android 8.0 以降のみ実行
        if (AndroidVersion.isAtLeastOreo()) {
            MusicPlayerAppWrapper.AvailabilityCallback callback = new MusicPlayerAppWrapper.AvailabilityCallback();
            MusicPlayerAppWrapper mp3Player = null;
            try {
                mp3Player = getMusicPlayer();
                mp3Player.checkAvailability(callback);
                // Read right after checkAvailability returns; song is touched only in the playback
                // branch, so sendKeyEvent can pass null with false.
                isAvailable.set(callback.isChecked());

                if (isMplayerRecipe
                        && callback.isChecked()) {

                    String musicid = song.getMusicId();
                    String artistid = song.getArtistId();
                    String albumid = song.getAlbumId();
                    String playlistid = song.getPlaylistId();
                    // 音楽の再生が可能か判定
                    if (StringUtils.isNotBlank(musicid) && Long.parseLong(musicid) != 0) {
                        // ID から再生だがタイトルと音楽IDを渡す
                        mp3Player.playFromMediaIdTitle(song.getTitle(), musicid);
                    } else if (StringUtils.isNotBlank(albumid) && Long.parseLong(albumid) != 0) {
                        // ID から再生だがアルバム名とアルバムIDを渡す
                        mp3Player.playFromMediaIdAlbum(song.getAlbum(), albumid);
                    } else if (StringUtils.isNotBlank(artistid) && Long.parseLong(artistid) != 0) {
                        // ID から再生だがアーティスト名とアーティストIDを渡す
                        mp3Player.playFromMediaIdArtist(song.getArtist(), artistid);
                    } else if (StringUtils.isNotBlank(playlistid) && Long.parseLong(playlistid) != 0) {
                        // ID から再生だがプレイリスト名とプレイリストIDを渡す
                        mp3Player.playFromMediaIdPlaylist(song.getPlaylist(), playlistid);
                    }
                }
            } finally {
                // The wrapper is destroyed on every exit, including an exception from parsing an
                // ID.
                if (mp3Player != null) {
                    mp3Player.destroy();
                }
            }
        }
        return isAvailable.get();
    }

    /**
     * MusicPlayerAppWrapperを取得する
     */
    private MusicPlayerAppWrapper getMusicPlayer() {
        // Each call makes a new SomcMusicPlayer that runWalkmanMediaBrowser destroys after one
        // use.
        MusicPlayerAppWrapper player = new SomcMusicPlayer(mApplicationContext);
        return player;
    }
}
