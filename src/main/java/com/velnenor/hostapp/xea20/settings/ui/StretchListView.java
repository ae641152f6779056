/*
 * A ListView that reports the full height of all its rows instead of scrolling inside a limited
 * height, so the whole list can be laid out inside a parent that scrolls, such as a ScrollView.
 */
package com.velnenor.hostapp.xea20.settings.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView which fills it's whole height provided by the list content.
 */
public class StretchListView extends ListView {

    public StretchListView(Context context) {
        super(context);
    }

    public StretchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so shifting right by 2 gives the largest
        // size that still fits. AT_MOST with that size lets the list measure every row and take
        // their total height.
        int heightMeasureSpecCustom =
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecCustom);
    }
}
