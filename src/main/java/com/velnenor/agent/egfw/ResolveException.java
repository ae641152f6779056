/*
 * Checked failure type built on FrameworkException, so it inherits the optional error list and the
 * extended stack trace printing; it adds no members.
 */
package com.velnenor.agent.egfw;

public class ResolveException
extends FrameworkException {
    private static final long serialVersionUID = -5225946360473061512L;

    public ResolveException() {
    }

    public ResolveException(String message) {
        super(message);
    }

    public ResolveException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResolveException(Throwable cause) {
        super(cause);
    }
}
