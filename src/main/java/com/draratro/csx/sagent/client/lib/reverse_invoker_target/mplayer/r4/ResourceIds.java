/*
 * Holds an integer string-resource identifier as a nested constant.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4;

public final class ResourceIds {
    public static final class StringIds {
        public static final int replace_str = 2131690687;
    }
}
