/*
 * Drives the SCO link through BluetoothHeadset voice recognition, counting it as up only when both
 * the AudioManager SCO flag and the headset's audio state say so. Starting and stopping
 * recognition go to the ScoController when one was given, and otherwise to the HeadsetWrapper.
 * Each path needs both the HeadsetWrapper and the BluetoothDeviceWrapper; with either null,
 * connect and the wait methods return false and isConnected never reports true. This class's
 * private internalConnect and internalDisconnect are used instead of the base class's, since
 * private methods are not overridden.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.media.AudioManager;
import android.os.RemoteException;

import jp.co.draratro.agent.client.ScoController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HeadsetScoConnection extends AudioManagerScoConnection {

  private final Logger mLogger = LoggerFactory.getLogger(HeadsetScoConnection.class.getSimpleName());

  private final HeadsetWrapper headsetWrapper;

  private final BluetoothDeviceWrapper deviceWrapper;

  private final ScoController mScoController;

  public HeadsetScoConnection(AudioManager audioManager, HeadsetWrapper headsetWrapper, BluetoothDeviceWrapper deviceWrapper, ScoController scoController) {
    super(audioManager);
    mLogger.debug("ctor() enter");

    this.headsetWrapper = headsetWrapper;
    this.deviceWrapper = deviceWrapper;
    this.mScoController = scoController;

    mLogger.debug("ctor() leave");
  }

  /**
   * The stop result is ignored; success is decided only by both sources reading off within 1000
   * ms. With either wrapper null nothing is stopped and the wait fails at once, so this returns
   * false.
   */
  private boolean internalDisconnect() throws InterruptedException {

    try {
      mLogger.debug("internalDisconnect() enter");

      // 実処理（停波後、接続を切断）
      if (headsetWrapper != null && deviceWrapper != null) {
        stopScoVoiceRecognition();
      }

      // 切断待ち
      if (!waitForDisconnected(1000)) {
        mLogger.debug("internalDisconnect() waitForDisconnected timeout");

        return false;
      }

      // 切断できた
      mLogger.debug("internalDisconnect() succeeded");
      return true;

    } finally {
      mLogger.debug("internalDisconnect() leave");
    }
  }

  /**
   * A RemoteException from the ScoController is rethrown unchecked and escapes connect, which
   * catches only interrupts.
   */
  private boolean startScoVoiceRecognition() {
    mLogger.debug("startVoiceRecognition() enter");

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
      isSucceeded = headsetWrapper.startVoiceRecognition(deviceWrapper);
    }

    mLogger.debug("startVoiceRecognition() leave");
    return isSucceeded;
  }

  /**
   * On the HeadsetWrapper path the stop first waits until 500 ms after the last recognition start;
   * the ScoController path has no such wait here.
   */
  private boolean stopScoVoiceRecognition() {
    mLogger.debug("stopVoiceRecognition() enter");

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
      isSucceeded = headsetWrapper.stopVoiceRecognition(deviceWrapper);
    }

    mLogger.debug("stopVoiceRecognition() leave");
    return isSucceeded;
  }

  /**
   * Recognition must report a start before polling begins. The combined check then gets up to 3000
   * ms, and a confirmed link is held for stabilizeMillis before returning true.
   */
  private boolean internalConnect(long stabilizeMillis) throws InterruptedException {

    try {
      mLogger.debug("internalConnect({}) enter", stabilizeMillis);

      if (headsetWrapper != null && deviceWrapper != null) {
        // 実処理（開始／接続）
        if (!startScoVoiceRecognition()) {
          mLogger.debug("internalConnect() startVoiceRecognition failed");
          return false;
        }

        // 接続待ち
        if (!waitForConnected(3000)) {
          mLogger.debug("internalConnect() waitForConnected timeout");

          return false;
        }

        // 接続できた
        mLogger.debug("internalConnect() succeeded");

        // 安定待ち
        Thread.sleep(stabilizeMillis);

        // 終了
        mLogger.debug("internalConnect() stabled");
        return true;

      } else {

        return false;
      }

    } catch (InterruptedException e) {
      mLogger.debug("internalConnect() interrupted");
      throw e;

    } finally {
      mLogger.debug("internalConnect() leave");
    }
  }

  @Override
  public boolean connect(long stabilizeMillis) throws InterruptedException {

    try {
      mLogger.debug("connect({}) enter", stabilizeMillis);

      if (headsetWrapper != null && deviceWrapper != null) {

        // 表面的にも接続済み
        if (isConnected()) {
          mLogger.debug("connect() already connected really");
          return true;
        }

        // Half-open state: the combined check failed but the headset still reports audio, for
        // example the AudioManager flag is off while headset audio is on. The link is torn down
        // first, whatever that returns, so recognition starts from a clean state.
        if (headsetWrapper.isAudioConnected(deviceWrapper)) {
          mLogger.debug("connect() already connected but not connected really");
          // 強制的に切断
          internalDisconnect();
        }

        return internalConnect(stabilizeMillis);

      } else {

        return false;
      }

    } catch (InterruptedException ignore) {
      mLogger.debug("connect() interrupted");
      throw ignore;

    } finally {
      mLogger.debug("connect() leave");
    }
  }

  /**
   * Same 100 ms polling as the base, but isConnected here is the combined check, so both sources
   * must agree before it returns true.
   */
  @Override
  protected boolean waitForConnected(long waitLimitMillis) throws InterruptedException {

    try {
      mLogger.debug("waitForConnected({}) enter", waitLimitMillis);

      long passedMillis = 0;

      // 接続されるまで待機
      while (passedMillis < waitLimitMillis) {

        if (isConnected()) {
          mLogger.debug("waitForConnected() passed:{}", passedMillis);

          return true;
        }

        // sleep
        Thread.sleep(100);
        passedMillis += 100;
      }

      mLogger.debug("waitForConnected() timeout");
      return false;

    } catch (InterruptedException e) {
      mLogger.debug("waitForConnected() interrupted");
      throw e;

    } finally {
      mLogger.debug("waitForConnected() leave");
    }
  }

  /**
   * Reads both sources directly and succeeds only when both are off. For example, flag off but
   * headset audio still on keeps polling until 1000 ms runs out.
   */
  @Override
  protected boolean waitForDisconnected(long waitLimitMillis) throws InterruptedException {

    try {
      mLogger.debug("waitForDisconnected({}) enter", waitLimitMillis);
      // With either wrapper missing there is nothing to observe, so it fails at once without
      // waiting.
      if (headsetWrapper != null && deviceWrapper != null) {

        long passedMillis = 0;

        // 切断されるまで待機
        while (passedMillis < waitLimitMillis) {

          // AudioManager と BluetoothHeadset の両方を確認します
          boolean isConnectedA = super.isConnected();
          boolean isConnectedB = headsetWrapper.isAudioConnected(deviceWrapper);

          mLogger.debug("waitForConnected() isConnectedA:{} isConnectedB:{}", isConnectedA, isConnectedB);

          if (!isConnectedA && !isConnectedB) {
            mLogger.debug("waitForDisconnected() passed:{}", passedMillis);

            return true;
          }

          // sleep
          Thread.sleep(100);
          passedMillis += 100;
        }

        mLogger.debug("waitForDisconnected() timeout");
        return false;

      } else {
        return false;
      }

    } catch (InterruptedException e) {
      mLogger.debug("waitForDisconnected() interrupted");
      throw e;

    } finally {
      mLogger.debug("waitForDisconnected() leave");
    }
  }

  @Override
  public boolean disconnect() throws InterruptedException {

    try {
      mLogger.debug("disconnect() enter");

      // 表面的にも切断済み
      if (headsetWrapper == null || deviceWrapper == null
          || headsetWrapper.isAudioConnected(deviceWrapper)) {

        // Reached when a wrapper is null or the headset still reports audio; a null wrapper makes
        // this return false. When the headset reports no audio, true is returned even if the
        // AudioManager flag is still on.
        return internalDisconnect();
      }

      mLogger.debug("disconnect() already disconnected");
      return true;

    } finally {
      mLogger.debug("disconnect() leave");
    }
  }

  @Override
  public boolean isConnected() {
    mLogger.debug("isConnected() enter");

    boolean isConnectedA = false;
    boolean isConnectedB = false;
    boolean isConnected = false;

    try {
      isConnectedA = super.isConnected();

      if (headsetWrapper != null && deviceWrapper != null) {
        isConnectedB = headsetWrapper.isAudioConnected(deviceWrapper);
      }

      // Both must be true; with null wrappers isConnectedB stays false, so the result is false
      // whatever the AudioManager flag says.
      if (isConnectedA && isConnectedB) {
        // 連携状態なら音声連携済みである
        isConnected = true;
      }

    } finally {
      mLogger.debug("isConnected() leave isConnectedA:{}, isConnectedB:{}, isConnected:{}", isConnectedA, isConnectedB, isConnected);
    }

    return isConnected;
  }

}
