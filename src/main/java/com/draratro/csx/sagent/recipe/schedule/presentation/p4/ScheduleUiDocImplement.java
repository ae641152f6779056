/*
 * Serializable P4 schedule UI document built on a ScheduleApiBox. Type, editability, clone and
 * toString pass straight to the superclass, and the separate all-day and normal item lists are
 * merged here into the single list ScheduleUiDoc exposes.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p4;

import com.draratro.csx.sagent.recipe.schedule.api.a4.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a4.ScheduleApiBox;
import com.draratro.csx.sagent.recipe.schedule.api.a4.ScheduleItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <h2>{@link ScheduleUiDoc} for schedule use case.</h2>
 */
public class ScheduleUiDocImplement extends ScheduleApiBox implements ScheduleUiDoc, Serializable {
    public ScheduleUiDocImplement(boolean isEditable, PresentationScheduleType type) {
        super(isEditable, type);
    }

    public ScheduleUiDocImplement(ScheduleApiBox scheduleApiBox) {
        super(scheduleApiBox);
    }

    @Override
    public ScheduleUiDocImplement clone() {
        return this.getClass().cast(super.clone());
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean isEditable() {
        return super.isEditable();
    }

    @Override
    public PresentationScheduleType getPresentationScheduleType() {
        return super.getPresentationScheduleType();
    }

    /**
     * Each call copies the all-day items, then the normal ones, into a new ArrayList; for 1
     * all-day and 4 normal items, index 0 is the all-day one and indices 1 to 4 are normal.
     * Changes to that list do not reach the box.
     */
    @Override
    public List<ScheduleItem> getScheduleItems() {
        final List<ScheduleItem> list = new ArrayList<ScheduleItem>();
        list.addAll(super.getScheduleAllDayItems());
        list.addAll(super.getScheduleNormalItems());
        return list;
    }

    /**
     * Sums the superclass counts instead of sizing the merged list, e.g. 1 all-day plus 4 normal
     * gives 5.
     */
    @Override
    public int getScheduleItemsNum() {
        return super.getScheduleAllDayItemsNum() + super.getScheduleNormalItemsNum();
    }
}
