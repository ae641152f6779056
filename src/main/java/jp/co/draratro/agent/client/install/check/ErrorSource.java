package jp.co.draratro.agent.client.install.check;

/**
 * Provides the kind of an error.
 */
public interface ErrorSource {
    ErrorKind getError();

    /**
     * Carries the same four kinds as ErrorCode.
     */
    public enum ErrorKind {
        UNSUPPORTED_LANGUAGE,
        NETWORK_ACCESS,
        BUSY,
        UNKNOWN
    }

}
