/*
 * Enlarges a child's touchable area by giving its parent a TouchDelegate whose rectangle is the
 * child's hit rectangle grown by the four margins.
 */
package com.velnenor.hostapp.xea20.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchDelegateUtil {

    public static void expandTouchArea(
            View vg, View child, int left, int top, int right, int bottom) {
        Rect rect = new Rect();
        child.getHitRect(rect);
        rect.left -= left;
        rect.top -= top;
        rect.right += right;
        rect.bottom += bottom;

        // A view holds a single TouchDelegate, so expanding a second child of the same parent
        // replaces the first.
        if (View.class.isInstance(vg)) {
            ((View)child.getParent()).setTouchDelegate(new TouchDelegate(rect, child));
        }
    }
}
