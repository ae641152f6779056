/*
 * Holds permission names as string constants in a nested permission class, so code can refer to a
 * permission by field instead of repeating its literal text.
 */
package com.velnenor.hostapp.xea20;

public final class Manifest {
    public static final class permission {
        /** Host App specific permission to read/write Analytics Data. */
        public static final String ANALYTICS = "xea20.permission.ANALYTICS";
        public static final String C2D_MESSAGE = "com.velnenor.hostapp.xea20.permission.C2D_MESSAGE";
        public static final String EGFW_PLUGIN = "com.velnenor.agent.egfw.plugin.permission.EGFW_PLUGIN";
        public static final String SYSTEM = "com.velnenor.hostapp.xea20.anytimetalk.core.permission.SYSTEM";
    }
}
