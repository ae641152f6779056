/*
 * Implements the debug service, where only the dummy weather condition holds state: the setter
 * stores a value and the getter returns it. Enabling, disabling, listener registration and command
 * sending have empty bodies, so calling them changes nothing.
 */
package com.velnenor.eg.xea20.client.service.debug;

import com.velnenor.eg.xea20.pfservice.debug.DebugCommand;
import com.velnenor.eg.xea20.pfservice.debug.DebugService;

import java.util.HashSet;
import java.util.Set;

public class DebugServiceImpl implements DebugService {

    private static final Class<?> TAG = DebugServiceImpl.class;

    private final Object mDebugLock = new Object();

    private final Set<DebugServiceListener> mDebugServiceListeners = new HashSet<>();

    /**
     * Starts as NotUse until setDummyWeatherCondition replaces it; the setter stores any value
     * passed, null included, with no check.
     */
    private DummyWeatherCondition mDummyWeatherCondition = DummyWeatherCondition.NotUse;

    @Override
    public void enableDebug() {

    }

    @Override
    public void disableDebug() {

    }

    @Override
    public void registerDebugServiceListener(DebugServiceListener listener) {

    }

    @Override
    public void unregisterDebugServiceListener(DebugServiceListener listener) {

    }

    @Override
    public void sendDebugCommand(DebugCommand command) {

    }

    @Override
    public DummyWeatherCondition getDummyWeatherCondition() {
        return mDummyWeatherCondition;
    }

    @Override
    public void setDummyWeatherCondition(DummyWeatherCondition condition) {
        mDummyWeatherCondition = condition;
    }
}
