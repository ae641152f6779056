/*
 * SCO connection that performs no I/O: connect and disconnect always succeed immediately and only
 * flip a flag that isConnected reports.
 */
package jp.co.draratro.agent.client.audio.bt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Do nothing audio controller.
 */
public final class NopAudioControl extends AbstractScoConnection {
    private final Logger mLogger = LoggerFactory.getLogger(NopAudioControl.class.getSimpleName());

    /**
     * Reflects only the last connect or disconnect call; starts false.
     */
    private boolean mIsConnected;

    /**
     * Constructor.
     */
    public NopAudioControl() {
        mLogger.debug("ctor() enter");
        mLogger.debug("ctor() leave");
    }

    @Override
    public boolean connect(long waitingTimeMillis) {
        // waitingTimeMillis is logged but otherwise ignored; nothing waits.
        try {
            mLogger.debug("connect({}) enter", waitingTimeMillis);
            mIsConnected = true;
            mLogger.debug("connect() succeeded");
            mLogger.debug("connect() stabled");
            return true;
        } finally {
            mLogger.debug("connect() leave");
        }
    }

    @Override
    public boolean disconnect() {
        try {
            mLogger.debug("disconnect() enter");
            mIsConnected = false;
            mLogger.debug("disconnect() succeeded");
            return true;
        } finally {
            mLogger.debug("disconnect() leave");
        }
    }

    @Override
    public boolean isConnected() {
        // The finally block logs after the return value is taken, so the leave message shows the
        // reported flag.
        try {
            mLogger.debug("isConnected() enter");
            return mIsConnected;
        } finally {
            mLogger.debug("isConnected() leave {}", mIsConnected);
        }
    }
}
