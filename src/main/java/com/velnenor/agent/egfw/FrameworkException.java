/*
 * Checked exception that can carry a list of further throwables besides its single cause. The list
 * is copied when it comes in through setErrors or the fluent errors call, and copied again when it
 * goes out, so callers never share the stored list. Both printStackTrace overloads print the usual
 * trace first. They then make two passes over the list: every summary line is printed before any
 * nested trace.
 */
package com.velnenor.agent.egfw;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FrameworkException
extends Exception {
    private static final long serialVersionUID = -5039280257403374251L;
    private List<Throwable> mErrors;

    public FrameworkException() {
    }

    public FrameworkException(String message) {
        super(message);
    }

    public FrameworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public FrameworkException(Throwable cause) {
        super(cause);
    }

    /**
     * Fluent form of setErrors, so the list can be attached inside a throw expression; returns
     * this same instance.
     */
    public FrameworkException errors(List<Throwable> errors) {
        this.setErrors(errors);
        return this;
    }

    /**
     * Returns null, not an empty list, when no errors were set or setErrors was given null.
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
     * A null argument clears the stored errors; otherwise a copy is kept, so later changes to the
     * caller's list do not show up here.
     */
    public void setErrors(List<Throwable> errors) {
        ArrayList<Throwable> arrayList = errors != null ? new ArrayList<Throwable>(errors) : null;
        this.mErrors = arrayList;
    }
}
