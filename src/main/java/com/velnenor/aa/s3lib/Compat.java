/*
 * Tells whether the calling thread is the main looper's thread.
 */
package com.velnenor.aa.s3lib;

import android.os.Looper;

public class Compat {
    public static boolean isMainThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }
}
