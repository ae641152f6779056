package com.velnenor.eg.xea20.pfservice.timer;

/**
 * Timer Service I/F
 */
public interface TimerService {
    /**
     * Timer alarm listener
     */
    interface TimerListener {
        /**
         * Called when timer alarm is fired.
         */
        void onAlarm();

        /**
         * Specify is that which it is the time to ring.
         *
         * @param hour   HOUR_OF_DAY.
         * @param minute MINUTE.
         */
        void onAlarm(int hour, int minute);
    }

    /**
     * Sets Alarm Interval
     *
     * @param intervalMinutes Interval (minute)
     */
    void setIntervalMinutes(int intervalMinutes);

    /**
     * Check the timer is started
     *
     * @return Timer is started if true
     */
    boolean isStarted();

    /**
     * Return the timer interval in minutes
     *
     * @return minutes
     */
    int getIntervalMinutes();

    /**
     * Registers Timer Alarm Listener.
     *
     * @param listener listener
     */
    void registerTimerListener(TimerListener listener);

    /**
     * Unregisters Timer Alarm Listener.
     *
     * @param listener listener
     */
    void unregisterTimerListener(TimerListener listener);

    /**
     * Timer starts.
     */
    void startReceiver();

    /**
     * Timer stops.
     */
    void stopReceiver();

    /**
     * Set the specific time
     *
     * @param hour    HOUR_OF_DAY
     * @param minutes MINUTE
     */
    void sendSpecificTime(int hour, int minutes);
}
