package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velnenor.hdl.features.anytimetalk.voice.utils.PersonalDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The personal data dialog opened from the privacy dialog outlives a rotation as itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataDialogTest {

    /** A screen that hosts the Anytime Talk dialogs. */
    public static class HostActivity extends Activity implements AnytimeTalkSimpleDialogBase.Callback {
        @Override
        public void onDialogOk(String tag) {
        }

        @Override
        public void onDialogCancel(String tag) {
        }
    }

    @Test
    public void rotationKeepsThePersonalDataDialog() {
        ActivityController<HostActivity> controller =
                Robolectric.buildActivity(HostActivity.class).setup();
        PersonalDataUtil.showAnytimeTalkPersonalDataListDialog(controller.get(), true);
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("personal_data_dialog"));
        assertNull(controller.get().getFragmentManager().findFragmentByTag("privacy_policy_dialog"));
    }
}
