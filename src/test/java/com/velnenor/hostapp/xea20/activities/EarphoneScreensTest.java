package com.velnenor.hostapp.xea20.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.device.TouchAction;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.AgentBindingHost;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionState;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.settings.ui.shortcut.ShortcutCommandListElement;
import com.velnenor.hostapp.xea20.useraction.UserActionController;
import com.velnenor.stub.earphone.EarphoneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The earphone's screens on the app's own Application, with the earphone stand-in connected: J7
 * About shows its firmware versions, J10 the sound quality mode is chosen and sent, J9 the
 * wearing tutorial checks a tap, J11 the key assignment shows and stores a key's command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class)
public class EarphoneScreensTest {

    private static final int WAIT_SECONDS = 30;
    @ClassRule
    public static final AgentBindingHost HOST = new AgentBindingHost();

    private EarphoneStandIn mEarphone;
    private ServiceController<Xea20AccessoryService> mService;

    @Before
    public void setUp() throws Exception {
        AgentBindingHost.passAgentBinding();
        new TutorialSettingsManager(RuntimeEnvironment.getApplication()).setTutorialProgress(true);
        mEarphone = EarphoneTestSupport.bondEarphone();
        mEarphone.setFirmwareVersions("0.9.0", "0.9.1");
        mService = EarphoneTestSupport.startAccessoryService();
        // Connected, with the bridges enabled: the worn state, both earpieces in, is read from
        // the earphone.
        Application app = RuntimeEnvironment.getApplication();
        ConnectionController connection = Feature.get(ConnectionController.FEATURE_NAME, app);
        UserActionController userActions = Feature.get(UserActionController.FEATURE_NAME, app);
        assertTrue(await(() -> connection.getConnectionState() == ConnectionState.CONNECTED
                && userActions.isRightWearing() && userActions.isLeftWearing()));
    }

    @After
    public void tearDown() throws Exception {
        mEarphone.stop();
        EarphoneTestSupport.awaitLinkClosed();
        mService.destroy();
        AgentBindingHost.startsAsNewProcess();
    }

    private static boolean await(Callable<Boolean> condition) throws Exception {
        return EarphoneTestSupport.await(condition, WAIT_SECONDS);
    }

    /** The texts the screen shows now. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void next(WearingTutorialActivity tutorial) {
        tutorial.onNextButtonClick(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsTheEarphoneFirmwareVersions() throws Exception {
        Activity about = Robolectric.setupActivity(AboutActivity.class);
        View screen = about.getWindow().getDecorView();
        // The right earpiece is the master.
        String versions = about.getString(R.string.host_strings_about_firmware_version,
                "0.9.0", "0.9.1");

        assertTrue(await(() -> texts(screen).contains(versions)));
        assertTrue(texts(screen).contains(
                about.getString(R.string.host_strings_option_about_firmware_version_txt)));
    }

    @Test
    public void soundSettingsShowTheModesAndSendTheChosenOne() throws Exception {
        // The stored mode, Sbc (number 1 on the earphone) by default, is sent once it connects.
        assertTrue(await(() -> "1".equals(mEarphone.getSetting("ADIS"))));
        Activity settings = Robolectric.setupActivity(Xea20SettingsListActivity.class);
        PreferenceFragment fragment = (PreferenceFragment)
                settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // Fit volume is off unless set, as the earphone was told.
        assertFalse(((SwitchPreference) fragment.findPreference(
                settings.getString(R.string.preference_key_fit_volume_environment))).isChecked());
        // The keys category, its two rows and the sound category come first.
        shadowOf(list).performItemClick(4);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // AudioCodec.Aac is number 0 on the earphone.
        assertTrue(await(() -> "0".equals(mEarphone.getSetting("ADIS"))));
        assertEquals("AAC", fragment.findPreference(
                settings.getString(R.string.preference_key_codec_type)).getSummary());
    }

    @Test
    public void wearingTutorialChecksATapOnTheLeftKey() throws Exception {
        WearingTutorialActivity tutorial = Robolectric.setupActivity(WearingTutorialActivity.class);
        // Right ear, left ear, then both worn, shown as a success; the user taps Next on each.
        next(tutorial);
        next(tutorial);
        assertTrue(await(() -> tutorial.findViewById(R.id.successful_image).isShown()));
        next(tutorial);
        ImageView figure = (ImageView) tutorial.findViewById(R.id.voice_command_operation_img);
        assertTrue(((AnimationDrawable) figure.getDrawable()).isRunning());

        mEarphone.sendUserAction(TouchAction.LeftSingleTap.getNumber());

        assertTrue(await(() -> tutorial.findViewById(R.id.good_left_img).isShown()));
    }

    @Test
    public void keyAssignmentShowsTheCommandsAndStoresANewOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<KeyAssignmentActivity> keys =
                Robolectric.buildActivity(KeyAssignmentActivity.class).setup();
        TextView singleTap = (TextView) keys.get().findViewById(R.id.single_tap_assign);
        // A fresh right single tap has no command.
        assertEquals(app.getString(R.string.host_strings_key_not_assigned_txt), singleTap.getText());

        keys.get().findViewById(R.id.single_tap_setting).performClick();
        KeyBehaviorActivity behavior = Robolectric.buildActivity(KeyBehaviorActivity.class,
                shadowOf(keys.get()).getNextStartedActivity()).setup().get();
        ListView shortcuts = (ListView) behavior.findViewById(R.id.list_elem_shortcut);
        int currentTime = 0;
        while (shortcuts.getAdapter().getItem(currentTime) != ShortcutCommandListElement.CURRENT_TIME) {
            currentTime++;
        }
        shadowOf(shortcuts).performItemClick(currentTime);
        keys.pause().resume();

        assertEquals(BaseTapSettings.COMMAND_CURRENT_TIME,
                new RightSingleTapSettings(app).getActiveCommand().getCommandId());
        assertEquals(app.getString(R.string.host_strings_current_time_txt), singleTap.getText());
    }
}
