/*
 * Looks up one dialogue item by month, day and category strings.
 */
package com.velnenor.eg.xea20.pfservice.dailyassist;

public interface OnThisDayService {
    String getDialogItem(String month, String day, String category);
}
