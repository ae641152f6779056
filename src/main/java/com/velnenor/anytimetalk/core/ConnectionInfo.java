/*
 * Plain mutable holder pairing a boolean direction flag with a text label.
 */
package com.velnenor.anytimetalk.core;

public class ConnectionInfo {
    public boolean outgoing;
    public String label;
}
