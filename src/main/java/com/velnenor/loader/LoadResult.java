/*
 * Outcome of one load: the parsed value, or the exception that stopped it. In the loaders here the
 * value stays null on failure, so check hasError() before calling getValue().
 */
package com.velnenor.loader;

public class LoadResult<T> {

    private Exception exception;
    private T value;

    public void setException(Exception e) {
        exception = e;
    }

    public Exception getException() {
        return exception;
    }

    public T getValue() {
        return value;
    }

    public boolean hasError() {
        return exception != null;
    }

    public void setValue(T parsed) {
        this.value = parsed;
    }
}
