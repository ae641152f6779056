package com.draratro.context.scf2.core.exceptions;

/**
 * Thrown when the place context database file can't be read as one; the caller deletes the file.
 */
public class SCFBrokenDatabaseFileException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SCFBrokenDatabaseFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
