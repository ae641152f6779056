package com.velnenor.agent.egfw.util;

import java.util.ArrayList;

/**
 * Utility class that provides functionality to get the full path of thread names.
 *
 * <p>Get current thread path.
 * <pre>
 * {@code
 * // Usage:
 * String threadPath = getThreadPath(null);
 * }
 * </pre>
 *
 * <p>Get a specified thread path.
 * <pre>
 * {@code
 * // Usage:
 * String threadPath = getThreadPath(thread);
 * }
 * </pre>
 */
public final class ThreadNames {

    /**
     * Gets the full path of a thread.
     * @param thread The thread to get the path for. If null, this method gets the current thread.
     * @return The full path of the thread as a String.
     */
    public static String getThreadPath(Thread thread) {
        Thread currentThread = thread;

        // A null argument means the calling thread.
        if (null == currentThread) {
            currentThread = Thread.currentThread();
        }

        ArrayList<String> path = new ArrayList<String>();
        // The list starts empty, so index 0 is simply the first slot.
        path.add(0, currentThread.getName());

        // Thread.getThreadGroup() returns null once a thread has terminated. The path then holds
        // only the thread name.
        ThreadGroup group = currentThread.getThreadGroup();
        while (group != null) {
            String groupName = group.getName();
            // Each parent is inserted at the front so the root group comes first. For example,
            // thread "worker" in group "main" under "system" gives "/system/main/worker".
            path.add(0, groupName);
            group = group.getParent();
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String tmp : path) {
            // Every segment, including the first, gets a leading slash.
            stringBuilder.append("/").append(tmp);
        }

        return stringBuilder.toString();
    }
}
