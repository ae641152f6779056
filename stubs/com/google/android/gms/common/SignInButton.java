package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stands in for Google Play services' {@code SignInButton}: a button labelled for Google
 * sign-in (the library's common_signin_button_text strings), in a size and colour scheme.
 */
public class SignInButton extends Button {

    /** The standard button. */
    public static final int SIZE_STANDARD = 0;

    /** The wide button with the long label. */
    public static final int SIZE_WIDE = 1;

    /** Dark text on a light button. */
    public static final int COLOR_LIGHT = 2;

    /** Light text on a dark button. */
    public static final int COLOR_DARK = 0;

    /**
     * Inflates the button.
     *
     * @param context the context
     * @param attrs the XML attributes
     */
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_STANDARD);
    }

    /**
     * Sets the size; the wide button shows the long label.
     *
     * @param buttonSize {@link #SIZE_STANDARD} or {@link #SIZE_WIDE}
     */
    public void setSize(int buttonSize) {
        String name = buttonSize == SIZE_WIDE ? "common_signin_button_text_long" : "common_signin_button_text";
        int resId = getResources().getIdentifier(name, "string", getContext().getPackageName());
        if (resId != 0) {
            setText(resId);
        }
    }

    /**
     * Sets the colour scheme.
     *
     * @param colorScheme {@link #COLOR_LIGHT} or {@link #COLOR_DARK}
     */
    public void setColorScheme(int colorScheme) {
        boolean light = colorScheme == COLOR_LIGHT;
        setBackgroundColor(light ? 0xFFFFFFFF : 0xFF4285F4);
        setTextColor(light ? 0xFF757575 : 0xFFFFFFFF);
    }
}
