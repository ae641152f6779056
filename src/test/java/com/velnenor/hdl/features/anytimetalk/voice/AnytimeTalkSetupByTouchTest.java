package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import java.time.Duration;

import org.junit.Test;

/**
 * J36: the setup run by touch from the first page's Anytime Talk card to its end, with the
 * earphone connected: the user signs in with a Google account, creates a group, records her online
 * voice stamp and finishes.
 */
public class AnytimeTalkSetupByTouchTest extends AnytimeTalkAppTest {

    @Test
    public void setupRunsByTouchToItsEnd() throws Exception {
        new TutorialSettingsManager(mApp).setTutorialProgress(true);
        startEarphone();

        // The first page's Anytime Talk card opens the setup.
        Activity screen = launch(new Intent(mApp, Xea20FirstPageActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView cards = screen.findViewById(R.id.activity_main_list);
        View card = null;
        for (int i = 0; card == null && i < cards.getAdapter().getItemCount(); i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            card = find(cards, R.id.big_card_view);
        }
        screen = tap(screen, card);
        screen = tap(screen, screen.findViewById(R.id.start_button));
        screen = launch(signInByTouch(screen, "Aiko"));

        // A group of her own.
        screen = tap(screen, screen.findViewById(R.id.create_group));
        ImageView invitation = screen.findViewById(R.id.qr_code);
        assertTrue(EarphoneTestSupport.await(() -> invitation.getDrawable() != null, 30));
        screen = tap(screen, screen.findViewById(R.id.stepper_next_button));

        // Her online voice stamp, recorded while she holds the button.
        View record = screen.findViewById(R.id.recording_button);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(AvatarSound.customSoundFileExist(mApp, AvatarSound.Type.ONLINE));
        screen = tap(screen, screen.findViewById(R.id.stepper_next_button));

        screen = tap(screen, screen.findViewById(R.id.stepper_next_button));
        screen = tap(screen, screen.findViewById(R.id.finish_button));
        assertTrue(new AnytimeTalkSettings(mApp).isAnytimeTalkSetupCompleted());
        assertEquals(AvatarSound.SettingEx.custom().toString(),
                mController.getAvatarSoundSetting(AvatarSound.Type.ONLINE).toString());
    }
}
