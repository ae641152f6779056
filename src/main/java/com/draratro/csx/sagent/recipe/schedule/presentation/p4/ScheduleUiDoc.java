package com.draratro.csx.sagent.recipe.schedule.presentation.p4;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.schedule.api.a4.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a4.ScheduleItem;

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
     * Returns the all-day items followed by the normal items.
     *
     * @return The all-day items followed by the normal items.
     */
    public abstract List<ScheduleItem> getScheduleItems();

    /**
     * Returns the number of schedule items.
     *
     * @return The number of schedule items
     */
    public int getScheduleItemsNum();
}
