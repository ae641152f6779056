/*
 * Wraps a BluetoothDevice; of returns null for a null device, so callers get no wrapper instead of
 * one holding null.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothDevice;

import java.text.ParseException;

public class BluetoothDeviceWrapper {

  private final BluetoothDevice device;

  private BluetoothDeviceWrapper(BluetoothDevice device) {
    this.device = device;
  }

  public static BluetoothDeviceWrapper of(BluetoothDevice device) {
    if (device == null) {
      return null;

    } else {
      return new BluetoothDeviceWrapper(device);
    }
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  /**
   * Parses the device address into an AudioDevice, rethrowing a ParseException as an unchecked
   * IllegalStateException.
   */
  public AudioDevice getDeviceAddress() {
    try {
      return AudioDevice.parse(device.getAddress());

    } catch (ParseException e) {
      throw new IllegalStateException();
    }
  }
}
