/*
 * Runs keyed tasks one at a time on the given executor and keeps at most one waiting task per key.
 * enqueue drops any waiting task with the same key, appends the new one, then startNext posts the
 * head of the list if nothing is running. A posted task holds the slot until complete is called
 * with its key. Each task therefore has to be followed by complete(key), or nothing after it is
 * ever posted.
 */
package com.velnenor.agent.egfw.plugin;

import java.util.Iterator;
import java.util.LinkedList;

class KeyedTaskQueue {
    private final static String TAG = "m";
    private LinkedList<KeyedTask> pendingTasks;
    private KeyedTask currentTask;
    private PluginController.ThreadExecutor runner;

    KeyedTaskQueue(PluginController.ThreadExecutor runner) {
        this.runner = runner;
        pendingTasks = new LinkedList<KeyedTask>();
    }

    private static class KeyedTask implements Runnable {
        private Runnable runnable;
        private String mKey;

        private KeyedTask(String key, Runnable runnable) {
            this.mKey = key;
            this.runnable = runnable;
        }

        private String key() {
            return mKey;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }


    /**
     * Callers must hold the queue lock; both callers are synchronized. The early return is what
     * keeps this to one task at a time.
     */
    private void startNext() {
        if (currentTask != null) {
            return;
        }
        currentTask = pendingTasks.poll();
        if (currentTask == null) {
            return;
        }
        runner.post(currentTask);
    }

    /**
     * Example: with [a1, b1] waiting, enqueue("a", a2) leaves [b1, a2]. A task whose key matches
     * the running one is not in the list, so it still waits behind that task. Keys must be
     * non-null because equals is called on them.
     */
    synchronized void enqueue(String key, Runnable runnable) {
        KeyedTask task = new KeyedTask(key, runnable);
        Iterator<KeyedTask> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            KeyedTask current = iterator.next();
            if (current.key().equals(task.key())) {
                iterator.remove();
            }
        }
        pendingTasks.add(task);
        startNext();
    }

    /**
     * A key that does not match the running task leaves it in place, and startNext then returns
     * without posting anything.
     */
    synchronized void complete(String key) {
        if (currentTask == null) {
            return;
        }
        if (currentTask.key().equals(key)) {
            currentTask = null;
        }
        startNext();
    }
}
