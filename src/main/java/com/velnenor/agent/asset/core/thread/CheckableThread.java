/*
 * Thread that keeps its factory's base name apart from its numbered thread name, so the factory
 * can recognise its own threads.
 */
package com.velnenor.agent.asset.core.thread;

public class CheckableThread extends Thread {

    private final String mName;

    CheckableThread(final Runnable runnable, final String name, final int num) {
        super(runnable, name + "-CheckableThread-" + String.valueOf(num));
        this.mName = name;
    }

    /**
     * Returns the base name without the "-CheckableThread-n" suffix, unlike getName().
     */
    String name() {
        return mName;
    }
}
