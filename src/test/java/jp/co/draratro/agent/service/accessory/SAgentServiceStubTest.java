package jp.co.draratro.agent.service.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.draratro.csx.sagent.recipe.clock.api.a2.ClockSummaryInfo;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsSummaryInfoKeys;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConfigKeys;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import com.velnenor.agent.asset.extension.spotlegacy.SpotLegacyModule;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.eg.xea20.module.ModuleHarness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.draratro.agent.client.ScoController;
import jp.co.draratro.agent.client.audio.bt.AudioDevice;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoDialogParam;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoKeys;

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
 * and sentence calls, and the engine's greeting request as the summary event; a caller that is
 * no partner app is refused.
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
    public void engineGreetingRequestStartsTheSummaryWithTheChosenItems() throws Exception {
        callAs("com.velnenor.hostapp.xea20", 10101);
        final ModuleHarness engine = new ModuleHarness().with(EventRelay.class, new EventRelay() {
            @Override
            public void registerListener(final ClientListener listener) {
            }

            @Override
            public void unregisterListener(final ClientListener listener) {
            }

            @Override
            public void onClientEvent(final Bundle event) {
                mStub.onClientEvent(event);
            }

            @Override
            public Bundle getSAgentEvent(final int type) {
                return mStub.getSAgentEvent(type);
            }
        });
        final SpotLegacyModule module = new SpotLegacyModule();
        module.initialize(engine);
        final Map<String, Object> greeting = new HashMap<>();
        greeting.put("TIME", "TRUE");
        greeting.put("WEATHER", "TRUE");
        greeting.put("GREETING_NEWS", "FALSE");
        greeting.put("EXTRA_GREETING_MESSAGE_LAST_READ_TIME_MILLIS", "1000");

        engine.execute(module, "RequestGreeting", greeting);

        final Event summary = (Event) mCalls.get(0);
        assertEquals(SummaryInfoKeys.summaryInfoMain, summary.getEventType());
        assertEquals("1000", summary.getEventOption(SummaryInfoDialogParam.SUMMARY_INFO_LAST_READ_TIME_MILLIS));
        assertEquals("SUMMARY_INFO_ON", summary.getEventOption(ClockSummaryInfo.clockDateTimeSummary));
        assertEquals("SUMMARY_INFO_ON", summary.getEventOption(WeatherConfigKeys.weatherCheckTypeKey));
        assertNull(summary.getEventOption(NewsSummaryInfoKeys.newsTypeKey));
        module.terminate(engine);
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
