/*
 * Checked exception carrying the UserLexJaJpError decoded from a nonzero user-lexicon return code.
 */
package com.velnenor.agent.asset.common.tts.toshiba.tvss;

public final class TvssUserLexJaJpException extends Exception {
    
    private final UserLexJaJpError error;
    
    public TvssUserLexJaJpException(int errorCode) {
        error = UserLexJaJpError.fromCode(errorCode);
    }
    
    public UserLexJaJpError getError() {
        return error;
    }

}
