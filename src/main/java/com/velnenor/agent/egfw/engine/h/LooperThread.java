/*
 * Thread that prepares a looper on itself and runs its loop; other threads call getLooper to wait
 * until that looper exists.
 */
package com.velnenor.agent.egfw.engine.h;

public class LooperThread extends Thread {

    private EgfwLooper looper;

    public LooperThread(String name) {
        super(name);
    }

    public EgfwLooper getLooper() {
        if (!isAlive()) {
            return null;
        }
        synchronized (this) {
            // Waits until run publishes the looper or the thread dies. Interrupts are swallowed
            // and the wait resumes, and a thread that was never started yields null.
            while (isAlive() && looper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            return looper;
        }
    }

    public boolean quit() {
        EgfwLooper looper = getLooper();
        if (looper != null) {
            looper.quit();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        EgfwLooper.prepare();
        synchronized (this) {
            looper = EgfwLooper.myLooper();
            notifyAll();
        }
        EgfwLooper.loop();
    }

}
