/*
 * Plays a list of ActionInfo entries in order on one MediaPlayer. The player is created on a
 * HandlerThread shared by all instances. startListSpeak creates the player, installs a completion
 * listener, then calls controlAction. controlAction dispatches the entry at mPlayedCount: WAV and
 * TTS entries load and start a clip, a silent entry sleeps, and a motion entry only notifies, and
 * the last two advance at once. Each finished clip raises mPlayedCount and dispatches the next
 * entry. The caller blocks in waitUntilAllComplete until the count reaches the list size or
 * stopSpeak sets mStop.
 */
package jp.co.draratro.agent.client.model.media_player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnenor.agent.asset.common.text_to_speech_ex.LoudnessGainController;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 複数の再生ファイルを流すクラス.
 */
public class MultiFilePlayerImpl extends MultiFilePlayerSingle {
    /** ロガー. */
    private final Logger mLogger = LoggerFactory.getLogger(MultiFilePlayerImpl.class);
    /** HandlerThread. */
    private static HandlerThread sHandlerThread;

    /**
     * コンストラクタ.
     *
     * @param context        Context
     * @param headsetAudioController ヘッドセットの状態を取得する
     */
    public MultiFilePlayerImpl(final Context context, final HeadsetAudioController headsetAudioController) {
        super(context, headsetAudioController);
        initHandlerThread();
    }

    /**
     * actionInfoListを再生し終えているかどうかによって、次のActionInfoを取得して渡す.
     *
     * @param actionInfoList　発話内容リスト
     * @throws IOException IOエラー
     */
    private void controlAction(List<ActionInfo> actionInfoList, ActionListener actionListener) throws IOException, InterruptedException {
        // 再生を全て終了させてる
        if (actionInfoList.size() <= mPlayedCount.get()) {
            // A count equal to or past the size means every entry has been dispatched, so the
            // chain ends here.
            return;
        }
        // 次のActionを実行する
        if (actionInfoList.get(mPlayedCount.get()) == null) {
            // A null entry ends the chain without advancing mPlayedCount.
            return;
        }

        // The index is read from the shared counter, so it always names the entry that has not yet
        // been dispatched.
        executeAction(actionInfoList, mPlayedCount.get(), actionListener);
    }

    /**
     * ActionInfo に従って処理を実行する.
     *
     * @param actionInfoList ActionInfo のリスト
     * @param index ActionInfo のリストのインデックス
     * @throws IOException IOエラー
     */
    private void executeAction(final List<ActionInfo> actionInfoList, final int index, final ActionListener actionListener) throws IOException, InterruptedException {
        try {
            switch (actionInfoList.get(index).getType()) {
                case SILENT_DURATION:
                    // The silent duration is text parsed as milliseconds, so "500" makes the
                    // listener receive 500 and then the running thread sleeps 500 ms.
                    long duration = Integer.parseInt(actionInfoList.get(index).getSilentDuration());
                    actionListener.onAction(actionInfoList, index, duration);

                    // The sleep blocks whichever thread dispatched this entry: the caller for
                    // leading entries, or the HandlerThread when the entry is reached from
                    // onCompletion.
                    Thread.sleep(duration);

                    // 無音区間の後は再生完了通知が来ないため、ここで次のアクションへ進む
                    executeNextAction(actionInfoList, actionListener);
                    break;

                case WAV:
                    // loadFile prepares the player, so getDuration on the next line reports this
                    // clip's length before playback starts.
                    loadFile(actionInfoList, index);
                    actionListener.onAction(actionInfoList, index, mMediaPlayer.getDuration());
                    // The counter is not advanced here; the completion listener does that when the
                    // clip ends.
                    mMediaPlayer.start();
                    break;

                case TTS:
                    loadFile(actionInfoList, index);
                    actionListener.onAction(actionInfoList, index, mMediaPlayer.getDuration());
                    mMediaPlayer.start();
                    break;

                case MOTION:
                    // A MOTION entry produces no audio and no completion callback, so the next
                    // action is started here.
                    actionListener.onAction(actionInfoList, index, -1);
                    executeNextAction(actionInfoList, actionListener);
                    break;

                default:
                    break;
            }
        } catch (IllegalStateException | NullPointerException ex) {
            // These exceptions are only logged, so no further entry is dispatched from this call.
            mLogger.debug("executeAction() {}", ex.getClass().getSimpleName());
        }
    }

