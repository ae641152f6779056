package com.velnenor.hostapp.xea20.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.GetNotificationFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.InputBirthdayFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.InputLocationFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.InputNicknameFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.SetupCompletedFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.SetupDailyAssistSettingsFragment;
import com.velnenor.hostapp.xea20.util.UserInfoPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The assistant setup walks from daily assist through location, a birthday picked in its dialog,
 * notification access and nickname to the completion page, and keeps the nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private TutorialActivity mActivity;

    private Fragment step() {
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getFragmentManager().findFragmentById(R.id.fullscreen_content);
    }

    @Test
    public void setupStepsLeadToCompletionWithTheNickname() {
        mActivity = Robolectric.setupActivity(TutorialActivity.class);
        assertTrue(step() instanceof SetupDailyAssistSettingsFragment);

        mActivity.onNextButtonClick(null);
        Intent dailyAssist = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(SetupDailyAssistSettingsActivity.class.getName(),
                dailyAssist.getComponent().getClassName());
        shadowOf(mActivity).receiveResult(dailyAssist, Activity.RESULT_OK, null);
        assertTrue(step() instanceof InputLocationFragment);

        mActivity.onNextButtonClick(null);
        assertTrue(step() instanceof InputBirthdayFragment);
        mActivity.findViewById(R.id.input_birthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.findViewById(R.id.tutorial_next_button).isEnabled());
        mActivity.onNextButtonClick(null);
        assertTrue(step() instanceof GetNotificationFragment);
        mActivity.onNextButtonClick(null);
        assertTrue(step() instanceof InputNicknameFragment);

        ((EditText) mActivity.findViewById(R.id.input_text)).setText("Taro");
        mActivity.onNextButtonClick(null);
        assertTrue(step() instanceof SetupCompletedFragment);
        assertEquals("Taro", UserInfoPreferenceUtil.getUserName(mActivity));
    }
}
