/*
 * Callback invoked with each detected GestureType.
 */
package com.velnenor.device;

public interface GestureListener2 {

    void onGestureDetected(GestureType pGestureType);
}
