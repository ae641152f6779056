/*
 * Forwards playback commands (play, pause, next, previous) to RadikoBridgeService and answers
 * availability queries with a unicast event to the caller. initializeModule looks up the service,
 * and executeFunction uses it; both hold mRadikoLock, so commands run one at a time and see the
 * assigned service. terminateModule only logs and does not release the service.
 */
package com.velnenor.eg.xea20.module.radiko;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.radiko.RadikoBridgeService;

import java.util.Collections;
import java.util.Map;

public class RadikoModule extends BaseModule {
    /**
     * Constant names must match incoming function names exactly, because executeFunction resolves
     * them with valueOf.
     */
    enum FuncType {
        Play,
        Pause,
        Next,
        Prev,
        IsAvailable,
    }

    enum EventRadikoPlayer {
        RadikoAvailability("System.RadikoModule.RadikoPlayer.RadikoAvailability");
        private final String mFullPath;
        private EventRadikoPlayer(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    private static final String KEY_IS_AVAILABLE = "IsRadikoAvailable";
    private static final Class<?> CLASS_TAG = RadikoModule.class;
    private RadikoBridgeService mRadikoBridgeService;
    /**
     * Guards mRadikoBridgeService and serializes calls into the bridge service.
     */
    private final Object mRadikoLock = new Object();

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext ctx, String functionName,
            Map<String, Object> params) {
        EgfwLog.d(CLASS_TAG, "executeFunction: " + functionName);
        // Resolved before taking the lock, so an unknown name throws IllegalArgumentException
        // without touching the service.
        final FuncType type = FuncType.valueOf(functionName);
        synchronized (mRadikoLock) {
            switch (type) {
                case Play:
                    mRadikoBridgeService.play();
                    break;
                case Pause:
                    mRadikoBridgeService.pause();
                    break;
                case Next:
                    mRadikoBridgeService.skipToNext();
                    break;
                case Prev:
                    mRadikoBridgeService.skipToPrev();
                    break;
                case IsAvailable:
                    // The availability query and the event both happen under the lock, so no
                    // command runs between them.
                    final boolean isAvailable = mRadikoBridgeService.isAvailable();
                    try {
                        // The flag is sent as a string, e.g. {"IsRadikoAvailable": "true"}, and
                        // only to the requesting context.
                        fireUnicastEvent(ctx, EventRadikoPlayer.RadikoAvailability.getFullPath(),
                                Collections.singletonMap(KEY_IS_AVAILABLE, Boolean.toString(isAvailable)));
                    } catch (ModuleException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Should not reach here.");
            }
        }
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(ModuleContext context) throws ModuleException {
        EgfwLog.d(CLASS_TAG, "initializeModule");
        synchronized (mRadikoLock) {
            try {
                // Assigned under the same lock that executeFunction holds, so later commands see
                // this value.
                mRadikoBridgeService = context.getPlatform().findService(RadikoBridgeService.class);
            } catch (PlatformException e) {
                throw new ModuleException(e);
            }
        }
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext ctx, String functionName,
            Map<String, Object> params) {
        EgfwLog.d(CLASS_TAG, "prepareFunction");
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext ctx) {
        // Nothing is released here; mRadikoBridgeService keeps its value after termination.
        EgfwLog.d(CLASS_TAG, "terminateModule");
    }
}
