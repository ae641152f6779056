/*
 * Firmware image contract: version, integer type key, target hardware, checksum and byte stream,
 * plus ordering between images.
 */
package com.velnenor.hdl.features.fota.storage;

import java.io.InputStream;

public interface FotaImage extends Comparable<FotaImage> {
    String getVersion();
    int getVersionCode();
    int getType();
    String getTargetHardware();

    int getChecksum();

    InputStream getInputStream();
}
