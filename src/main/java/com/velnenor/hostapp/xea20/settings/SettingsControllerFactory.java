/*
 * Builds a new, separate SettingsController on each createInstance call.
 */
package com.velnenor.hostapp.xea20.settings;

public class SettingsControllerFactory {

    public static SettingsController createInstance() {
        return new SettingsController();
    }
}
