package com.velnenor.agent.egfw.engine.impl;

/**
 * Returned Result
 */
public class PhaseCallbackResult
{
    private final Object mValue;
    private final Throwable mError;
    private final Boolean mCancel;

    /**
     * constructor for a successful result
     *
     * @param value successful value
     */
    public PhaseCallbackResult(Object value)
    {
        mValue = value;
        mError = null;
        mCancel = null;
    }

    /**
     * constructor for a failed result
     *
     * @param error failed reason
     */
    public PhaseCallbackResult(Throwable error)
    {
        if (error == null)
        {
            throw new IllegalArgumentException();
        }
        mValue = null;
        mError = error;
        mCancel = null;
    }

    /**
     * constructor for a cancelled result
     *
     * @param canceled true if cancelled, false otherwise
     */
    public PhaseCallbackResult(boolean canceled)
    {
        // A cancel flag of false counts as a successful result with a null value.
        mValue = null;
        mError = null;
        mCancel = Boolean.valueOf(canceled);
    }

    /**
     * An error outranks cancellation: a stored error is rethrown, a true cancel flag raises
     * AbortException, otherwise the value is returned.
     */
    public Object get() throws Throwable
    {
        if (mError != null)
        {
            throw mError;
        }
        if (isCanceled())
        {
            throw new AbortException();
        }
        return mValue;
    }

    public Throwable getError()
    {
        return mError;
    }

    public Object getValue()
    {
        return mValue;
    }

    public boolean isCanceled()
    {
        return mCancel != null && mCancel.booleanValue();
    }

    public boolean isErrored()
    {
        return mError != null;
    }
}
