/*
 * Provides a Dialog whose context carries the MaterialDialog style and whose window wraps its
 * content horizontally, plus a Builder that collects a title, message, view, up to three buttons,
 * listeners and cancelability. The Builder doesn't create this class. Its create() copies the
 * collected values into a platform AlertDialog.Builder made from the caller's own context, so the
 * style wrapper and width change apply only to dialogs made through these constructors. Builder
 * setters return the builder for chaining, and the resource-id overloads treat 0 as clearing the
 * value.
 */
package com.velnenor.hdl.uicomponents.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.velnenor.hdl.uicomponents.R;

/**
 * MaterialAlertDialog is a dialog themed with the MaterialDialog style. Its builder
 * creates an AlertDialog.
 */
public class MaterialAlertDialog extends Dialog {

    public MaterialAlertDialog(Context context) {
        // ContextThemeWrapper layers the MaterialDialog style over the caller's context before
        // Dialog reads its theme.
        super(new ContextThemeWrapper(context, R.style.MaterialDialog));
    }

    public MaterialAlertDialog(Context context, int theme) {
        // theme is passed on to Dialog and applied on top of the wrapped context.
        super(new ContextThemeWrapper(context, R.style.MaterialDialog), theme);
    }

    protected MaterialAlertDialog(Context context, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener) {
        super(new ContextThemeWrapper(context, R.style.MaterialDialog), cancelable, cancelListener);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Makes the dialog window wrap its content horizontally.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the width is changed; the attributes are written back with setAttributes so the
        // window picks up WRAP_CONTENT.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public static class Builder {

        private Context mContext;

        /**
         * A null title, message or view is left out of the AlertDialog rather than set to empty.
         */
        private CharSequence mTitle = null;
        private CharSequence mMessage = null;
        private View mView = null;

        /**
         * Each button holds its text and listener together; null means that button is not added.
         */
        private ButtonInfo mPositiveButton = null;
        private ButtonInfo mNeutralButton = null;
        private ButtonInfo mNegativeButton = null;

        private DialogInterface.OnKeyListener mOnKeyListener = null;
        private DialogInterface.OnCancelListener mOnCancelListener = null;

        /**
         * Cancelable unless setCancelable(false) is called; create applies this value every time.
         */
        private boolean mCancelable = true;

        /**
         * Instantiates a new builder.
         */
        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Each call builds a fresh AlertDialog.Builder from the collected values, so the builder
         * can be reused, and later setter calls don't affect dialogs already created.
         */
        public Dialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            if (mTitle != null) {
                builder.setTitle(mTitle);
            }
            if (mMessage != null) {
                builder.setMessage(mMessage);
            }
            if (mView != null) {
                builder.setView(mView);
            }

            if (mPositiveButton != null) {
                builder.setPositiveButton(mPositiveButton.mText, mPositiveButton.mListener);
            }
            if (mNeutralButton != null) {
                builder.setNeutralButton(mNeutralButton.mText, mNeutralButton.mListener);
            }
            if (mNegativeButton != null) {
                builder.setNegativeButton(mNegativeButton.mText, mNegativeButton.mListener);
            }

            if (mOnKeyListener != null) {
                builder.setOnKeyListener(mOnKeyListener);
            }
            if (mOnCancelListener != null) {
                builder.setOnCancelListener(mOnCancelListener);
            }

            builder.setCancelable(mCancelable);

            return builder.create();
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * 0 clears the message, so setMessage(0) after setMessage("Saved") yields a dialog without
         * a message. Any other id is resolved now with the builder's context.
         */
        public Builder setMessage(int msgId) {
            mMessage = msgId == 0 ? null : mContext.getString(msgId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * 0 removes the negative button; any other id is resolved to its string and handled by the
         * CharSequence overload. The neutral and positive setters below follow the same rules.
         */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            if (textId == 0) {
                mNegativeButton = null;
                return this;
            }
            return setNegativeButton(mContext.getString(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Null text removes the button and drops its listener; a null listener with non-null
            // text keeps the button.
            if (text == null) {
                mNegativeButton = null;
                return this;
            }
            // Replaces any button set earlier, so the last call wins.
            mNegativeButton = new ButtonInfo(text, listener);
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            if (textId == 0) {
                mNeutralButton = null;
                return this;
            }
            return setNeutralButton(mContext.getString(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            if (text == null) {
                mNeutralButton = null;
                return this;
            }
            mNeutralButton = new ButtonInfo(text, listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            if (textId == 0) {
                mPositiveButton = null;
                return this;
            }
            return setPositiveButton(mContext.getString(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            if (text == null) {
                mPositiveButton = null;
                return this;
            }
            mPositiveButton = new ButtonInfo(text, listener);
            return this;
        }

        /**
         * Same rule as setMessage(int): 0 clears the title.
         */
        public Builder setTitle(int titleId) {
            mTitle = titleId == 0 ? null : mContext.getString(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setView(int layoutId) {
            if (layoutId == 0) {
                mView = null;
                return this;
            }
            // Inflated immediately with no parent, so the root element's layout params from the
            // XML are not applied here; each call makes a new view.
            mView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }
    }

    /**
     * Pairs a button's text with its click listener until create passes them to the
     * AlertDialog.Builder.
     */
    private static class ButtonInfo {
        private DialogInterface.OnClickListener mListener;
        private CharSequence mText;

        public ButtonInfo(CharSequence text, DialogInterface.OnClickListener listener) {
            mText = text;
            mListener = listener;
        }
    }
}
