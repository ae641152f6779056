/*
 * Looks up a host-app service object by its string name.
 */
package com.velnenor.hdl.core;

public interface HostappServiceProvider {
    Object getSystemService(String name);
}
