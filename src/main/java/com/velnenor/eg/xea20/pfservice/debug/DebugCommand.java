/*
 * Holds one command type string, set only in the constructor; DebugService.sendDebugCommand and
 * its listeners pass it around.
 */
package com.velnenor.eg.xea20.pfservice.debug;

public class DebugCommand {
    private String mDebugCommandType;
    public DebugCommand(String debugCommandType) {
        mDebugCommandType = debugCommandType;
    }
    public String getDebugCommandType() {
        return mDebugCommandType;
    }
}
