/*
 * Gesture kinds: nod, swing, left and right.
 */
package com.velnenor.device;

public enum GestureType {

    Nod,
    Swing,
    Left,
    Right;
}
