/*
 * Switches the engine between named modes. Each request is posted to the mode thread, where an
 * INITIALIZED trigger from the Triggers component is passed to the FilterProvider's filter. A
 * request for the mode that is already current is dropped. currentMode is shared with toString,
 * which any thread may call, so it is read and written under mLock. The Triggers component must be
 * set through setComponent before the first posted switch runs.
 */
package com.velnenor.agent.egfw.engine.impl.mode;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.g.FilterProvider;
import com.velnenor.agent.egfw.engine.g.TriggerFilter;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.TriggerImpl;
import com.velnenor.agent.egfw.engine.f.EventListener;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.logger.analysis.AnalysisLogger;
import com.velnenor.agent.egfw.logger.analysis.sink.ModeLog;
import com.velnenor.agent.egfw.util.Preconditions;

class ModeSwitcher implements EventListener {
    
    private static final String TAG = "a";

    private final Object mLock = new Object();

    /**
     * Set from the thread that binds the loader and read on the mode thread.
     */
    private ComponentImpl component;
    private String currentMode = "";
    private FilterProvider stateManager;
    private ModeThreadGuard threadGuard;
    
    ModeSwitcher(FilterProvider stateAccessor, ModeThreadGuard threadGuard) {
        this.stateManager = stateAccessor;
        this.threadGuard = threadGuard;
    }
    
    /**
     * Every private step below checks that it runs on the mode thread and throws
     * IllegalStateException otherwise.
     */
    private void ensureModeThread() {
        threadGuard.checkModeThread();
    }
    
    private Trigger createInitialTrigger(ComponentImpl triggers, Event event) {
        ensureModeThread();
        try {
            // A missing INITIALIZED type is logged and yields null, which makes switchMode leave
            // the current mode unchanged.
            TriggerImpl.Type type = triggers.findTriggerTypeByName("INITIALIZED");
            return new TriggerImpl(type, event);
        } catch (ResolveException e) {
            Log.warnCategory(TAG, e.toString());
            return null;
        }
    }

    private void logModeChange(String previousMode, String nextMode) {
        ensureModeThread();
        ModeLog modeLog = ModeLog.builder()
                .setCurrentMode(previousMode)
                .setNextMode(nextMode)
                .build();
        AnalysisLogger.log(modeLog);
    }
    
    private void switchMode(final String nextMode,final Event event) {
        ensureModeThread();
        synchronized (mLock) {
            // Example: dispatch("A") twice. The second switch finds currentMode equal to "A" and
            // returns without logging or building a trigger.
            if (currentMode.equals(nextMode)) {
                // already in "next" mode
                return;
            }
        }

        // log previous and new mode change
        logModeChange(currentMode, nextMode);
        
        // The change was logged above before the trigger is built, so it is logged even when no
        // trigger can be created and the mode stays the same.
        Trigger trigger = createInitialTrigger(this.component, event);

        if (trigger != null) {
            synchronized (mLock) {
                // The new mode is recorded before the filter sees the trigger.
                currentMode = nextMode;
            }
            
            TriggerFilter filter = stateManager.getFilter();
            // The filter is pointed at the new mode's name first, and only then given the trigger.
            filter.resolveName(nextMode);
            filter.accepts(trigger);
        }
    }
    
    void setComponent(ComponentImpl component) {
        this.component = component;
    }
    
    @Override
    public void dispatch(final String modeName, final Event event) {
        // An empty name is rejected on the calling thread before anything is posted; whether the
        // post succeeded is ignored.
        Preconditions.checkNotEmpty(modeName);
        // Mode switching is done on the mode thread
        threadGuard.post(new Runnable() {
            @Override
            public void run() {
                switchMode(modeName,event);
            }
        });
    }

    /**
     * Requests a switch to the specified mode without a triggering event.
     * 
     * @param modeName
     *            The full name of new mode to switch to.
     */
    public void setInitialMode(String modeName) {
        // The null event is passed on to the INITIALIZED trigger.
        dispatch(modeName, null);
    }
    
    @Override
    public String toString() {
        // Locked because toString may be called from threads other than the mode thread that
        // writes currentMode.
        synchronized (mLock) {
            return currentMode;
        }
    }
}
