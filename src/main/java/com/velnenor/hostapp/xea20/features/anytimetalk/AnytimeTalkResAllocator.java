/*
 * Resolves resources by name at runtime for the Anytime Talk voice code, looking each name up as
 * an identifier in this app's package. Each method turns the name into an id with
 * Resources.getIdentifier, where 0 means not found. A missing resource throws a RuntimeException
 * that names it, rather than returning null or an empty value.
 */
package com.velnenor.hostapp.xea20.features.anytimetalk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkResProvider;

public class AnytimeTalkResAllocator implements AnytimeTalkResProvider {

    private Context mContext;

    public AnytimeTalkResAllocator(Context context) {
        mContext = context;
    }

    @Override
    public Drawable getDrawable(String drawableName) {
        Drawable dr = null;
        Resources resources = mContext.getApplicationContext().getResources();
        // A null Resources gives id 0, so it takes the same exception path as an unknown name.
        int resId = (resources != null) ? resources.getIdentifier(drawableName, "drawable", mContext.getPackageName()) : 0;
        if (resId > 0) {
            // From API 21 the drawable is loaded with the context theme so themed attributes
            // resolve; older releases only have the overload without a theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dr = mContext.getResources().getDrawable(resId, mContext.getTheme());
            } else {
                dr = mContext.getResources().getDrawable(resId);
            }
        } else {
            throw new RuntimeException("No drawable found named [" + drawableName + "]");
        }

        return dr;
    }

    @Override
    public String getString(String resName) {
        // The empty initial value is never returned: a lookup either yields the string or throws.
        String ret = "";
        Resources res = mContext.getApplicationContext().getResources();
        int resId = (res != null) ? res.getIdentifier(resName, "string", mContext.getPackageName()) : 0;
        if (resId > 0) {
            ret = res.getString(resId);
        } else {
            throw new RuntimeException("No string found named [" + resName + "]");
        }
        return ret;
    }

    @Override
    public String getString(String resName, Object... formatArgs) {
        String ret = "";
        Resources res = mContext.getApplicationContext().getResources();
        int resId = (res != null) ? res.getIdentifier(resName, "string", mContext.getPackageName()) : 0;
        if (resId > 0) {
            // The format arguments fill the string's placeholders; for example, a resource "Hello
            // %1$s" with "Bob" yields "Hello Bob".
            ret = res.getString(resId, formatArgs);
        } else {
            throw new RuntimeException("No string found named [" + resName + "]");
        }
        return ret;
    }

    @Override
    public CharSequence getText(String resName) {
        CharSequence ret = "";
        Resources res = mContext.getApplicationContext().getResources();
        int resId = (res != null) ? res.getIdentifier(resName, "string", mContext.getPackageName()) : 0;
        if (resId > 0) {
            // getText keeps any styling markup in the resource, which getString would reduce to
            // plain text.
            ret = res.getText(resId);
        } else {
            throw new RuntimeException("No string found named [" + resName + "]");
        }
        return ret;
    }
}
