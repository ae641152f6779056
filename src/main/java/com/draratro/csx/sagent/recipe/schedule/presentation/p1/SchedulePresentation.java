/*
 * Abstract P1 schedule presentation that adds a UI document and a data string to BasePresentation
 * for subclasses to supply.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

public abstract class SchedulePresentation extends BasePresentation {
    public abstract ScheduleUiDocImplement getScheduleUiDoc();

    public abstract String getData();
}
