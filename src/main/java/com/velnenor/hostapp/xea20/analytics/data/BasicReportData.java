package com.velnenor.hostapp.xea20.analytics.data;

/**
 * Data for basic report.
 */
public class BasicReportData {

}
