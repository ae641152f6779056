package com.draratro.csx.sagent.recipe.schedule.presentation.p1;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.schedule.api.a1.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a1.ScheduleItem;

import java.util.List;

/**
 * <h2>{@link UiDoc} for schedule use case.</h2>
 */
public interface ScheduleUiDoc extends UiDoc {
    /**
     * Returns the type of this ui document.
     *
     * @return The type of this ui document.
     */
    public abstract PresentationScheduleType getPresentationScheduleType();

    /**
     * Returns the schedule items.
     *
     * @return The schedule items.
     */
    public abstract List<ScheduleItem> getScheduleItems();
}
