package com.velnenor.agent.egfw.plugin;

/**
 * Declares commands for {@link PluginController}.
 *
 */
public interface PluginControl {
    /**
     * Starts {@code EGFW} engine.
     * <p>
     * {@link PluginController.EngineListener#engineStarted} is called after the engine
     * has loaded its sources. If the engine cannot be set up, it is stopped instead.
     * </p>
     */
    void start();

    /**
     * Stops {@code EGFW} engine.
     * <p>
     * {@link PluginController.EngineListener#engineStopped} is called after finished.
     * </p>
     */
    void stop();

    /**
     * Sets the default locale.
     *
     * @param localeName
     *        Specifying currently selected language.
     * @param characterName
     *        Specifying a character that is being used.
     */
    void setLocale(String localeName, String characterName);
}
