/*
 * Turns notification-derived media data into a MusicInfo, putting either song fields or a single
 * status marker in the fourth constructor argument.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.os.Build;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;

import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationObject;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mplayer 用の共通のクラスです。
 */
public class MplayerUtil {

    /**
     * ロガーの定義をします。
     */
    private static final Logger mLogger = LoggerFactory.getLogger(MplayerUtil.class);

    /**
     * Notification情報からMusicInfoを生成して取得する。
     *
     * @param isNotificationListenerEnabled Notification listenerが有効かどうか
     * @param mediaMetadataObj MDIA_METADATAオブジェクト
     * @param mediaPlaybackStatusObj MDIA_PLAYBACK_STATUSオブジェクト
     * @return MusicInfo
     */
    public static MusicInfo getMusicInfo(final boolean isNotificationListenerEnabled,
            final MediaMetadataNotificationObject mediaMetadataObj, final MediaPlaybackStatusNotificationObject mediaPlaybackStatusObj) {
        // When the listener is off, the marker depends on the OS: KitKat or later asks for
        // notification access, older versions report no capability. When on, a null metadata
        // object or a blank title both give the no-song marker with empty fields.
        if (isNotificationListenerEnabled) {
            if (mediaMetadataObj != null) {
                String t = mediaMetadataObj.getTitle();
                if (StringUtils.isBlank(t)) {
                    mLogger.debug("##NO SONG PLAYING2##");
                    return new MusicInfo("", "", "", "##NO SONG PLAYING##");
                }

                String album = mediaMetadataObj.getAlbum();
                String artist = mediaMetadataObj.getArtist();
                mLogger.info("album {}, artist {}", album, artist);
                // Constructor order is title, artist, album, then an empty marker for a song that
                // is playing.
                return new MusicInfo(t, artist, album, "");

            } else {
                // 再生していないか聞き取り不可
                mLogger.debug("##NO SONG PLAYING1##");
                return new MusicInfo("", "", "", "##NO SONG PLAYING##");
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                mLogger.debug("##REQUEST ENABLE NOTIFICATION##");
                return new MusicInfo("", "", "", "##REQUEST ENABLE NOTIFICATION##");
            } else {
                mLogger.debug("##NO CAPABILITY##");
                return new MusicInfo("", "", "", "##NO CAPABILITY##");
            }
        }
    }

}
