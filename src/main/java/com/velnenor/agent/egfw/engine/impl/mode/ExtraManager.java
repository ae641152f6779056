/*
 * Runs a mode thread and the ModeSwitcher that performs mode changes on it, and exposes the
 * switcher as the engine's event listener. initialize creates the thread, guard, switcher and
 * initial-mode resolver. bindLoader then hands the Triggers component to the switcher and requests
 * the initial mode. terminate stops the thread and drops all references. Every method is
 * synchronized on the manager, so binding cannot interleave with startup or shutdown.
 */
package com.velnenor.agent.egfw.engine.impl.mode;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.ComponentLoader;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.Manager;
import com.velnenor.agent.egfw.engine.g.FilterProvider;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.f.EventListener;
import com.velnenor.agent.egfw.engine.f.ListenerBinder;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.engine.h.LooperThread;

/**
 * Mode manager that resolves initial mode and allows applications to 
 * dispatch events on the mode thread, typically setting a new mode.
 *
 */
public class ExtraManager implements Manager, ListenerBinder {
    private static final String TAG = "c";
    
    private ModeThreadGuard threadGuard;
    private LooperThread modeThread;
    private ModeSwitcher modeSwitcher;
    private InitialModeResolver initialModeResolver;

    @Override
    public synchronized EventListener getEventListener() {
        // Null before initialize and after terminate.
        return modeSwitcher;
    }

    @Override
    public synchronized void bindLoader(ComponentLoader componentLoader) {
        ComponentImpl triggers = null;
        try {
            // Without a Triggers component the failure is logged, nothing is bound and no initial
            // mode is requested.
            triggers = (ComponentImpl)componentLoader.findComponentByName("Triggers");
        } catch (ResolveException e) {
            Log.warnCategory(TAG, e.toString());
            return;
        }
        
        // Covers a call made before initialize or after terminate, when no switcher exists.
        if (this.modeSwitcher == null) {
            return;
        }
        
        this.modeSwitcher.setComponent(triggers);
        
        // Throws IllegalStateException, uncaught here, when the components yield no initial mode
        // or several.
        String initialModeName = this.initialModeResolver.resolveInitialMode();
        // Only posts the request; the switch itself runs later on the mode thread.
        this.modeSwitcher.setInitialMode(initialModeName);
    }

    @Override
    public synchronized void initialize(Engine engine) {
        modeThread = new LooperThread("ModeThread");
        modeThread.start();
        threadGuard = new ModeThreadGuard(modeThread.getLooper());
        FilterProvider accessor = engine.getManager(FilterProvider.class);
        modeSwitcher = new ModeSwitcher(accessor, threadGuard);
        initialModeResolver = new InitialModeResolver(engine);
    }

    @Override
    public synchronized void terminate(Engine engine) {
        // quit followed by join waits for the mode thread to end. References are cleared
        // afterwards even if the join was interrupted.
        modeThread.quit();
        try {
            modeThread.join();
        } catch (InterruptedException e) {
            // interruption is ignored
        }
        threadGuard = null;
        modeThread = null;
        modeSwitcher = null;
        initialModeResolver = null;
    }
}
