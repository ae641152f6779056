package com.draratro.context.scf2.core.exceptions;

/**
 * Thrown when the place context model file can't be read as one; the caller deletes the file.
 */
public class SCFBrokenModelFileException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SCFBrokenModelFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
