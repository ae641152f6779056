/*
 * Holds a device's name, address and changeable RSSI value. Devices sort by strongest RSSI first,
 * and two devices are equal when their addresses match.
 */
package com.velnenor.hostapp.xea20.device;

import android.text.TextUtils;

public class Xer10Device implements Comparable<Xer10Device> {

    private final String mDeviceName;
    private final String mDeviceAddress;
    private int mRssiValue;

    public Xer10Device(String deviceName, String deviceAddress, int rssi) {
        mDeviceName = deviceName;
        mDeviceAddress = deviceAddress;
        mRssiValue = rssi;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public int getRssiValue() {
        return mRssiValue;
    }

    public void setRssiValue(int rssiValue) {
        mRssiValue = rssiValue;
    }

    @Override
    public int compareTo(Xer10Device another) {
        if (another == null) {
            throw new NullPointerException();
        }

        // The order is descending by RSSI. For example, comparing -40 against -70 gives -70 -
        // (-40) = -30, so the -40 device sorts first.
        return another.getRssiValue() - getRssiValue();
    }

    @Override
    public boolean equals(Object target) {
        if (!(target instanceof Xer10Device)) {
            return false;
        }

        String targetAddress = ((Xer10Device)target).getDeviceAddress();
        // Name and RSSI are ignored. TextUtils.equals treats two null addresses as equal.
        return TextUtils.equals(targetAddress, getDeviceAddress());
    }

    @Override
    public int hashCode() {
        // The hash uses only the address, matching equals. It needs a non-null address, because a
        // null one throws here.
        return getDeviceAddress().hashCode();
    }
}
