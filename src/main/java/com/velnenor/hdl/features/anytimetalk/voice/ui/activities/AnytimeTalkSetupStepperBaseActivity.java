package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hostapp.xea20.activities.StepperStateController;

/**
 * Hosts the setup steps as fragments in fullscreen_content, with back and next buttons and a step
 * counter.
 */
public abstract class AnytimeTalkSetupStepperBaseActivity extends AnytimeTalkSetupBaseActivity
        implements StepperStateController, TutorialControlProvider {
    private Button mBackButton;
    private Button mNextButton;
    private TextView mStepperView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepper);
        // On re-creation, all restored step fragments are popped, so the flow does not resume with
        // stale fragments stacked up.
        if (savedInstanceState != null) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        mBackButton = (Button) findViewById(R.id.stepper_back_button);
        mNextButton = (Button) findViewById(R.id.stepper_next_button);
        mStepperView = (TextView) findViewById(R.id.stepper_page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupStepperButtonLayout();
    }

    /**
     * Set stepper_back_button visibility and enable/disable the button (just enable/disable, not
     * change the look). The button visibility is happened at the UI thread.
     * @param visibility true is set VISIBLE, false is set INVISIBLE.
     * @param enable true is set enabled, false is set disabled.
     */
    @Override
    public void setBackButtonState(final boolean visibility, final boolean enable) {
        setButtonState(mBackButton, visibility, enable);
    }

    /**
     * Set stepper_next_button visibility and enable/disable the button (just enable/disable, not
     * change the look). The button visibility is happened at the UI thread.
     * @param visibility true is set VISIBLE, false is set INVISIBLE.
     * @param enable true is set enabled, false is set disabled.
     */
    @Override
    public void setNextButtonState(final boolean visibility, final boolean enable) {
        // Only a visible but disabled next button is dimmed. The view is still disabled in every
        // case where enable is false.
        if (visibility && !enable) {
            mNextButton.setAlpha(
                    getAlphaValue(
                            R.dimen.button_disabled_alpha));
        } else {
            mNextButton.setAlpha(
                    getAlphaValue(
                            R.dimen.button_enabled_alpha));
        }
        setButtonState(mNextButton, visibility, enable);
    }

    /**
     * Sets stepper_page visibility depending on visible parameter. Runs on the UI thread.
     * @param visible true is set VISIBLE, false is set INVISIBLE.
     */
    @Override
    public void setStepIndicatorState(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStepperView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Sets stepper_page text.
     * @param position step indicator value.
     */
    @Override
    public void setStepIndicatorPosition(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The step counter total is fixed at 3, so the text reads as "position of 3".
                String progress =
                        getAppString(R.string.string_step_count, position, 3);
                mStepperView.setText(progress);
            }
        });
    }

    /**
     * Perform a click for next button (Perform onClick on UI thread).
     */
    @Override
    public void performNextButtonClick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null view is passed, so subclasses overriding onNextButtonClick must not rely
                // on the view argument.
                onNextButtonClick(null);
            }
        });
    }

    private void setButtonState(final View view, final boolean visibility,
            final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(enable);
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift.
                view.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * The icon tint is taken from isEnabled at the time this runs, which is onResume. Later
     * setButtonState calls do not re-tint the icon.
     */
    protected void setupStepperButtonLayout() {
        mBackButton.setText(getAppString(R.string.strings_back_txt));
        mNextButton.setText(getAppString(R.string.strings_next_txt));
        int padding =
                getResources().getDimensionPixelSize(R.dimen.anytime_talk_setup_stepper_icon_size);
        int colorNormal = ContextCompat.getColor(this, android.R.color.white);
        int colorDisable =
                ContextCompat.getColor(this, R.color.anytime_talk_setup_button_text_disabled_color);

        String backDrawableId = getString(R.string.stepper_button_drawable_start);
        Drawable backDrawable = mAnytimeTalkVoiceController.getDrawable(backDrawableId);
        // Compound drawables need explicit bounds. Without them the icon would not be drawn at the
        // intended size.
        backDrawable.setBounds(0, 0, padding, padding);
        backDrawable.setTint(mBackButton.isEnabled() ? colorNormal : colorDisable);
        mBackButton.setCompoundDrawables(backDrawable, null, null, null);

        String nextDrawableId = getString(R.string.stepper_button_drawable_end);
        Drawable nextDrawable = mAnytimeTalkVoiceController.getDrawable(nextDrawableId);
        nextDrawable.setBounds(0, 0, padding, padding);
        nextDrawable.setTint(mNextButton.isEnabled() ? colorNormal : colorDisable);
        mNextButton.setCompoundDrawables(null, null, nextDrawable, null);
    }

    private float getAlphaValue(int id) {
        TypedValue alpha = new TypedValue();
        // The resource is read as a float with references resolved. It must be declared as a
        // float-typed value, or getFloat will not return the intended alpha.
        getResources().getValue(id, alpha, true);
        return alpha.getFloat();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fullscreen_content);
        if (fragment != null) {
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            // Back first pops the current step fragment's child back stack, and only leaves the
            // activity when that stack is empty.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    /***
     * Calls by back button.
     * @param view current view
     */
    public void onBackButtonClick(View view) {
        // Related implement by sub classes.
    }

    /***
     * Calls by next button.
     * @param view current view
     */
    public void onNextButtonClick(View view) {
        // Related implement by sub classes.
    }

    /***
     * Calls by done button.
     * @param view current view
     */
    public void onDoneButtonClick(View view) {
        // Related implement by sub classes.
    }

    /**
     * clear fullscreen_content ViewGroup and set activity xml view into fullscreen_content.
     * @param viewId layout view id
     */
    protected void setFullscreenContentView(int viewId) {
        ViewGroup fullscreenContentContainer =
                (ViewGroup) findViewById(R.id.fullscreen_content);
        fullscreenContentContainer.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(viewId, fullscreenContentContainer);
        // New inflated content does not receive window insets on its own, so they are requested
        // again.
        fullscreenContentContainer.requestApplyInsets();
    }

    /***
     * use fragmentTransaction to replace new fragment through target UI id and current fragment
     * @param addToBackStack if want add to back stack, pass true
     * @param backStackKey can pass any kind of string to track
     * @param uiResourceId container view id of the fragment
     * @param fragment need to replace or set new fragment
     */
    protected void replaceFragment(boolean addToBackStack, String backStackKey, int uiResourceId,
            Fragment fragment) {
        replaceFragment(addToBackStack, backStackKey, uiResourceId, fragment, null);
    }

    /***
     * use fragmentTransaction to replace new fragment through target UI id and current fragment
     * @param addToBackStack if want add to back stack, pass true
     * @param backStackKey can pass any kind of string to track
     * @param uiResourceId container view id of the fragment
     * @param fragment need to replace or set new fragment
     * @param tag fragment tag, or null for none
     */
    protected void replaceFragment(boolean addToBackStack, String backStackKey, int uiResourceId,
            Fragment fragment,
            String tag) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                        android.R.animator.fade_in, android.R.animator.fade_out);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(backStackKey);
        }
        if (tag == null) {
            fragmentTransaction.replace(uiResourceId, fragment);
        } else {
            fragmentTransaction.replace(uiResourceId, fragment, tag);
        }
        // Allows committing after state is saved, because steps may be started after
        // onSaveInstanceState. A transaction lost this way is not restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected Button getBackButton() {
        return mBackButton;
    }

    protected Button getNextButton() {
        return mNextButton;
    }

    /**
     * Each step is pushed onto the back stack, so Back returns to the previous step.
     */
    @Override public void startStep(Fragment fragment, String backstackKey) {
        replaceFragment(true, backstackKey, R.id.fullscreen_content, fragment);
    }
}
