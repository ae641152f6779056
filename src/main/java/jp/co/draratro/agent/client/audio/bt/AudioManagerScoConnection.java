/*
 * Drives a Bluetooth SCO audio link through AudioManager alone, judging the link up or down solely
 * from isBluetoothScoOn. connect and disconnect return at once when isConnected already matches
 * the goal. Otherwise they flip the SCO flag, start or stop SCO, then poll isConnected every 100
 * ms until it changes or a limit passes. isConnected and the two wait methods can be overridden,
 * so a subclass can change what counts as connected; internalConnect and internalDisconnect are
 * private and are reached only through this class's own connect and disconnect.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.media.AudioManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioManagerScoConnection extends AbstractScoConnection {

  private final Logger mLogger = LoggerFactory.getLogger(AudioManagerScoConnection.class.getSimpleName());

  private final AudioManager mAudioManager;

  public AudioManagerScoConnection(AudioManager audioManager) {
    mLogger.debug("ctor() enter");
    this.mAudioManager = audioManager;

    mLogger.debug("ctor() leave");
  }

  /**
   * Stops SCO before clearing the SCO flag, then gives the link up to 1000 ms to drop; false means
   * the flag still read on after ten 100 ms polls, and the stop calls are not undone.
   */
  private boolean internalDisconnect() throws InterruptedException {

    try {
      mLogger.debug("internalDisconnect() enter");

      // AudioManager 経由で切断
      mAudioManager.stopBluetoothSco();
      mAudioManager.setBluetoothScoOn(false);

      // 切断待ち
      if (! waitForDisconnected(1000)) {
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

  private boolean internalConnect(long stabilizeMillis) throws InterruptedException {

    try {
      mLogger.debug("internalConnect({}) enter", stabilizeMillis);
      // AudioManager 経由で接続だけを行う
      mAudioManager.setBluetoothScoOn(true);
      mAudioManager.startBluetoothSco();

      // 接続待ち
      if (! waitForConnected(3000)) {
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

      // 表面的にも接続済み
      if (isConnected()) {
        mLogger.debug("connect() already connected");
        return true;
      }

      return internalConnect(stabilizeMillis);

    } catch (InterruptedException ignore) {
      mLogger.debug("connect() interrupted");
      throw ignore;

    } finally {
      mLogger.debug("connect() leave");
    }
  }

  /**
   * Checks before each 100 ms sleep and counts nominal sleep time instead of reading a clock, so a
   * 3000 ms limit gives 30 checks at 0, 100, ..., 2900 and returns false after the last sleep
   * without checking again. A limit of zero or less returns false with no check. isConnected
   * dispatches to any subclass override.
   */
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
   * Same polling as waitForConnected but for the link going down.
   */
  protected boolean waitForDisconnected(long waitLimitMillis) throws InterruptedException {

    try {
      mLogger.debug("waitForDisconnected({}) enter", waitLimitMillis);
      long passedMillis = 0;

      // 切断されるまで待機
      while (passedMillis < waitLimitMillis) {

        if (!isConnected()) {
          mLogger.debug("waitForDisconnected() passed:{}", passedMillis);

          return true;
        }

        // sleep
        Thread.sleep(100);
        passedMillis += 100;
      }

      mLogger.debug("waitForDisconnected() timeout");
      return false;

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
      if (!isConnected()) {
        mLogger.debug("disconnect() already disconnected");
        return true;
      }

      return internalDisconnect();

    } finally {
      mLogger.debug("disconnect() leave");
    }
  }

  @Override
  public boolean isConnected() {
    mLogger.debug("isConnected() enter");

    boolean isConnected = false;

    try {
      // The SCO flag is the only thing consulted here; no headset state is read.
      isConnected = mAudioManager.isBluetoothScoOn();

    } finally {
      mLogger.debug("isConnected() leave {}", isConnected);
    }

    return isConnected;
  }

}
