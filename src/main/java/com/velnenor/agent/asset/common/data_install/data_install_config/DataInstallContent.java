/*
 * Read-only record for one file inside an archive: name, byte length, hash and location as parsed
 * from a content element. The parser stores the location already normalized to a relative path
 * with no leading or trailing slash, e.g. "d/e".
 */
package com.velnenor.agent.asset.common.data_install.data_install_config;

public final class DataInstallContent {

    private final String mName;
    private final long length;
    private final String hash;
    private final String mLocation;

    public DataInstallContent(
            String name,
            long length,
            String hash,
            String location) {
        mName = name;
        this.length = length;
        this.hash = hash;
        mLocation = location;
    }

    public String getHash() {
        return hash;
    }

    public long getLength() {
        return length;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getName() {
        return mName;
    }
}