    private void executeNextAction(final List<ActionInfo> actionInfoList, final ActionListener actionListener) throws IOException, InterruptedException {
        // インクリメントしてから次のアクションを実行する
        mPlayedCount.incrementAndGet();
        // controlAction is called again on the same thread, so a run of silent or motion entries
        // is walked by nested calls.
        controlAction(actionInfoList, actionListener);
    }

    /**
     * HandlerThreadの初期化.
     */
    private static synchronized void initHandlerThread() {
        // The thread is static and started once; synchronized keeps concurrent constructors from
        // creating two.
        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread(MultiFilePlayerImpl.class.getName());
            sHandlerThread.start();
        }
    }

    @Override
    public void startListSpeak(List<ActionInfo> actionInfoList) throws IOException {
        // ログ出力のみを行うデフォルトのリスナーを使う
        ActionListener actionListener = new ActionListener() {
            @Override
            public void onAction(List<ActionInfo> actionInfoList, int currentIndex, long duration) {
                mLogger.debug("startListSpeak()$onAction() index:{} type:{} duration:{}", currentIndex, actionInfoList.get(currentIndex).getType(), duration);
            }
        };
        startListSpeak(actionInfoList, actionListener);
    }

    @Override
    public void startListSpeak(List<ActionInfo> actionInfoList, ActionListener actionListener) throws IOException {
        mLogger.debug("startListSpeak() : ActionInfo={}", actionInfoList);
        if (actionInfoList.size() == 0) {
            return;
        }
        // The counter is reset before dispatch because the completion listener and the wait loop
        // both compare it with this list's size.
        mPlayedCount.set(0);

        final CountDownLatch latch = new CountDownLatch(1);
        // MediaPlayer delivers its callbacks on the Looper of the thread that creates it, so
        // creating it here sends onCompletion to the HandlerThread rather than to the caller,
        // which stays blocked in the wait loop.
        new Handler(sHandlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run()
            {
                // MediaPlayer生成
                mMediaPlayer = new MediaPlayer();
                mLoudnessEnhancer = new LoudnessGainController(mContext, mMediaPlayer.getAudioSessionId());
                latch.countDown();
            }
        });
        try {
            // mMediaPlayer and mLoudnessEnhancer are assigned on the HandlerThread, so the caller
            // waits for the latch before using them.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // 再生完了リスナの設定
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // 再生完了コールバックが呼ばれたので次のアクションへ進む
                mLogger.debug("onCompletion()");

                // The count is raised before the check: with 3 entries, the first clip ending
                // gives 1 and the next entry is dispatched, while the third gives 3 and the wait
                // loop sees 3 equal to the size.
                if (mPlayedCount.incrementAndGet() < actionInfoList.size()) {
                    try {
                        controlAction(actionInfoList, actionListener);
                    } catch (IOException | InterruptedException e) {
                        // 再生を終了させる
                        mPlayedCount.set(actionInfoList.size());
                    }
                }
            }
        });

        // Clearing the flag before dispatch keeps an earlier stopSpeak from ending this wait at
        // once.
        mStop = false;
        try {
            controlAction(actionInfoList, actionListener);
        } catch (InterruptedException e) {
            // Marking every entry as played lets waitUntilAllComplete return after an interrupted
            // silent sleep.
            mPlayedCount.set(actionInfoList.size());
        } catch (IOException e) {
            // waitUntilAllComplete is skipped when the exception is rethrown, so the player and
            // the loudness controller are released here instead.
            mMediaPlayer.release();
            mMediaPlayer = null;
            mLoudnessEnhancer.close();
            mLoudnessEnhancer = null;
            throw e;
        }
        // Every entry already played (motion or silent entries only, or a clip that has ended)
        // leaves nothing to start: start on that idle or completed player would report an error
        // or replay the clip, and either completes once more, past the count the wait looks for.
        if (mPlayedCount.get() < actionInfoList.size()) {
            mMediaPlayer.start();
        }
        // The caller blocks here, and this also releases the player once playback ends.
        waitUntilAllComplete(actionInfoList);
    }
}
