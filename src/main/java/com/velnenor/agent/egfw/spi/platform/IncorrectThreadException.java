package com.velnenor.agent.egfw.spi.platform;

/**
 * Thrown if the current Thread is not a match for the Thread that should be
 * used.
 * 
 * 
 */
public class IncorrectThreadException extends PlatformException {
    /**
     * The super constructor runs before the check, so a null thread still throws
     * NullPointerException before the name is read.
     */
    public IncorrectThreadException(Thread currentThread) {
        PlatformException.checkNotNull(currentThread);
        mThreadName = currentThread.getName();
    }

    public IncorrectThreadException(Thread currentThread, String detailMessage) {
        super(detailMessage);
        PlatformException.checkNotNull(currentThread);
        mThreadName = currentThread.getName();
    }

    /**
     * Includes the thread name recorded at construction.
     */
    public String toString() {
        return "IncorrectThreadException{" + "mThreadName="
                + mThreadName + ", super=" + super.toString() + "}";
    }

    private static final long serialVersionUID = -1089865896915858202L;
    private final String mThreadName;
}
