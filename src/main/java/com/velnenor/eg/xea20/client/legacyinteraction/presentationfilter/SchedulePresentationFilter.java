/*
 * Accepts a presentation list only when it holds a SchedulePresentation and every
 * SchedulePresentation has a UI document with at least one schedule item. Each of those items must
 * start within the range given at construction. The checks nest from presentation to UI document
 * to item, and the first failing item rejects the whole list.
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

public class SchedulePresentationFilter extends PresentationFilter {
    private static final Class CLASS_TAG = SchedulePresentationFilter.class;
    /**
     * Inclusive lower and exclusive upper bound for item start times, in the same units as
     * getStartDateInMillis.
     */
    private final long mLowerStartDate;
    private final long mUpperStartDate;

    public SchedulePresentationFilter(long lowerStartDate, long upperStartDate) {
        mLowerStartDate = lowerStartDate;
        mUpperStartDate = upperStartDate;
    }

    private boolean isUsefulScheduleItem(ScheduleItem scheduleItem) {
        if (scheduleItem == null) {
            EgfwLog.d(CLASS_TAG, "scheduleItem is null");
            return false;
        }
        long startDate = scheduleItem.getStartDateInMillis();
        EgfwLog.d(CLASS_TAG, "startDateInMillis:" + scheduleItem.getStartDateInMillis()
                + " lower:" + mLowerStartDate
                + " upper:" + mUpperStartDate);
        // Half-open range: with lower 1000 and upper 2000, a start of 1000 passes while 999 and
        // 2000 fail; if upper is not above lower, no item passes.
        return mLowerStartDate <= startDate && startDate < mUpperStartDate;
    }

    private boolean isUsefulScheduleUiDoc(ScheduleUiDoc scheduleUiDoc) {
        if (scheduleUiDoc == null) {
            EgfwLog.d(CLASS_TAG, "scheduleUiDoc is null");
            return false;
        }

        List<ScheduleItem> scheduleItems = scheduleUiDoc.getScheduleItems();
        // An empty item list rejects the document, so a schedule with no entries never counts as
        // useful.
        if (scheduleItems.size() == 0) {
            EgfwLog.d(CLASS_TAG, "There is no scheduleItem");
            return false;
        }

        // All items must fall in range; one item outside it rejects the document.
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
        if (!containsTargetPresentaion(SchedulePresentation.class, presentations)) {
            EgfwLog.d(CLASS_TAG, "There is no schedulePresentation");
            return false;
        }

        // Non-schedule presentations are skipped, and each SchedulePresentation must pass on its
        // own.
        for (Presentation presentation : presentations) {
            if (!(presentation instanceof SchedulePresentation)) {
                continue;
            }

            if (!isUsefulScheduleUiDoc(((SchedulePresentation) presentation).getScheduleUiDoc())) {
                EgfwLog.d(CLASS_TAG, "There is an unuseful scheduleUiDoc");
                return false;
            }
        }
        return true;
    }
}
