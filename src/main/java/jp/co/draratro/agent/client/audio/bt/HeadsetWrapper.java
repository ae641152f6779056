/*
 * Wraps a BluetoothHeadset and enforces a minimum gap between starting and stopping voice
 * recognition. startVoiceRecognition stamps the time of each attempt. stopVoiceRecognition first
 * blocks until 500 ms after that stamp, then asks the headset to stop. Recognition calls and audio
 * state checks with a null device wrapper return false without touching the headset.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeadsetWrapper {

  private final Logger mLogger = LoggerFactory.getLogger(HeadsetWrapper.class.getSimpleName());

  private final BluetoothHeadset mBluetoothHeadset;

  /**
   * Wall-clock millis of the latest start attempt, written even when the start failed. It stays
   * zero until the first start, so a stop before any start does not wait.
   */
  private volatile long lastVoiceRecognitionStart;

  private HeadsetWrapper(BluetoothHeadset bluetoothHeadset) {
    this.mBluetoothHeadset = bluetoothHeadset;
  }

  /**
   * Sleeps in 100 ms steps until 500 ms have passed since the last start, so a stop 200 ms after a
   * start waits about 300 ms. An interrupt does not end the wait; it is remembered, the interrupt
   * flag is set again at the end, and true is returned.
   */
  private boolean waitForSafeStop() {
    mLogger.debug("waitForSafeStopVoiceRecognitionTiming() enter");

    // 待機時間
    boolean isInterrupted = false;

    long startMillis = System.currentTimeMillis();

    // 時間まで待ちます
    while (System.currentTimeMillis() < lastVoiceRecognitionStart + 500) {
      try {
        // 待機
        Thread.sleep(100);

      } catch (InterruptedException ignore) {
        isInterrupted = true;
      }
    }

    // 割り込まれた場合
    if (isInterrupted) {
      // 割り込みを再設定
      Thread.currentThread().interrupt();
    }


    long duration = System.currentTimeMillis() - startMillis;

    mLogger.debug("waitForSafeStopVoiceRecognitionTiming() leave duration:{} isInterrupted:{}", duration, isInterrupted);
    return isInterrupted;
  }

  /**
   * A null headset gives a null wrapper.
   */
  public static HeadsetWrapper of(BluetoothHeadset bluetoothHeadset) {
    if (bluetoothHeadset == null) {
      return null;

    } else {
      return new HeadsetWrapper(bluetoothHeadset);
    }
  }

  public BluetoothHeadset getBluetoothHeadset() {
    return mBluetoothHeadset;
  }

  public boolean isAudioConnected(BluetoothDeviceWrapper deviceWrapper) {
    return deviceWrapper != null
        && mBluetoothHeadset.isAudioConnected(deviceWrapper.getDevice());
  }

  public boolean startVoiceRecognition(BluetoothDeviceWrapper deviceWrapper) {
    mLogger.debug("startVoiceRecognition() enter");

    // 結果
    boolean isSucceeded = false;

    // 利用可能な場合
    if (deviceWrapper != null) {
      isSucceeded = mBluetoothHeadset.startVoiceRecognition(deviceWrapper.getDevice());

      // 時間記録
      lastVoiceRecognitionStart = System.currentTimeMillis();
    }

    mLogger.debug("startVoiceRecognition() leave isSucceeded:{}", isSucceeded);
    return isSucceeded;
  }

  public boolean stopVoiceRecognition(BluetoothDeviceWrapper deviceWrapper) {
    mLogger.debug("stopVoiceRecognition() enter");

    // 割り込まれたら
    boolean isInterrupted = false;

    // 結果
    boolean isSucceeded = false;

    // 利用可能な場合
    if (deviceWrapper != null) {
      isInterrupted = waitForSafeStop();

      isSucceeded = mBluetoothHeadset.stopVoiceRecognition(deviceWrapper.getDevice());
    }

    mLogger.debug("stopVoiceRecognition() leave isSucceeded:{} isInterrupted:{}", isSucceeded, isInterrupted);
    return isSucceeded;
  }
  
  /**
   * Wraps each connected device, keeping the headset's order.
   */
  public List<BluetoothDeviceWrapper> getConnectedDevices() {
    List<BluetoothDeviceWrapper> result = new ArrayList<>();
    List<BluetoothDevice> bluetoothDeviceList = mBluetoothHeadset.getConnectedDevices();
    for(BluetoothDevice item : bluetoothDeviceList) {
      result.add(BluetoothDeviceWrapper.of(item));
    }
    return result;
  }
}
