package com.velnenor.eg.xea20.module.telephony;

import static org.junit.Assert.assertEquals;

import com.velnenor.eg.xea20.client.service.telephony.TelephonyServiceImpl;
import com.velnenor.eg.xea20.module.ModuleHarness;
import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An incoming call reaches the engine as a call state event with the caller, and the engine's
 * caller-name readout reaches the service side as a readout request.
 */
@RunWith(RobolectricTestRunner.class)
public class TelephonyModuleTest {

    private final List<String> mReadouts = new CopyOnWriteArrayList<>();
    private TelephonyService.PfsCallStateListener mHandlerListener;

    private final TelephonyService.RequestHandler mHandler = new TelephonyService.RequestHandler() {
        @Override
        public TelephonyService.CallStateInfo getCallState() {
            return null;
        }

        @Override
        public TelephonyService.CallInfo getLastMissedCall() {
            return null;
        }

        @Override
        public void readoutCallerName(String keyName) {
            mReadouts.add(keyName);
        }

        @Override
        public void registerStateListener(TelephonyService.PfsCallStateListener listener) {
            mHandlerListener = listener;
        }

        @Override
        public void unregisterStateListener(TelephonyService.PfsCallStateListener listener) {
            mHandlerListener = null;
        }
    };

    @Test
    public void incomingCallIsAnnouncedAndCallerNameReadoutIsRequested() throws Exception {
        TelephonyService service = new TelephonyServiceImpl();
        service.setRequestHandler(mHandler);
        ModuleHarness engine = new ModuleHarness().with(TelephonyService.class, service);
        TelephonyModule module = new TelephonyModule();
        module.initialize(engine);

        TelephonyService.CallInfo caller = new TelephonyService.CallInfo();
        caller.mName = "Alice";
        caller.mTelephoneNumber = "0123456789";
        mHandlerListener.onCallStateChanged(new TelephonyService.CallStateInfo(
                TelephonyService.CallState.CALL_STATE_RINGING, caller));

        assertEquals("System.TelephonyModule.CallState.StateChange", engine.mEventNames.get(0));
        Map<String, Object> params = engine.mEventParams.get(0);
        assertEquals("Ringing", params.get("CallState"));
        assertEquals("Alice", params.get("CallerName"));

        engine.execute(module, "ReadoutCallerName",
                Collections.<String, Object>singletonMap("ReadOutText", "Alice"));
        assertEquals(Collections.singletonList("Alice"), mReadouts);

        module.terminate(engine);
    }
}
