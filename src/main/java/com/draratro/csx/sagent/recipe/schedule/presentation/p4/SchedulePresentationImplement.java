package com.draratro.csx.sagent.recipe.schedule.presentation.p4;

/**
 * <h2>Schedule Presentation for the P4 client.</h2>
 */
public final class SchedulePresentationImplement extends SchedulePresentation {
    /** Schedule document. */
    private ScheduleUiDocImplement mScheduleUiDoc;
    /** Schedule data. */
    private String mData;

    /**
     * Plain holder for the p4 client; mScheduleUiDoc and mData stay null until set.
     */
    public SchedulePresentationImplement() {
    }

    @Override
    public ScheduleUiDocImplement getScheduleUiDoc() {
        return mScheduleUiDoc;
    }

    @Override
    public String getData() {
        return mData;
    }

    /**
     * Sets schedule document.
     *
     * @param scheduleUiDoc Schedule document
     */
    public void setScheduleUiDoc(ScheduleUiDocImplement scheduleUiDoc) {
        this.mScheduleUiDoc = scheduleUiDoc;
    }

    /**
     * Sets schedule data.
     *
     * @param data schedule data
     */
    public void setData(String data) {
        this.mData = data;
    }
}
