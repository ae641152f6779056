/*
 * Acquires and releases audio for a single Bluetooth route, choosing per request whether sound
 * goes over the headset's SCO link, over A2DP, or through the phone's own mic and speaker. For
 * each mode internalAcquireAudio sets the mic routing flag, the audio mode and an audio focus
 * request. It then opens SCO, drops SCO and waits for A2DP, or succeeds at once when phone mic and
 * speaker are selected. The outcome is kept in audioAcquired, which isA2dpAudioEnabled reports;
 * internalReleaseAudio clears it and undoes the routing.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.media.AudioManager;

import jp.co.draratro.agent.client.audio.AudioFocusRequester;
import jp.co.draratro.agent.client.audio.AudioModeController;
import jp.co.draratro.agent.client.audio.AudioRouteManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BluetoothAudioAcquirer extends AbstractBtAudioRoute {

  private final Logger mLogger = LoggerFactory.getLogger(BluetoothAudioAcquirer.class.getSimpleName());

  private final BtAudioContext audioControllers;

  /**
   * Set only by a finished acquire and cleared at the start of each release; volatile so readers
   * on other threads see the latest result.
   */
  private volatile boolean audioAcquired;

  public BluetoothAudioAcquirer(Context context, BtAudioContext audioControllers, HeadsetStateListener headsetStateListener) {
    // Fixes this route to SCO control through BluetoothHeadset voice recognition.
    super(context, audioControllers, ScoControlType.BLUETOOTH_HEADSET, headsetStateListener);
    mLogger.debug("ctor() enter");

    this.audioControllers = audioControllers;

    mLogger.debug("ctor() leave");
  }

  @Override
  public boolean isSingleRoute() {
    return true;
  }

  @Override
  protected boolean isA2dpAudioEnabled() {

    return audioAcquired;
  }

  @Override
  protected boolean internalAcquireAudio(AudioAcquireMode audioMode) throws InterruptedException {
    mLogger.debug("internalAcquireAudio({}) enter", audioMode);

    // 処理結果
    boolean isSucceeded = false;

    try {
      // A null mode throws IllegalArgumentException before anything is changed, leaving
      // audioAcquired at its previous value; an interrupt also skips that update.
      com.google.common.base.Preconditions.checkArgument(audioMode != null);

      // セット
      AudioRouteManager micRouteManager = audioControllers.getMicRouting();

      // セット
      AudioModeController audioRouteState = audioControllers.getAudioRouteState();

      // セット
      AudioFocusRequester audioModeController = audioControllers.getAudioModeController();

      // オーディオ獲得方法
      switch (audioMode) {
        // 音声認識
        case IN:
          // PhoneMic / Speaker時
          if (isPhoneMicSpeakerSelected()) {
            // 明示的にオーディオの切断を指示
            disconnectHeadsetAudio();

            // Mic
            micRouteManager.set(true);

            // AudioManager
            audioRouteState.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // The mic flag is set true whenever SCO is dropped and false whenever SCO is used.
            // audioModeController here holds the AudioFocusRequester, so requestFocus goes there.
            // In this branch the result is true at once because no Bluetooth link is needed.
            audioModeController.requestFocus(AudioManager.MODE_IN_COMMUNICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);

            // 終了
            isSucceeded = true;

          } else {
            // Mic
            micRouteManager.set(false);

            // AudioManager
            audioRouteState.setMode(AudioManager.MODE_NORMAL);
            // Headset path for recognition: mode is normal, exclusive transient focus is taken,
            // and success depends on connectHeadsetAudio opening SCO with a 500 ms settle after
            // connection.
            audioModeController.requestFocus(AudioManager.MODE_NORMAL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);

            // 接続
            isSucceeded = connectHeadsetAudio(500);
          }
          break;

        // デフォルト出力
        case OUT_DEFAULT:
          // Only a connected headset with phone mic and speaker not selected gets SCO output, with
          // plain transient focus. Every other case drops SCO, takes may-duck focus and, unless
          // phone mic and speaker are selected, waits for A2DP. For example, a disconnected
          // headset with phone routing off lands in the else branch, and its result is
          // waitForA2dpConnected.
          if (isConnected() && !isPhoneMicSpeakerSelected()) {
            // Mic
            micRouteManager.set(false);

            // AudioManager
            audioRouteState.setMode(AudioManager.MODE_NORMAL);
            audioModeController.requestFocus(AudioManager.MODE_NORMAL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            // 接続
            isSucceeded = connectHeadsetAudio(500);
          } else {
            // 明示的にオーディオの切断を指示
            disconnectHeadsetAudio();

            // Mic
            micRouteManager.set(true);

            // AudioManager
            audioRouteState.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioModeController.requestFocus(AudioManager.MODE_IN_COMMUNICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

            // PhoneMic / Speaker時
            if (isPhoneMicSpeakerSelected()) {
              // 終了
              isSucceeded = true;

            } else {
              // A2DPの接続待ち
              isSucceeded = waitForA2dpConnected();
            }
          }
          break;

        // 音楽出力
        case OUT_MUSIC:
          // 明示的にオーディオの切断を指示
          disconnectHeadsetAudio();

          // Mic
          micRouteManager.set(true);

          // AudioManager
          audioRouteState.setMode(AudioManager.MODE_IN_COMMUNICATION);
          // OUT_MUSIC always drops SCO and differs from OUT_MUSIC_DUCK only in asking for plain
          // transient focus instead of may-duck.
          audioModeController.requestFocus(AudioManager.MODE_IN_COMMUNICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

          // PhoneMic / Speaker時
          if (isPhoneMicSpeakerSelected()) {
            // 終了
            isSucceeded = true;

          } else {
            // A2DPの接続待ち
            isSucceeded = waitForA2dpConnected();
          }
          break;

        // 音楽出力(他音を抑える)
        case OUT_MUSIC_DUCK:
          // 明示的にオーディオの切断を指示
          disconnectHeadsetAudio();

          // Mic
          micRouteManager.set(true);

          // AudioManager
          audioRouteState.setMode(AudioManager.MODE_IN_COMMUNICATION);
          audioModeController.requestFocus(AudioManager.MODE_IN_COMMUNICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

          // PhoneMic / Speaker時
          if (isPhoneMicSpeakerSelected()) {
            // 終了
            isSucceeded = true;

          } else {
            // A2DPの接続待ち
            isSucceeded = waitForA2dpConnected();
          }
          break;

        // Any other mode changes nothing and leaves the result false, so audioAcquired is cleared.
        default:
          break;
      }
      // Recorded after the switch so isA2dpAudioEnabled reflects the last finished acquire,
      // whatever the mode.
      audioAcquired = isSucceeded;

    } catch (InterruptedException e) {
      mLogger.debug("internalAcquireAudio() interrupted");
      throw e;
    } finally {
      mLogger.debug("internalAcquireAudio() leave isSucceeded:{}", isSucceeded);
    }
    return isSucceeded;
  }

  @Override
  protected void internalReleaseAudio(boolean keepAudioAcquirerConnection) {

    try {
      mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio(keepHeadsetAudioConnection:{}) enter", keepAudioAcquirerConnection);
      // 保持廃止
      audioAcquired = false;

      // With the connection kept, SCO and the audio mode are left as they are. In both cases the
      // mic flag then follows the phone mic and speaker selection, and focus is abandoned.
      if (!keepAudioAcquirerConnection) {

        // 切断指示
        try {
          disconnectHeadsetAudio();

        } catch (InterruptedException ignore) {
          mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() interrupted");
        }

        // AudioManager
        audioControllers.getAudioRouteState().reset();
      }

      // Mic
      audioControllers.getMicRouting().set(isPhoneMicSpeakerSelected());

      // AudioManager
      audioControllers.getAudioModeController().abandonFocus();

    } finally {
      mLogger.debug("RunnableForReleaseAudioImpl#internalReleaseAudio() leave");
    }
  }

  @Override
  public DeviceType getDeviceType() {
    return DeviceType.KIZI;
  }

}
