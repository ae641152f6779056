/*
 * Thread that carries its module's name, so code can tell whether it runs on that module's own
 * threads.
 */
package com.velnenor.agent.asset.common;

class ModuleThread extends Thread {
    private final String moduleName;

    ModuleThread(Runnable r, String moduleName, int threadNum) {
        super(r, moduleName + "-ModuleThread-" + String.valueOf(threadNum));
        this.moduleName = moduleName;
    }

    String getModuleName() {
        return moduleName;
    }
}
