package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtil {
    /**
     * Converts the dimension to whole pixels, rounding, so a size that is not zero never comes out
     * as 0 px.
     */
    public static int dimenPx(final Context context, final int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static int getDisplayWidthPx(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Add clickable spans to a string given a literal pattern.
     *
     * @param text the text to apply the clickable spans to
     * @param regex the pattern, matched literally, used to determine the part of the text to be clickable
     * @param r the runnable used when a clickable span is clicked
     * @return the string with clickable spans
     */
    public static Spannable addClickableSpan(String text, String regex, final Runnable r) {
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);
        // LITERAL treats regex metacharacters as plain text, so "a.b" matches only "a.b".
        Pattern p = Pattern.compile(regex, Pattern.LITERAL);
        Matcher m = p.matcher(text);

        // Every match gets its own span, and all of them run the same runnable.
        while (m.find()) {
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    r.run();
                }
            }, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanText;
    }

    // Adjust text view font size: from original size to minimum 16px
    // set text font size to (0.9^n)*origFontSize where n is minimal such that
    // textView's height fits into given height, but >16px
    // Use below combination for your convenience:
    // <TextView android:gravity="center" android:singleLine="false"
    //           android:inputType="textNoSuggestions" android:maxLines="3"/>
    public static float resizeTextViewFont(TextView view, int width, int height) {
        // Capping the width makes the text wrap, so the measured height grows with the text size.
        view.setMaxWidth(width);
        float oldTextSize = view.getTextSize();

        // With UNSPECIFIED specs the view measures at its natural size, limited only by the max
        // width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Each step shrinks the size by 10%: 40px, then 36, then 32.4, and so on. The loop stops
        // once the text fits or the next size would fall below 16px.
        while (view.getMeasuredHeight() > height
                && (oldTextSize = oldTextSize * 0.9f) >= 16.0f) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldTextSize);
            view.measure(widthSpec, heightSpec);
        }
        // If the loop ended on the 16px floor, this returns the size below 16 that was never
        // applied, not the size in use.
        return oldTextSize;
    }
}
