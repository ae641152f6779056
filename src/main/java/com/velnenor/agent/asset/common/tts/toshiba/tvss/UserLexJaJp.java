/*
 * Adds, removes, saves and loads entries of a native Japanese user dictionary. Each String is
 * encoded to Shift-JIS with a trailing zero byte before it crosses JNI, and every nonzero native
 * return code is rethrown as TvssUserLexJaJpException. The index values written back by AddWord
 * and RemoveWord are returned as a LexiconResult.
 */
package com.velnenor.agent.asset.common.tts.toshiba.tvss;

import java.io.UnsupportedEncodingException;

/**
 * User lexicon handling for Japanese Shift-JIS.
 *
 */
public class UserLexJaJp {
    /**
     * Each instance creates its own JNI object, which is released through dispose.
     */
    private final TvssUserLexJaJpJni jni = new TvssUserLexJaJpJni();
    
    public LexiconResult addWord(String word, String reading) throws TvssUserLexJaJpException {
        int[] moveindex = new int[] {0};
        int[] index = new int[] {0};
        // Preset so that an UnsupportedEncodingException, which skips the native call, still ends
        // in an exception carrying UNSUPPORTED_ENCODING.
        int errorCode = TvssUserLexJaJpJni.TVSSUDIC_UNSUPPORTED_ENCODING;
        try {
            byte[] wordArray;
            // A null word throws NullPointerException here, and that exception is not the type
            // caught below.
            wordArray = word.getBytes("Shift-JIS");
            // The native side receives a zero-terminated string: a word that encodes to 3 bytes
            // becomes a 4-byte array whose last byte is 0.
            byte[] wordByteArray = new byte[wordArray.length + 1];
            System.arraycopy(wordArray, 0, wordByteArray, 0, wordArray.length);
            wordByteArray[wordArray.length] = 0;            
            // A null reading stays null and is passed to AddWord as is.
            byte[] readingByteArray = null;
            if (null != reading) {
                byte[] readingArray = reading.getBytes("Shift-JIS");
                readingByteArray = new byte[readingArray.length + 1];
                System.arraycopy(readingArray, 0, readingByteArray, 0, readingArray.length);
                readingByteArray[readingArray.length] = 0;
            }
            errorCode = jni.AddWord(wordByteArray, readingByteArray, moveindex, index);
        } catch (UnsupportedEncodingException e) {
            // errorCode stays TVSSUDIC_UNSUPPORTED_ENCODING
        }
        if (errorCode != TvssUserLexJaJpJni.TVSSUDIC_SUCCESS) {
            throw new TvssUserLexJaJpException(errorCode);
        }
        return new LexiconResult(moveindex[0], index[0]);
    }

    public void dispose() {
        jni.Dispose();
    }
    
    public LexiconResult removeWord(String word) throws TvssUserLexJaJpException {
        int[] moveindex = new int[] {0};
        int[] index = new int[] {0};
        int errorCode = TvssUserLexJaJpJni.TVSSUDIC_UNSUPPORTED_ENCODING;
        try {
            byte[] wordArray;
            wordArray = word.getBytes("Shift-JIS");
            byte[] wordByteArray = new byte[wordArray.length + 1];
            System.arraycopy(wordArray, 0, wordByteArray, 0, wordArray.length);
            wordByteArray[wordArray.length] = 0;    
            // moveindex and index are passed as RemoveWord's wordIndex and readingIndex outputs,
            // then become the two values of the LexiconResult.
            errorCode = jni.RemoveWord(wordByteArray, moveindex, index);
        } catch (UnsupportedEncodingException e) {
            // errorCode stays TVSSUDIC_UNSUPPORTED_ENCODING
        }
        if (errorCode != TvssUserLexJaJpJni.TVSSUDIC_SUCCESS) {
            throw new TvssUserLexJaJpException(errorCode);
        }
        return new LexiconResult(moveindex[0], index[0]);
        
    }
    
    public void save(String path) throws TvssUserLexJaJpException {
        int errorCode = jni.Save(path);
        if (errorCode != TvssUserLexJaJpJni.TVSSUDIC_SUCCESS) {
            throw new TvssUserLexJaJpException(errorCode);
        }
    }
    
    public void load(int arraysize, String strpath) throws TvssUserLexJaJpException {
        int errorCode = jni.Load(arraysize, strpath);
        if (errorCode != TvssUserLexJaJpJni.TVSSUDIC_SUCCESS) {
            throw new TvssUserLexJaJpException(errorCode);
        }
    }
}
