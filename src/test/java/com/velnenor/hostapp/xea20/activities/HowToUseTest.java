package com.velnenor.hostapp.xea20.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;
import com.velnenor.hostapp.xea20.view.SlideshowTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * J9: the how-to guide list opens the wearing guide, which shows the left and right earpiece, starts
 * a page's words when its movie shows, and its camera check shows the preview beside the reversed
 * figure at full brightness, giving the screen its own brightness back when it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class HowToUseTest {

    @Test
    public void guideListOpensTheWearingGuide() throws Exception {
        HowToUseActivity guides = Robolectric.setupActivity(HowToUseActivity.class);
        ListView list = (ListView) guides.findViewById(android.R.id.list);

        // Item 0 is the earphone heading, item 1 its first guide.
        shadowOf(list).performItemClick(1);

        Intent wearing = shadowOf(guides).getNextStartedActivity();
        assertEquals(HowToWearDeviceActivity.class.getName(), wearing.getComponent().getClassName());
        HowToWearDeviceActivity guide =
                Robolectric.buildActivity(HowToWearDeviceActivity.class, wearing).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.container);
        assertEquals(2, pages.getAdapter().getCount());

        // The left page the pager shows, under the tag FragmentPagerAdapter gives it.
        View page = guide.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":0").getView();
        // The phone's player reports the movie's first frame: the cover lifts, the words start.
        MediaPlayer.OnInfoListener player = ReflectionHelpers.getField(
                (VideoView) page.findViewById(R.id.wearing_guide_mov), "mOnInfoListener");
        player.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(View.GONE, page.findViewById(R.id.wearing_guide_mov_cover).getVisibility());
        SlideshowTextView words =
                (SlideshowTextView) page.findViewById(R.id.how_to_wear_device_body);
        assertEquals(guide.getResources().getStringArray(R.array.wearing_desc_left_list)[0],
                ((TextView) words.getCurrentView()).getText().toString());

        EarphoneTestSupport.grantDeclaredPermissions();
        guide.findViewById(R.id.check_with_camera_button).performClick();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.camera_view).getVisibility());
        assertEquals(View.GONE, words.getVisibility());
        assertEquals(View.VISIBLE,
                page.findViewById(R.id.how_to_wear_device_reverse_image).getVisibility());
        assertEquals(guide.getString(R.string.host_strings_wear_check_with_cam_txt),
                guide.getSupportActionBar().getTitle());
    }

    @Test
    public void wearingGuideHoldsOneFragmentForEachPage() {
        HowToWearDeviceActivity guide =
                Robolectric.buildActivity(HowToWearDeviceActivity.class).setup().get();

        int pages = 0;
        for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HowToWearDeviceActivity.LeftRightFragment) {
                pages++;
            }
        }
        assertEquals(2, pages);
    }

    @Test
    public void leavingTheCameraCheckRestoresTheScreenBrightness() throws Exception {
        ActivityController<HowToWearDeviceActivity> controller =
                Robolectric.buildActivity(HowToWearDeviceActivity.class).setup();
        HowToWearDeviceActivity guide = controller.get();
        WindowManager.LayoutParams attributes = guide.getWindow().getAttributes();
        attributes.screenBrightness = 0.3f;
        guide.getWindow().setAttributes(attributes);
        EarphoneTestSupport.grantDeclaredPermissions();

        guide.findViewById(R.id.check_with_camera_button).performClick();
        assertEquals(1.0f, guide.getWindow().getAttributes().screenBrightness, 0f);
        // Back from another screen, the preview is applied again.
        controller.pause().resume();
        guide.onBackPressed();

        assertEquals(0.3f, guide.getWindow().getAttributes().screenBrightness, 0f);
    }
}
