package com.draratro.csx.sagent.recipe.schedule.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * <h2>Schedule Presentation for the P2 client.</h2>
 *
 */
public abstract class SchedulePresentation extends BasePresentation {
    /**
     * Schedule document
     *
     * @return Schedule document
     */
    public abstract ScheduleUiDocImplement getScheduleUiDoc();

    /**
     * Schedule data
     *
     * @return Schedule data
     */
    public abstract String getData();
}
