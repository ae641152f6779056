/*
 * Each call returns a new, independent manager with its own state and listeners.
 */
package com.velnenor.profile;

public class ProfileManagerFactory {
    public static ProfileConnectionManager createManager() {
        return new ProfileConnectionManager();
    }
}
