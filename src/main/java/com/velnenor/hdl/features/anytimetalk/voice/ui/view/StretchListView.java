/*
 * A ListView that measures to the full height of its rows rather than to the height its parent
 * offers.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class StretchListView extends ListView {

    public StretchListView(Context context) {
        super(context);
    }

    public StretchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its size in 30 bits, so this is the largest size AT_MOST can carry;
        // ListView then measures every row and takes their total height.
        heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
