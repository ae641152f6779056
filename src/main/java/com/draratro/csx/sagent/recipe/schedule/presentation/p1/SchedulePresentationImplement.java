/*
 * Mutable P1 presentation whose getters return whatever document and data string the setters last
 * stored, with no checks; each getter returns null until its setter has run.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p1;

final public class SchedulePresentationImplement extends SchedulePresentation {
    private ScheduleUiDocImplement mScheduleUiDoc;

    private String mData;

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

    public void setScheduleUiDoc(ScheduleUiDocImplement doc) {
        mScheduleUiDoc = doc;
    }

    public void setData(String data) {
        mData = data;
    }


}
