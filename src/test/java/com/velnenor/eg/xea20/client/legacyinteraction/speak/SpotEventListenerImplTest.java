package com.velnenor.eg.xea20.client.legacyinteraction.speak;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A speak task whose wait timed out does not block the next one: the agent's end of the next
 * presentation releases the next task's wait.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotEventListenerImplTest {

    @Test
    public void nextSpeakAfterATimedOutOneIsReleased() throws InterruptedException {
        SpotEventListenerImpl listener = new SpotEventListenerImpl();
        // The first task's latch is never released: its wait timed out.
        listener.setLatch(new InteractionFinishedLatch());

        InteractionFinishedLatch next = new InteractionFinishedLatch();
        listener.setLatch(next);
        Bundle active = new Bundle();
        active.putInt("command_type", 2);
        active.putInt("is_active", 1);
        listener.onSAgentEvent(active);
        Bundle ended = new Bundle();
        ended.putInt("command_type", 2);
        ended.putInt("is_active", 0);
        listener.onSAgentEvent(ended);

        assertTrue(next.await());
    }
}
