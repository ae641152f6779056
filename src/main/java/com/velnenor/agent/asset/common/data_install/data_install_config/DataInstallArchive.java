/*
 * Read-only description of one downloadable archive from the install config: its name, version and
 * compatible version, the config's base URL, its own URL, byte length and hash, plus the list of
 * files it contains. DataInstallConfig.parseConfig builds one per archive element. The sum of the
 * contents' lengths is computed once in the constructor, so later reads of it cost nothing.
 */
package com.velnenor.agent.asset.common.data_install.data_install_config;

import java.util.List;

public class DataInstallArchive {
    private final String mId;
    private final long mVersion;
    private final long compatibleVersion;
    private final String mConfigBaseUri;
    private final String mUri;
    private final long length;
    private final String hash;
    private final List<DataInstallContent> contents;
    private final long contentsTotalLength;

    /**
     * contents is stored as given, not copied, and must be non-null because the total is summed
     * from it here.
     */
    public DataInstallArchive(
            String id,
            long version,
            long compatibleVersion,
            String configBaseUri,
            String uri,
            long length,
            String hash,
            List<DataInstallContent> contents) {
        mId = id;
        mVersion = version;
        this.compatibleVersion = compatibleVersion;
        mConfigBaseUri = configBaseUri;
        mUri = uri;
        this.length = length;
        this.hash = hash;
        this.contents = contents;

        contentsTotalLength = calcContentsTotalLength(contents);
    }

    /**
     * Plain sum of content lengths, e.g. contents of 40 and 60 bytes give 100, and an empty list
     * gives 0. It is independent of length, which is the archive's own size.
     */
    private long calcContentsTotalLength(List<DataInstallContent> contents) {
        long totalLength = 0;
        for (DataInstallContent content : contents) {
            totalLength += content.getLength();
        }
        return totalLength;
    }

    public long getCompatibleVersion() {
        return compatibleVersion;
    }

    public String getConfigBaseUrl() {
        return mConfigBaseUri;
    }

    public String getHash() {
        return hash;
    }

    public List<DataInstallContent> getContents() {
        return contents;
    }

    public long getContentsTotalLength() {
        return contentsTotalLength;
    }

    public String getId() {
        return mId;
    }

    public long getLength() {
        return length;
    }

    public String getUri() {
        return mUri;
    }

    public long getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "{" +
                "id:\"" + mId + "\"" +
                ",version:" + mVersion +
                ",compatibleVersion:" + compatibleVersion +
                ",configBaseUrl:\"" + mConfigBaseUri + "\"" +
                ",url:\"" + mUri + "\"" +
                ",length:" + length +
                ",hash:\"" + hash + "\"" +
                ",contentsCount:" + contents.size() +
                ",contentsTotalLength:" + contentsTotalLength +
                "}";
    }
}
