package com.velnenor.hostapp.xea20;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnenor.agent.asset.common.pinning.FileRegistry;
import com.velnenor.agent.asset.common.registry.core.AssetSignatureHub;
import com.velnenor.agent.asset.common.registry.core.signature.SignatureRegistry;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Class rule for tests on the app's own Application: Xea20Application binds its agent service in
 * onCreate, and the host creates that service as Android does (Robolectric's real bound
 * services). Its start stops at "key load error" without the agent's SAGENT config (see
 * AppStartTest); the earphone's jobs run on past it.
 */
public final class AgentBindingHost extends ExternalResource {

    private static final String REAL_SERVICES = "robolectric.bindRealServices";

    /**
     * The tests of a class start the app in a new process: the process-wide objects that an
     * earlier test's Application left in the same sandbox are dropped (LeakCanary's watcher, the
     * agent service binding, the asset registries).
     */
    @Override
    protected void before() throws ReflectiveOperationException {
        System.setProperty(REAL_SERVICES, "true");
        startsAsNewProcess();
    }

    /**
     * Drops what the app keeps once a process, so that the next test's Application starts as in a
     * new one; a class with more than one test calls it after each.
     */
    public static void startsAsNewProcess() throws ReflectiveOperationException {
        clearStatic("com.squareup.leakcanary.internal.LeakCanaryInternals", "installedRefWatcher");
        clearStatic("com.velnenor.eg.xea20.client.SpotLegacyHelper", "sSpotLegacyHelper");
        // The asset registries that Application.onCreate fills, once a process.
        Object hub = Enum.valueOf(AssetSignatureHub.class, "INSTANCE");
        setField(hub, "fileRegistry", new FileRegistry());
        setField(hub, "signatureRegistry", new SignatureRegistry());
    }

    /** Clears a static field of the sandbox's copy of a class. */
    private static void clearStatic(String className, String field)
            throws ReflectiveOperationException {
        Field f = Class.forName(className, true, Thread.currentThread().getContextClassLoader())
                .getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void setField(Object target, String field, Object value)
            throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Override
    protected void after() {
        System.clearProperty(REAL_SERVICES);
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
