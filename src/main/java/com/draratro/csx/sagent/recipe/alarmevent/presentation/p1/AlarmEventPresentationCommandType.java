/*
 * Transportable enum that names the alarm event command; ALARM_EVENT is its only value.
 */
package com.draratro.csx.sagent.recipe.alarmevent.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum AlarmEventPresentationCommandType implements Transportable {
    /** イベント実行 */
    ALARM_EVENT
}
