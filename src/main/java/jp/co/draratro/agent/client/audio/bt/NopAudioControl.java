package jp.co.draratro.agent.client.audio.bt;

import org.a.Logger;
import org.a.LoggerFactory;

/**
 * Do nothing audio controller.
 */
public final class NopAudioControl extends AbstractScoConnection {
    private final Logger mLogger = LoggerFactory.getLogger(NopAudioControl.class.getSimpleName());

    private boolean mIsConnected;

    /**
     * Constructor.
     */
    public NopAudioControl() {
        mLogger.eS("ctor() enter");
        mLogger.eS("ctor() leave");
    }

    /**
     * Ignores waitingTimeMillis and never fails; it only sets the flag that isConnected reports.
     */
    @Override
    public boolean connect(long waitingTimeMillis) {
        try {
            mLogger.l("connect({}) enter", waitingTimeMillis);
            mIsConnected = true;
            mLogger.eS("connect() succeeded");
            mLogger.eS("connect() stabled");
            return true;
        } finally {
            mLogger.eS("connect() leave");
        }
    }

    /**
     * Always succeeds, even when not connected.
     */
    @Override
    public boolean disconnect() {
        try {
            mLogger.eS("disconnect() enter");
            mIsConnected = false;
            mLogger.eS("disconnect() succeeded");
            return true;
        } finally {
            mLogger.eS("disconnect() leave");
        }
    }

    @Override
    public boolean isConnected() {
        try {
            mLogger.eS("isConnected() enter");
            return mIsConnected;
        } finally {
            // The return value is already taken when this logs, so the log matches what the caller
            // got.
            mLogger.l("isConnected() leave {}", mIsConnected);
        }
    }
}
