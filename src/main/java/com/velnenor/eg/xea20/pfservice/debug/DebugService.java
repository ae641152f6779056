package com.velnenor.eg.xea20.pfservice.debug;

public interface DebugService {
    /**
     * NotUse turns the override off; the other values force a weather condition while debugging.
     */
    enum DummyWeatherCondition {
        NotUse,
        Sunny,
        Cloudy,
        Rainy,
        Snowy,
        Other,
    }

    /**
     * Receives debug on and off events and every command sent through sendDebugCommand.
     */
    interface DebugServiceListener {
        void onEnableDebug();
        void onDisableDebug();
        void onReceiveDebugCommand(DebugCommand command);
    }

    /** Enable DebugMode */
    void enableDebug();

    /** Disable DebugMode */
    void disableDebug();

    /** Send a DebugCommand. */
    void sendDebugCommand(DebugCommand command);

    void registerDebugServiceListener(DebugServiceListener listener);

    void unregisterDebugServiceListener(DebugServiceListener listener);

    /**
     * Set Dummy Weather Condition
     * @param dummyCondition dummy weather condition.
     */
    void setDummyWeatherCondition(DummyWeatherCondition dummyCondition);

    /**
     * Get Dummy Weather Condition.
     * @return dummy weather condition.
     */
    DummyWeatherCondition getDummyWeatherCondition();

}
