package com.velnenor.hostapp.xea20;

import com.velnenor.hostapp.xea20.application.Xea20Application;

import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Base of the agent's tests on the app's own Application: the host creates the app's bound
 * services, as Android does, so the app's own ISAgentService binding completes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class)
public abstract class AgentAppTestBase {

    @ClassRule
    public static final AgentBindingHost HOST = new AgentBindingHost();
}
