package jp.co.draratro.agent.client.audio.bt;

import android.media.AudioManager;

import org.a.b_2;
import org.a.c_2;

/**
 * SCO through AudioManager; connection state is read only from isBluetoothScoOn.
 */
public class AudioManagerScoConnection extends AbstractScoConnection {

  private final b_2 mLogger = c_2.eW(AudioManagerScoConnection.class.getSimpleName());

  private final AudioManager mAudioManager;

  public AudioManagerScoConnection(AudioManager audioManager) {
    mLogger.eS("ctor() enter");
    this.mAudioManager = audioManager;

    mLogger.eS("ctor() leave");
  }

  private boolean internalDisconnect2() throws InterruptedException {

    try {
      mLogger.eS("internalDisconnect() enter");

      // AudioManager 経由で切断
      mAudioManager.stopBluetoothSco();
      // SCO is stopped before the flag is cleared, the reverse of connect.
      mAudioManager.setBluetoothScoOn(false);

      // 切断待ち
      if (! waitForDisconnected2(1000)) {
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

  private boolean internalConnect2(long stabilizeMillis) throws InterruptedException {

    try {
      mLogger.l("internalConnect({}) enter", stabilizeMillis);
      // AudioManager 経由で接続だけを行う
      mAudioManager.setBluetoothScoOn(true);
      mAudioManager.startBluetoothSco();

      // 接続待ち
      if (! waitForConnected2(3000)) {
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

      // 表面的にも接続済み
      if (isConnected()) {
        mLogger.eS("connect() already connected");
        return true;
      }

      return internalConnect2(stabilizeMillis);

    } catch (InterruptedException ignore) {
      mLogger.eS("connect() interrupted");
      throw ignore;

    } finally {
      mLogger.eS("connect() leave");
    }
  }

  /**
   * Polling granularity is 100 ms; a limit of 150 gives two checks, at 0 and 100 ms. A limit of 0
   * or less fails with no check.
   */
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

  /**
   * Same polling as waitForConnected2 but for the link going down.
   */
  protected boolean waitForDisconnected2(long waitLimitMillis) throws InterruptedException {

    try {
      mLogger.l("waitForDisconnected({}) enter", waitLimitMillis);
      long passedMillis = 0;

      // 切断されるまで待機
      while (passedMillis < waitLimitMillis) {

        if (!isConnected()) {
          mLogger.l("waitForDisconnected() passed:{}", passedMillis);

          return true;
        }

        // sleep
        Thread.sleep(100);
        passedMillis += 100;
      }

      mLogger.eS("waitForDisconnected() timeout");
      return false;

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
      if (!isConnected()) {
        mLogger.eS("disconnect() already disconnected");
        return true;
      }

      return internalDisconnect2();

    } finally {
      mLogger.eS("disconnect() leave");
    }
  }

  @Override
  public boolean isConnected() {
    mLogger.eS("isConnected() enter");

    boolean isConnected = false;

    try {
      isConnected = mAudioManager.isBluetoothScoOn();

    } finally {
      mLogger.l("isConnected() leave {}", isConnected);
    }

    return isConnected;
  }

}
