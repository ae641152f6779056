/*
 * Accepts a presentation list only when it holds a SchedulePresentation and every
 * SchedulePresentation has a UI document with at least one non-null schedule item. It follows the
 * same presentation, UI document and item chain as the range-checking schedule filter but applies
 * no start-date limits, so any items present pass.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.presentationfilter;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.SchedulePresentation;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.ScheduleUiDoc;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.List;

public class SpecificDaySchedulePresentationFilter extends PresentationFilter {
    private static final Class CLASS_TAG = SpecificDaySchedulePresentationFilter.class;

    /**
     * Only nullness is tested; the item's start date and other fields are not examined.
     */
    private boolean isUsefulScheduleItem(ScheduleItem scheduleItem) {
        if (scheduleItem == null) {
            EgfwLog.d(CLASS_TAG, "scheduleItem is null");
            return false;
        }
        return true;
    }

    private boolean isUsefulScheduleUiDoc(ScheduleUiDoc scheduleUiDoc) {
        if (scheduleUiDoc == null) {
            EgfwLog.d(CLASS_TAG, "scheduleUiDoc is null");
            return false;
        }

        List<ScheduleItem> scheduleItems = scheduleUiDoc.getScheduleItems();
        // A document with an empty item list is rejected, so at least one item is required.
        if (scheduleItems.size() == 0) {
            EgfwLog.d(CLASS_TAG, "There is no scheduleItem");
            return false;
        }

        for (ScheduleItem scheduleItem : scheduleItems) {
            if (!isUsefulScheduleItem(scheduleItem)) {
                EgfwLog.d(CLASS_TAG, "There is an unuseful scheduleItem");
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean checkSpecificPresentation(
            List<Presentation> presentations, RecipeFunction recipeFunction,
            RecipeFunctionState recipeFunctionState) {
        // Without any SchedulePresentation the list is rejected, whatever other presentations it
        // holds.
        if (!containsTargetPresentaion(SchedulePresentation.class, presentations)) {
            EgfwLog.d(CLASS_TAG, "There is no schedulePresentation");
            return false;
        }

        // One SchedulePresentation with a missing document, an empty item list or a null item
        // rejects the whole list.
        for (Presentation presentation : presentations) {
            if (!(presentation instanceof SchedulePresentation)) {
                continue;
            }

            if (!isUsefulScheduleUiDoc(((SchedulePresentation) presentation)
                    .getScheduleUiDoc())) {
                EgfwLog.d(CLASS_TAG, "There is an unuseful scheduleUiDoc");
                return false;
            }
        }

        return true;
    }
}
