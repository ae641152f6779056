package jp.co.draratro.agent.client.audio.bt;

import android.media.AudioManager;
import android.os.RemoteException;

import jp.co.draratro.agent.client.ScoController;

import org.a.b_2;
import org.a.c_2;

/**
 * SCO opened through headset voice recognition, either directly or through ScoController, and
 * treated as connected only when AudioManager and the headset both report audio.
 */
public final class HeadsetScoConnection extends AudioManagerScoConnection {

  private final b_2 mLogger = c_2.eW(HeadsetScoConnection.class.getSimpleName());

  private final HeadsetWrapper headsetWrapper;

  private final BluetoothDeviceWrapper deviceWrapper;

  private final ScoController mScoController;

  public HeadsetScoConnection(AudioManager audioManager, HeadsetWrapper headsetWrapper, BluetoothDeviceWrapper deviceWrapper, ScoController scoController) {
    super(audioManager);
    mLogger.eS("ctor() enter");

    this.headsetWrapper = headsetWrapper;
    this.deviceWrapper = deviceWrapper;
    this.mScoController = scoController;

    mLogger.eS("ctor() leave");
  }

  /**
   * Private, so the AudioManager stop in the parent is not used on this path; only voice
   * recognition is stopped.
   */
  private boolean internalDisconnect2() throws InterruptedException {

    try {
      mLogger.eS("internalDisconnect() enter");

      // 実処理（停波後、接続を切断）
      if (headsetWrapper != null && deviceWrapper != null) {
        // With a missing headset or device nothing is stopped, and the wait below then fails at
        // once.
        stopScoVoiceRecognition();
      }

      // 切断待ち
      if (!waitForDisconnected2(1000)) {
        mLogger.eS("internalDisconnect() waitForDisconnected timeout");

        return false;
      }

      // 切断できた
      mLogger.eS("internalDisconnect() succeeded");
      return true;

    } finally {
      mLogger.eS("internalDisconnect() leave");
    }
  }

  /**
   * ScoController is used when present, otherwise the headset is used directly; a remote failure
   * comes out as an unchecked exception.
   */
  private boolean startScoVoiceRecognition() {
    mLogger.eS("startVoiceRecognition() enter");

    // 結果
    boolean isSucceeded = false;

    // 接続（音声認識開始で接続される）
    if (mScoController != null) {
      try {
        // RemoteService に委譲
        isSucceeded = mScoController.startVoiceRecognition();

      } catch (RemoteException e) {
        throw new RuntimeException(e);
      }

    } else {
      // The headset wrapper is not null-checked here; callers check it first.
      isSucceeded = headsetWrapper.startVoiceRecognition2(deviceWrapper);
    }

    mLogger.eS("startVoiceRecognition() leave");
    return isSucceeded;
  }

  private boolean stopScoVoiceRecognition() {
    mLogger.eS("stopVoiceRecognition() enter");

    // 結果
    boolean isSucceeded = false;

    if (mScoController != null) {
      try {
        // RemoteService に委譲
        isSucceeded = mScoController.stopVoiceRecognition();

      } catch (RemoteException e) {
        throw new RuntimeException(e);
      }

    } else {
      // This direct path can block up to 500 ms to keep the stop from coming too soon after a
      // start.
      isSucceeded = headsetWrapper.stopVoiceRecognition2(deviceWrapper);
    }

    mLogger.eS("stopVoiceRecognition() leave");
    return isSucceeded;
  }

  private boolean internalConnect2(long stabilizeMillis) throws InterruptedException {

    try {
      mLogger.l("internalConnect({}) enter", stabilizeMillis);

      // Without both a headset and a device no link can be made, so this fails without trying.
      if (headsetWrapper != null && deviceWrapper != null) {
        // 実処理（開始／接続）
        if (!startScoVoiceRecognition()) {
          mLogger.eS("internalConnect() startVoiceRecognition failed");
          return false;
        }

        // 接続待ち
        if (!waitForConnected2(3000)) {
          mLogger.eS("internalConnect() waitForConnected timeout");

          return false;
        }

        // 接続できた
        mLogger.eS("internalConnect() succeeded");

        // 安定待ち
        Thread.sleep(stabilizeMillis);

        // 終了
        mLogger.eS("internalConnect() stabled");
        return true;

      } else {

        return false;
      }

    } catch (InterruptedException e) {
      mLogger.eS("internalConnect() interrupted");
      throw e;

    } finally {
      mLogger.eS("internalConnect() leave");
    }
  }

