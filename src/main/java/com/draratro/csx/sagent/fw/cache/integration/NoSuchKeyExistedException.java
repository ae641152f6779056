/*
 * Checked exception whose message is built on each call from the key name and distributed cache
 * fields, as "keyName: ... distributedCache: ...".
 */
package com.draratro.csx.sagent.fw.cache.integration;

public class NoSuchKeyExistedException extends Exception{
    private DistributedCache distributedCache;
    private String keyName;

    @Override
    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        builder.append("keyName: ").append(this.keyName).append(" distributedCache: ").append(this.distributedCache);
        return builder.toString();
    }
}
