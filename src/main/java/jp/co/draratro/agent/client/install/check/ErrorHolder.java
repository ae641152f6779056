/*
 * Wraps one ErrorKind, fixed when constructed, and hands it back through the ErrorSource
 * interface.
 */
package jp.co.draratro.agent.client.install.check;

public class ErrorHolder implements ErrorSource {

    private final ErrorKind error;

    public ErrorHolder(ErrorKind error) {
        this.error = error;
    }

    @Override
    public ErrorKind getError() {
        return error;
    }
}
