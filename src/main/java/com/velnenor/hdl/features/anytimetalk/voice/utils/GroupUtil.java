package com.velnenor.hdl.features.anytimetalk.voice.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers for group member account names.
 */
public final class GroupUtil {

    private GroupUtil() {
    }

    /**
     * Splits a mail-style account name at its last '@' into the local name and the domain, e.g.
     * "taro@example.com" gives ["taro", "example.com"]; a name without '@' gives just itself.
     *
     * @param accountName the account name.
     * @return the local name, then the domain if there is one.
     */
    public static List<String> splitDomainName(String accountName) {
        int at = accountName.lastIndexOf('@');
        if (at < 0) {
            return Arrays.asList(accountName);
        }
        return Arrays.asList(accountName.substring(0, at), accountName.substring(at + 1));
    }
}
