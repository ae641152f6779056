/*
 * Factory callback that builds one host-app service object on demand.
 */
package com.velnenor.hdl.core;

public interface HostappServiceFactory {

    Object create();
}
