package jp.co.draratro.agent.service.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.draratro.agent.client.ScoController;
import jp.co.draratro.agent.client.audio.bt.AudioDevice;
import jp.co.draratro.agent.client.model.history.item.DialogItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/**
 * Client events of a partner app reach the agent controller as battery, accessory, confirmation
 * and sentence calls; a caller that is no partner app is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SAgentServiceStubTest {

    private final List<Object> mCalls = new ArrayList<>();
    private Application mApp;
    private SAgentServiceStub mStub;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mStub = new SAgentServiceStub(mApp, new RecordingController());
    }

    @After
    public void tearDown() {
        mStub.close();
    }

    private void callAs(final String packageName, final int uid) {
        shadowOf(mApp.getPackageManager()).setPackagesForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
    }

    private static Bundle event(final int type) {
        final Bundle args = new Bundle();
        args.putInt("event_type", type);
        return args;
    }

    @Test
    public void clientEventsReachTheController() throws Exception {
        callAs("com.velnenor.hostapp.xea20", 10101);

        final Bundle battery = event(1);
        battery.putInt("battery_level", 80);
        battery.putInt("charger_connection", 1);
        mStub.onClientEvent(battery);
        final BatteryStatus status = (BatteryStatus) mCalls.get(0);
        assertEquals(80, status.getLevel());
        assertEquals(BatteryStatus.Charging.CHARGING, status.getCharging());

        final Bundle accessory = event(2);
        accessory.putInt("accessory_status", 1);
        mStub.onClientEvent(accessory);
        assertEquals("listening true", mCalls.get(1));

        final Bundle reaction = event(6);
        reaction.putInt("reaction", 2);
        mStub.onClientEvent(reaction);
        assertEquals(ConfirmResponseCommand.Negative, mCalls.get(2));

        final Bundle sentence = event(7);
        sentence.putString("free_word", "what time is it");
        mStub.onClientEvent(sentence);
        assertEquals("sentence what time is it", mCalls.get(3));
        assertEquals(4, mCalls.size());
    }

    @Test
    public void otherCallerIsRefused() {
        callAs("com.example.other", 10202);
        assertThrows(SecurityException.class, () -> mStub.onClientEvent(event(7)));
        assertEquals(0, mCalls.size());
    }

    /**
     * Stands for the agent session's controller and records the calls the stub makes.
     */
    private final class RecordingController implements AgentSession.Controller {
        @Override
        public void addExternalDialogItem(final DialogItem dialogItem, final boolean b) {
            mCalls.add(dialogItem);
        }

        @Override
        public void startEvent(final Event event) {
            mCalls.add(event);
        }

        @Override
        public void putSentence(final String s) {
            mCalls.add("sentence " + s);
        }

        @Override
        public void sendConfirmResponse(final ConfirmResponseCommand command) {
            mCalls.add(command);
        }

        @Override
        public void continueInteraction(final UUID uuid) {
            mCalls.add(uuid);
        }

        @Override
        public void setListening(final boolean b) {
            mCalls.add("listening " + b);
        }

        @Override
        public void reset() {
            mCalls.add("reset");
        }

        @Override
        public void setDialogFlags(final boolean b, final boolean b2) {
            mCalls.add("dialog flags");
        }

        @Override
        public void setAudioFlags(final boolean b, final boolean b2) {
            mCalls.add("audio flags");
        }

        @Override
        public void updateBattery(final BatteryStatus batteryStatus) {
            mCalls.add(batteryStatus);
        }

        @Override
        public void disconnect() {
            mCalls.add("disconnect");
        }

        @Override
        public void setListener(final ControllerListener controllerListener) {
        }

        @Override
        public void connectBluetooth(final AudioDevice audioDevice, final ScoController scoController) {
            mCalls.add(audioDevice);
        }

        @Override
        public void close() {
        }
    }
}
