package com.velnenor.eg.xea20.client.contextawaretoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client relays the engine's events to its listeners on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AwarenessClientTest {

    /** A listener registered after an update, while the engine still runs, gets onStart. */
    @Test
    public void listenerRegisteredAfterUpdateGetsStart() throws Exception {
        AwarenessClient client = new AwarenessClient(Looper.getMainLooper());
        client.connectEngine();
        final CountDownLatch secondUpdate = new CountDownLatch(1);
        client.post("First", stateStore -> { });
        client.post("Second", stateStore -> secondUpdate.countDown());
        assertTrue(secondUpdate.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        final AtomicInteger starts = new AtomicInteger();
        client.registerListener(new AwarenessClient.AwarenessClientListener() {
            @Override
            public void onStart() {
                starts.incrementAndGet();
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onStateUpdated(String eventCode, String stateName, Object state) {
            }

            @Override
            public void onPreUpdate(String eventCode) {
            }

            @Override
            public void onPostUpdate(String eventCode) {
            }
        }, new StateUpdateEventFilter());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, starts.get());
        client.disconnectEngine();
    }
}
