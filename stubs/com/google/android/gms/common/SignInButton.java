package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for Google Play services' {@code SignInButton}: a plain button showing the sign-in
 * label in the chosen size and colour scheme.
 */
public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    public static final int COLOR_DARK = 0;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_STANDARD);
    }

    /**
     * Wide and standard buttons show the label; the icon-only size shows none.
     */
    public void setSize(int size) {
        setText(size == SIZE_ICON_ONLY ? "" : "Sign in with Google");
    }

    /**
     * Light buttons are white with dark text, dark ones blue with white text.
     */
    public void setColorScheme(int colorScheme) {
        if (colorScheme == COLOR_LIGHT) {
            setBackgroundColor(0xFFFFFFFF);
            setTextColor(0xFF444444);
        } else {
            setBackgroundColor(0xFF4285F4);
            setTextColor(0xFFFFFFFF);
        }
    }
}
