/*
 * A task interface for Wi-Fi scans. Its controller returns the last scan results and adds or
 * removes requests by key with a minimum period. The callback delivers new results.
 */
package com.velnenor.aa.s3lib.i;

import com.velnenor.aa.s3lib.S3Task;

public interface IWifiScan extends S3Task.Interface {
    /**
     * The flags are distinct bits, so they can be combined with OR; for example, 1 | 4 = 5 stands
     * for charging together with battery not low.
     */
    static final int FLAG_REQUIRES_CHARGING = 1;
    static final int FLAG_REQUIRES_DEVICE_IDLE = 2;
    static final int FLAG_REQUIRES_BATTERY_NOT_LOW = 4;

    abstract class Controller extends S3Task.Controller {
        public abstract WifiScanResults getLastKnownWifiScanResults();
        public abstract void addRequest(String key, int key2, long minPeriod);
        public abstract void removeRequest(String key);
    }

    void onWifiScanResults(S3Task.Adapter adapter, WifiScanResults scanResults);
}
