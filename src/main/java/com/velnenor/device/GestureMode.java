/*
 * Gesture modes selecting nod/swing, left/right, or both sets.
 */
package com.velnenor.device;

public enum GestureMode {

    nod_swing,
    left_right,
    nod_swing_left_right;
}
