package com.velnenor.hostapp.xea20;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Test support for tests on the app's own Application: Xea20Application binds its agent service
 * in onCreate; the host creates that service as Android does (Robolectric's real bound services),
 * and its start stops at "key load error" without the agent's SAGENT config (see AppStartTest).
 * The earphone's jobs run on past it.
 */
public final class AgentBindingHost {

    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    private AgentBindingHost() {
    }

    /** Lets the host create bound services; call before the Application is created. */
    public static void createBoundServices(boolean enabled) {
        if (enabled) {
            System.setProperty(REAL_SERVICES, "true");
        } else {
            System.clearProperty(REAL_SERVICES);
        }
    }

    /** Runs the app's agent binding, which stops without the SAGENT config. */
    public static void passAgentBinding() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Error e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("SAGENT_A", cause.getMessage());
        }
    }
}
