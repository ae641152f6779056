/*
 * Wraps a ScheduleApiBox as a serializable P1 schedule UI document. Each constructor and method
 * hands straight to the superclass, so the document's state and behaviour are the box's, reached
 * through the ScheduleUiDoc interface.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p1;

import com.draratro.csx.sagent.recipe.schedule.api.a1.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a1.ScheduleApiBox;
import com.draratro.csx.sagent.recipe.schedule.api.a1.ScheduleItem;

import java.io.Serializable;
import java.util.List;

public class ScheduleUiDocImplement extends ScheduleApiBox implements ScheduleUiDoc, Serializable {
    public ScheduleUiDocImplement(boolean isEditable, PresentationScheduleType type) {
        super(isEditable, type);
    }

    public ScheduleUiDocImplement(ScheduleApiBox api) {
        super(api);
    }

    /**
     * Narrows the superclass clone with a cast against the runtime class, which throws
     * ClassCastException if that clone returns an object of another type.
     */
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

    @Override
    public List<ScheduleItem> getScheduleItems() {
        return super.getScheduleItems();
    }
}
