/*
 * Unchecked counterpart of FrameworkException, with the same optional list of extra throwables.
 * The list is copied both on the way in and on the way out. Each printStackTrace overload prints
 * its own trace, then one "Aborted by" line for every listed error, and only after all of those
 * the full trace of each listed error in turn.
 */
package com.velnenor.agent.egfw;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FrameworkRuntimeException
extends RuntimeException {
    private static final long serialVersionUID = -9127833097777348587L;
    private List<Throwable> mErrors;

    public FrameworkRuntimeException() {
    }

    public FrameworkRuntimeException(String strMessage) {
        super(strMessage);
    }

    public FrameworkRuntimeException(String strMessage, Throwable cause) {
        super(strMessage, cause);
    }

    public FrameworkRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns this same instance so the list can be attached while throwing, for example throw new
     * FrameworkRuntimeException(msg).errors(list).
     */
    public FrameworkRuntimeException errors(List<Throwable> errors) {
        this.setErrors(errors);
        return this;
    }

    /**
     * Gives back a fresh copy, or null when nothing is stored; an empty list set earlier comes
     * back as an empty copy, not null.
     */
    public List<Throwable> getErrors() {
        if (this.mErrors != null) {
            return new ArrayList<Throwable>(this.mErrors);
        }
        return null;
    }

    @Override
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        if (this.mErrors != null) {
            Iterator<Throwable> iterator = this.mErrors.iterator();
            while (iterator.hasNext()) {
                s.println("Aborted by: " + (Object)iterator.next());
            }
            iterator = this.mErrors.iterator();
            while (iterator.hasNext()) {
                iterator.next().printStackTrace(s);
            }
        }
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        if (this.mErrors != null) {
            Iterator<Throwable> iterator = this.mErrors.iterator();
            while (iterator.hasNext()) {
                s.println("Aborted by: " + (Object)iterator.next());
            }
            iterator = this.mErrors.iterator();
            while (iterator.hasNext()) {
                iterator.next().printStackTrace(s);
            }
        }
    }

    /**
     * Null clears the list; any other value is copied, so the caller may reuse or change its list
     * afterwards.
     */
    public void setErrors(List<Throwable> errors) {
        ArrayList<Throwable> arrayList = errors != null ? new ArrayList<Throwable>(errors) : null;
        this.mErrors = arrayList;
    }
}
