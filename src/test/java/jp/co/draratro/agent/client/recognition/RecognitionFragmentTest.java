package jp.co.draratro.agent.client.recognition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.velnenor.hostapp.xea20.AgentAppTestBase;
import com.velnenor.hostapp.xea20.AgentTestConfig;

import java.time.Duration;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.kizi.activities.SAgentOoBEActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The setup wizard's recognition step is removed right after the presentation starts, while its
 * activity keeps running: its delayed swap to the done view does not run on the removed step.
 */
public class RecognitionFragmentTest extends AgentAppTestBase {

    @Test
    public void removedStepDoesNotShowTheDoneView() {
        AgentTestConfig.hostAndroidKeyStore();
        AgentTestConfig.hostMediaInfo();
        AgentTestConfig.install(AgentTestConfig.base());

        SAgentOoBEActivity wizard = Robolectric.setupActivity(SAgentOoBEActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment step = wizard.getFragmentManager().findFragmentById(R.id.sagent_fragment_container);
        ((RecognitionFragment) step).onEvent(new DialogEvent(DialogEvent.DialogEventType.PRESENTATION_STARTED));
        shadowOf(Looper.getMainLooper()).idle();

        wizard.getFragmentManager().beginTransaction().remove(step).commitNow();
        // The swap, were it still to run, would throw here on the removed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
