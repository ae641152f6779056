package jp.co.draratro.agent.client.activities;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.draratro.agent.client.AppResource;

/**
 * J46: the layout of the agent's debug data viewer shows on screen, its tab strip inside the
 * pager that it titles. The pages themselves read the agent's component config.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugInternalDataActivityTest {

    @Test
    public void debugDataLayoutShowsItsTabStripInThePager() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        activity.setContentView(AppResource.Layout.sagent_debug_info_main);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity.findViewById(AppResource.Id.pager),
                activity.findViewById(AppResource.Id.strip).getParent());
    }
}
