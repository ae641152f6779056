/*
 * Translates the int codes returned by the user-lexicon JNI calls into named constants, each tied
 * to a TVSSUDIC_ code of the same value. fromCode maps an int to its constant and is used when
 * building TvssUserLexJaJpException.
 */
package com.velnenor.agent.asset.common.tts.toshiba.tvss;

public enum UserLexJaJpError {

    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_INVVAL}.
     */
    INVVAL(-1),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_INVINPUT}.
     */
    INVINPUT(-2),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_INVSIZE}.
     */
    INVSIZE(-3),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_SAMEMIDASHI}.
     */
    SAMEMIDASHI(-4),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_IDENTMIDASHI}.
     */
    IDENTMIDASHI(-5),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_MEMORYSHORT}.
     */
    MEMORYSHORT(-6),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_FAILED}.
     */
    FAILED(-7),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_ENTRYSUM}.
     */
    ENTRYSUM(-8),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_NOENTRY}.
     */
    NOENTRY(-9),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_INVKEY}.
     */
    INVKEY(-10),

    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_OUT_OF_MEMORY}.
     */
    OUT_OF_MEMORY(-1001),

    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_FILE_NOT_FOUND}.
     */
    FILE_NOT_FOUND(-1002),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_FILE_CREATE_FAILED}.
     */
    FILE_CREATE_FAILED(-1003),

    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_FILE_TOO_LARGE}.
     */
    FILE_TOO_LARGE(-1004),

    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_FILE_READ_FAILED}.
     */
    FILE_READ_FAILED(-1005),
    
    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_FILE_WRITE_FAILED}.
     */
    FILE_WRITE_FAILED(-1006),

    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_GET_SIZE_OF_OBJ_FAILED}.
     */
    GET_SIZE_OF_OBJ_FAILED(-1007),

    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_GENERATE_OBJ_FAILED}.
     */
    GENERATE_OBJ_FAILED(-1008),

    /**
     * {@link TvssUserLexJaJpJni#TVSSUDIC_UNSUPPORTED_ENCODING}.
     */
    UNSUPPORTED_ENCODING(-1009);
    
    /**
     * Native code value; the values are distinct, so fromCode finds at most one match.
     */
    private final int mValue;

    /**
     * Stores the code given in each constant's declaration.
     */
    private UserLexJaJpError(int value) {
        mValue = value;
    }
    
    /**
     * Scans all the constants in order, comparing each stored code to the argument; for example,
     * fromCode(-1002) returns FILE_NOT_FOUND.
     */
    public static UserLexJaJpError fromCode(int code) {
        for (UserLexJaJpError error : values()) {
            if (error.mValue == code) {
                return error;
            }
        }
        // Reached for any code with no constant, such as 0 (success) or -11, so callers must pass
        // only the failure codes listed here.
        throw new IllegalArgumentException();
    }
    
}
