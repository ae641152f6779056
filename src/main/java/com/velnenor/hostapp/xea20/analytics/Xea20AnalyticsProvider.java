package com.velnenor.hostapp.xea20.analytics;

/**
 * This interface defines the analytics functions.
 */
public interface Xea20AnalyticsProvider {

    /**
     * Sets GA basic report.
     *
     * @param eventCode pre-defined type
     * @param timeEventId return value of simpleTimeEventStart()
     */
    void sendBasicReport(int eventCode, long timeEventId);

    /**
     * Sets GA daily report.
     */
    void sendDailyReport();

    /**
     * Cancel simple time event.
     *
     * @param id return value of simpleTimeEventStart()
     */
    void simpleTimeEventCancel(long id);

    /**
     * Sets simple time event end.
     *
     * @param id return value of simpleTimeEventStart()
     */
    void simpleTimeEventEnd(long id);

    /**
     * Sets simple time event start.
     *
     * @param type Report type
     * @param eventCode Event code
     * @return Event id
     */
    long simpleTimeEventStart(Xea20AnalyticsController.ReportType type, int eventCode);
}
