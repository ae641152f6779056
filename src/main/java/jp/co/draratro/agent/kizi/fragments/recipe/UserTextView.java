/*
 * A TextView for user utterances that measures normally and then widens its measured width by 6
 * pixels. All four constructors just forward to TextView's.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Utter(User input)用Widget
 */
public class UserTextView extends TextView {

    public UserTextView(Context context) {
        super(context);
    }

    public UserTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public UserTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 6 is added after the standard measure, in raw pixels rather than dp, so it does not
        // scale with screen density. The height is kept as measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 測定幅に6px余白を加える
        setMeasuredDimension(getMeasuredWidth() + 6, getMeasuredHeight());
    }
}