  @Override
  public boolean connect(long stabilizeMillis) throws InterruptedException {

    try {
      mLogger.l("connect({}) enter", stabilizeMillis);

      if (headsetWrapper != null && deviceWrapper != null) {

        // 表面的にも接続済み
        if (isConnected()) {
          mLogger.eS("connect() already connected really");
          return true;
        }

        // The headset reports audio but AudioManager does not, so the link is torn down first so
        // the start below begins clean.
        if (headsetWrapper.isAudioConnected(deviceWrapper)) {
          mLogger.eS("connect() already connected but not connected really");
          // 強制的に切断
          internalDisconnect2();
        }

        return internalConnect2(stabilizeMillis);

      } else {

        return false;
      }

    } catch (InterruptedException ignore) {
      mLogger.eS("connect() interrupted");
      throw ignore;

    } finally {
      mLogger.eS("connect() leave");
    }
  }

  @Override
  protected boolean waitForConnected2(long waitLimitMillis) throws InterruptedException {

    try {
      mLogger.l("waitForConnected({}) enter", waitLimitMillis);

      long passedMillis = 0;

      // 接続されるまで待機
      while (passedMillis < waitLimitMillis) {

        if (isConnected()) {
          mLogger.l("waitForConnected() passed:{}", passedMillis);

          return true;
        }

        // sleep
        Thread.sleep(100);
        passedMillis += 100;
      }

      mLogger.eS("waitForConnected() timeout");
      return false;

    } catch (InterruptedException e) {
      mLogger.eS("waitForConnected() interrupted");
      throw e;

    } finally {
      mLogger.eS("waitForConnected() leave");
    }
  }

  @Override
  protected boolean waitForDisconnected2(long waitLimitMillis) throws InterruptedException {

    try {
      mLogger.l("waitForDisconnected({}) enter", waitLimitMillis);
      if (headsetWrapper != null && deviceWrapper != null) {

        long passedMillis = 0;

        // 切断されるまで待機
        while (passedMillis < waitLimitMillis) {

          // AudioManager と BluetoothHeadset の両方を確認します
          boolean isConnectedA = super.isConnected();
          boolean isConnectedB = headsetWrapper.isAudioConnected(deviceWrapper);

          mLogger.c("waitForConnected() isConnectedA:{} isConnectedB:{}", isConnectedA, isConnectedB);

          if (!isConnectedA && !isConnectedB) {
            mLogger.l("waitForDisconnected() passed:{}", passedMillis);

            return true;
          }

          // sleep
          Thread.sleep(100);
          passedMillis += 100;
        }

        mLogger.eS("waitForDisconnected() timeout");
        return false;

      } else {
        return false;
      }

    } catch (InterruptedException e) {
      mLogger.eS("waitForDisconnected() interrupted");
      throw e;

    } finally {
      mLogger.eS("waitForDisconnected() leave");
    }
  }

  @Override
  public boolean disconnect() throws InterruptedException {

    try {
      mLogger.eS("disconnect() enter");

      // 表面的にも切断済み
      if (headsetWrapper == null || deviceWrapper == null
          || headsetWrapper.isAudioConnected(deviceWrapper)) {

        return internalDisconnect2();
      }

      mLogger.eS("disconnect() already disconnected");
      return true;

    } finally {
      mLogger.eS("disconnect() leave");
    }
  }

  @Override
  public boolean isConnected() {
    mLogger.eS("isConnected() enter");

    boolean isConnectedA = false;
    boolean isConnectedB = false;
    boolean isConnected = false;

    try {
      isConnectedA = super.isConnected();

      if (headsetWrapper != null && deviceWrapper != null) {
        isConnectedB = headsetWrapper.isAudioConnected(deviceWrapper);
      }

      // Needs both sides; the AudioManager flag alone is not taken as a live link.
      if (isConnectedA && isConnectedB) {
        // 連携状態なら音声連携済みである
        isConnected = true;
      }

    } finally {
      mLogger.g("isConnected() leave isConnectedA:{}, isConnectedB:{}, isConnected:{}", isConnectedA, isConnectedB, isConnected);
    }

    return isConnected;
  }

}
