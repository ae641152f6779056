/*
 * Two-value state, either online or offline.
 */
package com.velnenor.anytimetalk.voice.app;

public enum OnlineState {
  ONLINE, OFFLINE
}
