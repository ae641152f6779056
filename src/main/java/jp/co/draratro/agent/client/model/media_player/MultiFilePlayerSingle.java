/*
 * Plays each entry's audio file in order on one MediaPlayer, and loads and starts the next file
 * from the completion callback. The caller blocks in waitUntilAllComplete until mPlayedCount
 * equals the list size or stopSpeak sets mStop. loadFile and waitUntilAllComplete are shared with
 * the subclass, along with the player, the loudness controller, the counter and the stop flag. The
 * listener overload of startListSpeak is not supported here.
 */
package jp.co.draratro.agent.client.model.media_player;

import android.content.Context;
import android.media.MediaPlayer;

import com.velnenor.agent.asset.common.text_to_speech_ex.LoudnessGainController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 複数の再生ファイルを流すクラス.
 */
public class MultiFilePlayerSingle implements MultiFilePlayer {
    /** ロガー. */
    protected final Logger mLogger = LoggerFactory.getLogger(MultiFilePlayerSingle.class);
    /** MediaPlayer. */
    protected MediaPlayer mMediaPlayer;
    /** ラウドネス調整. */
    protected LoudnessGainController mLoudnessEnhancer;

    /** Context. */
    protected final Context mContext;
    /** 音声の状態を取得する */
    private final HeadsetAudioController mBtManager;
    /** 再生回数をカウントする. */
    protected final AtomicInteger mPlayedCount = new AtomicInteger();
    /** 停止フラグ。trueで再生停止中. */
    protected volatile boolean mStop;

    /**
     * コンストラクタ.
     *
     * @param context        Context
     * @param btManager      ヘッドセットの状態を取得する
     */
    public MultiFilePlayerSingle(Context context, HeadsetAudioController btManager) {
        mContext = context;
        mBtManager = btManager;
    }

    /**
     * 再生ファイルをディスクからMediaPlayerに設定する.
     *
     * @param actionInfoList　発話内容リスト
     * @param index 再生するactionInfoListのインデックス
     * @throws IOException IOエラー
     */
    protected void loadFile(List<ActionInfo> actionInfoList, int index) throws IOException {
        // The stream is declared outside the try so that the finally block can close it on every
        // path.
        FileInputStream fileInputStream = null;

        try {
            File file = new File(actionInfoList.get(index).getAudioFilePath());
            fileInputStream = new FileInputStream(file);
            // The loudness controller is applied before the player is reset and given the new
            // source.
            mLoudnessEnhancer.apply();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(fileInputStream.getFD());
            // The stream type comes from the headset controller's current device state, so it is
            // chosen again for each file.
            mMediaPlayer.setAudioStreamType(mBtManager.getDeviceState());
            mMediaPlayer.prepare();

        } catch (FileNotFoundException e) {
            // A missing file becomes an IOException carrying its path; callers treat this as the
            // end of playback.
            throw new IOException(actionInfoList.get(index).getAudioFilePath() + " is not still prepared", e);
        } catch (IllegalStateException | NullPointerException ex) {
            // These exceptions are only logged, so the method returns normally even when no file
            // was prepared.
            mLogger.debug("loadFile() {}", ex.getClass().getSimpleName());
        } finally {
            if (fileInputStream != null) {
                // A descriptor passed to setDataSource may be closed once that call returns, so
                // the stream is closed here on every path.
                fileInputStream.close();
            }
        }
    }

    /**
     * リスト化された音声発話を始める.
     *
     * @param actionInfoList 音声発話のActionInfoのリスト
     * @throws IOException IOエラー
     */
    @Override
    public void startListSpeak(List<ActionInfo> actionInfoList) throws IOException {
        mLogger.debug("startListSpeak() : path={}", actionInfoList);
        // An empty list returns before any player is created, so there is nothing to release.
        if (actionInfoList.size() == 0) {
            return;
        }
        mPlayedCount.set(0);

        // MediaPlayer生成
        mMediaPlayer = new MediaPlayer();
        mLoudnessEnhancer = new LoudnessGainController(mContext, mMediaPlayer.getAudioSessionId());
        // ファイルを読み込む
        try {
            // Only the first file is loaded here; each later file is loaded by the completion
            // listener.
            loadFile(actionInfoList, 0);
        } catch (IOException e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mLoudnessEnhancer.close();
            mLoudnessEnhancer = null;
            throw e;
        }

        // 再生完了リスナの設定
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With 2 files, the first completion gives 1, so index 1 is loaded and started;
                // the second gives 2, which is not below 2, so nothing more plays.
                if (mPlayedCount.incrementAndGet() < actionInfoList.size()) {
                    try {
                        loadFile(actionInfoList, mPlayedCount.get());
                        mMediaPlayer.start();
                    } catch (IOException e) {
                        // 再生を終了させる
                        mPlayedCount.set(actionInfoList.size());
                    }
                }
            }
        });
        mStop = false;
        // The first file plays from here, and the completion listener chains the rest.
        mMediaPlayer.start();
        waitUntilAllComplete(actionInfoList);
    }

    /**
     * リスト化された音声発話を始める.
     *
     * @param actionInfoList 音声発話のActionInfoのリスト
     * @param actionListener コールバックリスナー
     * @throws IOException IOエラー
     */
    @Override
    public void startListSpeak(List<ActionInfo> actionInfoList, ActionListener actionListener) throws IOException {
        // This class plays files only, so the listener form always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * 発話停止.
     */
    @Override
    public void stopSpeak() {
        mLogger.debug("stopSpeak()");
        try {
            // stop throws when the player is null or in a state that cannot stop; that is logged
            // and the flag is still set, so the wait loop exits.
            mMediaPlayer.stop();
        } catch (IllegalStateException | NullPointerException ex) {
            mLogger.debug("stopSpeak() {}", ex.getClass().getSimpleName());
        }
        mStop = true;
    }

    /**
     * 完了を待つ.
     *
     * @return 成功すればtrue
     */
    protected boolean waitUntilAllComplete(final List<ActionInfo> actionInfoList) {
        boolean isCompleted = false;

        // 全て再生し終えるか停止されるまで待つ
        while (isCompleted == false && mStop == false) {
            isCompleted = (mPlayedCount.get() == actionInfoList.size());
        }
        try {
            // reset and release each have their own try, so a failed reset does not skip the
            // release.
            mMediaPlayer.reset();
        } catch (IllegalStateException e) {
            mLogger.debug("waitUntilAllComplete() mMediaPlayer.reset() {}", e.getClass().getSimpleName());
        }
        try {
            mMediaPlayer.release();
        } catch (IllegalStateException e) {
            mLogger.debug("waitUntilAllComplete() mMediaPlayer.release() {}", e.getClass().getSimpleName());
        }
        mMediaPlayer = null;
        mLoudnessEnhancer.close();
        mLoudnessEnhancer = null;

        mLogger.debug("waitUntilAllComplete() : exit");

        // The only exit returns true, whether playback finished or was stopped.
        return true;
    }


}
