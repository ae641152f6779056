/*
 * Runs a two-step setup wizard in one container: RecognitionFragment comes first, then
 * SetNotificationFragment. The back and next buttons move between the steps according to which
 * fragment is visible, and next on the second step closes the activity. Fragments control the
 * buttons through WizardControls. The done, next and skip states are kept separately, but all
 * three are shown on the single next button, which is visible or enabled if any one of them is.
 * The dialog controller comes from registering a stub ClientActivity with the application. On a
 * fresh launch a dialog is started together with the first step.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.activities.WizardControls;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.DialogController;
import jp.co.draratro.agent.client.recognition.RecognitionFragment;
import jp.co.draratro.agent.client.recognition.SetNotificationFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentOoBEActivity extends Activity implements WizardControls {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentOoBEActivity.class);

    /**
     * This is filled in by initClient, which onCreate calls before startDialog uses it.
     */
    private DialogController mDialogController;
    private TextView mNextButton;
    private TextView mBackButton;

    /**
     * The visible flags for done, next and skip are OR-ed in setNextButtonVisibility, as are the
     * enabled flags below.
     */
    private boolean mNextButtonVisible;
    private boolean mDoneButtonVisible;
    private boolean mSkipButtonVisible;

    private boolean mNextButtonEnabled;
    private boolean mDoneButtonEnabled;
    private boolean mSkipButtonEnabled;


    /**
     * The application context is cast to ClientApplication, which throws ClassCastException if the
     * app is some other type. A RegistrationStub instance is what gets registered, because this
     * activity extends plain Activity rather than ClientActivity.
     */
    private void initClient() {
        Context context = getApplicationContext();
        ClientApplication app = ClientApplication.class.cast(context);
        mDialogController = (DialogController) app.register(new RegistrationStub())
                .getController(ControllerRegistry.ControllerType.DIALOG);
    }

    private void setContentView() {
        setContentView(AppResource.Layout.sagent_oobe_activity);
    }

    private class RegistrationStub extends ClientActivity {
    }

    /**
     * The parameters are not used; the result comes from all six stored flags. For example, if
     * skip is (visible, enabled) and setNextButtonState(false, false) is called, the button stays
     * visible, enabled and white.
     */
    private void setNextButtonVisibility(boolean visible, boolean enabled) {
        boolean button_visible = mNextButtonVisible || mDoneButtonVisible || mSkipButtonVisible;
        boolean button_enabled = mNextButtonEnabled || mDoneButtonEnabled || mSkipButtonEnabled;
        mNextButton.setVisibility(button_visible ? TextView.VISIBLE : TextView.INVISIBLE);
        mNextButton.setEnabled(button_enabled);
        // White text marks the button as enabled and gray marks it as disabled.
        mNextButton.setTextColor(button_enabled ? 0xFFFFFFFF : Color.GRAY);
    }

    public void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(AppResource.Id.sagent_fragment_container, fragment);
        transaction.commit();
    }

    /**
     * This returns null when the container is empty or its fragment is not yet visible, such as
     * right after commit. In that case the instanceof checks in the click handlers fail, and the
     * click does nothing.
     */
    public Fragment getVisibleFragment(){
        Fragment currentFragment = getFragmentManager().findFragmentById(AppResource.Id.sagent_fragment_container);
        if (currentFragment != null && currentFragment.isVisible() == true) {
            return currentFragment;
        } else {
            return null;
        }
    }

    protected void onClickBackButton() {
        Fragment fragment = getVisibleFragment();
        if (fragment instanceof RecognitionFragment) {
            // do nothing because this is a first step
            return;
        } else if (fragment instanceof SetNotificationFragment) {
            // Going back from the second step builds a fresh RecognitionFragment rather than
            // reusing the earlier one.
            fragment = new RecognitionFragment();
            changeFragment(fragment);
        }
    }

    protected void onClickNextButton() {
        Fragment fragment = getVisibleFragment();

        // Next on the first step moves to the notification step. On the second step it finishes
        // the activity. With no visible fragment, it does nothing.
        if (fragment instanceof RecognitionFragment) {
            fragment = new SetNotificationFragment();
            changeFragment(fragment);
        } else if (fragment instanceof SetNotificationFragment) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView();
        initClient();

        // The first step and the dialog start only on a fresh launch. After recreation the
        // restored fragment is kept as it is, and no new dialog starts.
        if (null == savedInstanceState) {
            Fragment fragment = new RecognitionFragment();
            changeFragment(fragment);
            mDialogController.startDialog(true, false);
        }

        mBackButton = (TextView) findViewById(AppResource.Id.sagent_back_btn);
        mNextButton = (TextView) findViewById(AppResource.Id.sagent_next_btn);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBackButton();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNextButton();
            }
        });

        // These six assignments only restate the default false values. Until a fragment reports a
        // state, the combined button counts as hidden and disabled.
        mNextButtonVisible = false;
        mDoneButtonVisible = false;
        mSkipButtonVisible = false;

        mNextButtonEnabled = false;
        mDoneButtonEnabled = false;
        mSkipButtonEnabled = false;
    }


    @Override
    public void performDoneButtonClick() {
        // Done and next share one handler, so either one finishes the activity on the last step.
        onClickNextButton();
    }

    @Override
    public void performNextButtonClick() {
        onClickNextButton();
    }

    @Override
    public void setBackButtonState(boolean visible, boolean enabled) {
        mBackButton.setVisibility(visible ? TextView.VISIBLE : TextView.INVISIBLE);
        mBackButton.setEnabled(enabled);
    }

    @Override
    public void setDoneButtonState(boolean visible, boolean enabled) {
        mDoneButtonVisible = visible;
        mDoneButtonEnabled = enabled;
        setNextButtonVisibility(visible, enabled);
        if (visible) {
            // The label follows whichever setter most recently reported visible, so the call order
            // of done, next and skip decides the text.
            mNextButton.setText(AppResource.StringRes.sagent_btn_done);
        }
    }

    @Override
    public void setNextButtonState(boolean visible, boolean enabled) {
        mNextButtonVisible = visible;
        mNextButtonEnabled = enabled;
        setNextButtonVisibility(visible, enabled);
        // The next label is applied only on the recognition step. On the notification step the
        // button keeps its previous label unless done or skip sets one.
        if (visible && (getVisibleFragment() instanceof RecognitionFragment)) {
            mNextButton.setText(AppResource.StringRes.sagent_btn_next);
        }
    }

    @Override
    public void setSkipButtonState(boolean visible, boolean enabled) {
        mSkipButtonVisible = visible;
        mSkipButtonEnabled = enabled;
        setNextButtonVisibility(visible, enabled);
        if (visible) {
            mNextButton.setText(AppResource.StringRes.sagent_btn_skip);
        }
    }

    @Override
    public void setStepIndicatorState(boolean visible) {
        // There is no step indicator on this screen; the requested state is only logged.
        mLogger.debug("setStepIndicatorState({})", visible);
    }
}
