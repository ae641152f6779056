/*
 * Hosts a step-by-step wizard screen: a fragment area swapped once per step, quit, back, next,
 * skip and done buttons, and a step counter. Subclasses supply the click handlers and the step
 * count. Steps advance through startStep, which replaces the fragment in fullscreen_content and
 * pushes a named back-stack entry. The button, indicator and stepper-visibility setters each post
 * their view changes through runOnUiThread, so they can be called from other threads. onCreate
 * must run first, because the setters use the view fields it looks up.
 */
package com.velnenor.hostapp.xea20.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.hostapp.xea20.R;

import jp.co.draratro.agent.client.activities.WizardControls;

/**
 * An abstract base class for step-navigation activity
 * This class make it easy to navigate step.
 * Child class need to implement onClick callback for each navigation buttons.
 * they have to call startStep() to move next step. It executes FragmentTransaction internally.
 */
public abstract class StepperControlActivity extends AppCompatActivity
                                             implements StepperStateController, StepperVisibilityProvider, WizardControls {

    /**
     * View whose visibility setStepperVisibility, and through it setContentVisibility, changes;
     * step fragments go into fullscreen_content instead.
     */
    private RelativeLayout mStepperContent;
    private Button mQuitButton;
    private Button mBackButton;
    private Button mNextButton;
    private Button mSkipButton;
    private Button mDoneButton;
    private TextView mStepCountView;

    /**
     * performNextButtonClick and performDoneButtonClick call these handlers with null, so
     * implementations must not rely on v.
     */
    public abstract void onBackButtonClick(View v);
    /**
     * Unlike the other handlers, quit has an empty default, so subclasses only override it if they
     * use the quit button.
     */
    public void onQuitButtonClick(View v) {}
    public abstract void onNextButtonClick(View v);
    public abstract void onSkipButtonClick(View v);
    public abstract void onDoneButtonClick(View v);

    /**
     * Returns int (>= 0) to display step indicator.
     * derived class must override this method to get work step indicator.
     */
    protected int getStepSize() {
        // A value of 0 makes onCreate hide the step counter, and setStepIndicatorPosition uses
        // this value as the total it shows.
        return 0;
    }

    /**
     * Callback for backButton pressed.
     * Pops the child back stack of the current fragment first, if it has entries.
     */
    @Override
    public void onBackPressed() {
        // Only the fragment currently in fullscreen_content is checked, and its nested stack is
        // popped one entry per press before the activity's own back stack is handled by super.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fullscreen_content);
        if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById lookups below, or they would all return
        // null.
        setContentView(R.layout.activity_stepper_control);

        // Restored fragments are discarded; the back stack is cleared.
        if (savedInstanceState != null) {
            // Passing a null name together with POP_BACK_STACK_INCLUSIVE pops every entry, not
            // just the top one.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        mStepperContent = (RelativeLayout) findViewById(R.id.stepper_content);
        mQuitButton = (Button) findViewById(R.id.tutorial_quit_button);
        mBackButton = (Button) findViewById(R.id.tutorial_back_button);
        mNextButton = (Button) findViewById(R.id.tutorial_next_button);
        mSkipButton = (Button) findViewById(R.id.tutorial_skip_button);
        mDoneButton = (Button) findViewById(R.id.tutorial_done_button);
        mStepCountView = (TextView) findViewById(R.id.step_count);

        // getStepSize is a virtual call made during the base onCreate, before the subclass's own
        // onCreate body runs, so an override must not depend on fields that body sets.
        if (getStepSize() == 0) {
            mStepCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void performDoneButtonClick() {
        // Posting to the UI thread lets wizard code outside the activity drive navigation from any
        // thread; the handler receives null as its view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDoneButtonClick(null);
            }
        });
    }

    @Override
    public void performNextButtonClick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNextButtonClick(null);
            }
        });
    }

    /**
     * Method which is suggested to starting step
     * FragmentTransaction is done with animation
     */
    protected void replaceFragment(boolean addToBackStack, int resid, Fragment fragment) {
        // The shorter overloads all funnel into the five-argument form, passing null for the
        // back-stack name and/or the tag.
        replaceFragment(addToBackStack, null, resid, fragment);
    }

    protected void replaceFragment(boolean addToBackStack, int resid, Fragment fragment, String tag) {
        replaceFragment(addToBackStack, null, resid, fragment, tag);
    }

    protected void replaceFragment(boolean addToBackStack, String backStackName, int resid, Fragment fragment) {
        replaceFragment(addToBackStack, backStackName, resid, fragment, null);
    }

    protected void replaceFragment(boolean addToBackStack, String backStackName, int resid, Fragment fragment, String tag) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The same fade is used for enter/exit and for pop-enter/pop-exit, so going back animates
        // the same way as going forward.
        transaction.setCustomAnimations(android.R.animator.fade_in,
                                        android.R.animator.fade_out,
                                        android.R.animator.fade_in,
                                        android.R.animator.fade_out);

        // Without a back-stack entry the replaced step cannot be returned to with back; the
        // entry's name is what TutorialActivity's back-stack listener matches to choose its state.
        if (addToBackStack) {
            transaction.addToBackStack(backStackName);
        }

        // A null tag selects the two-argument replace, so no tag is registered for the fragment.
        if (tag == null) {
            transaction.replace(resid, fragment);
        } else {
            transaction.replace(resid, fragment, tag);
        }

        // commitAllowingStateLoss lets a step change go through even after the activity state has
        // been saved, at the cost that the change may be missing if the activity is later restored
        // from that state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setBackButtonState(final boolean show, final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBackButton.setEnabled(enable);
                // INVISIBLE rather than GONE keeps the button's space in the layout, so hiding it
                // does not shift the other views.
                mBackButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void setContentVisibility(int visibility) {
        // Delegates to setStepperVisibility, so both methods act on the same stepper view.
        setStepperVisibility(visibility);
    }

    @Override
    public void setDoneButtonState(final boolean show, final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDoneButton.setEnabled(enable);
                mDoneButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void setNextButtonState(final boolean show, final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNextButton.setEnabled(enable);
                mNextButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public void setQuitButtonState(final boolean show, final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mQuitButton.setEnabled(enable);
                mQuitButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void setSkipButtonState(final boolean show, final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSkipButton.setEnabled(enable);
                mSkipButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void setStepIndicatorPosition(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // position is zero-based, so it is shown as position + 1 of getStepSize(); for
                // example, position 2 with a step size of 5 passes 3 and 5 to the format string.
                String step = getString(R.string.host_string_step_count, position + 1, getStepSize());
                mStepCountView.setText(step);
            }
        });
    }

    @Override
    public void setStepIndicatorState(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding here uses INVISIBLE, while onCreate uses GONE when the step size is 0;
                // passing true makes the counter visible even in that case.
                mStepCountView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public void setStepperVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStepperContent.setVisibility(visibility);
            }
        });
    }

    @Override
    public void startStep(Fragment fragment, String nextStepName) {
        // Every step is pushed onto the back stack under nextStepName, so back returns to the
        // previous step and listeners can tell which step is on top.
        replaceFragment(true, nextStepName, R.id.fullscreen_content, fragment);
    }
}
