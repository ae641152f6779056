package com.velnenor.agent.tts.toshiba_gx2;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * JNI binding to the native Toshiba GX2 speech-synthesis library.
 */
final class NativeToshibaGX2Engine implements ToshibaEngine {
    private static final String LIBRARY_NAME = "toshiba_gx2";

    static {
        // Runs once, when the class is initialized. If the library cannot load, the first use of
        // this class fails with UnsatisfiedLinkError.
        System.loadLibrary(LIBRARY_NAME);
    }

    /**
     * Handle to the native instance. 0 means destroyed; every public method checks this before
     * calling native code.
     */
    private long mNativePtr;

    NativeToshibaGX2Engine() {
        mNativePtr = nativeInit();
    }

    private native long nativeInit();

    private native void nativeDestroy(long nativePtr);

    private native int nativePrepareTts(long nativePtr, String iiTfile, String iiDfile);

    private native int nativeSetUserDictionaries(long nativePtr, String[] userDic);

    private native int nativeSetTtsPitch(long nativePtr, float iiKey);

    private native int nativeSetTtsDepth(long nativePtr, float iiHfs);

    private native int nativeSetTtsVolume(long nativePtr, float iiVol);

    private native int nativeSetTtsSpeed(long nativePtr, float iiSpeed);

    private native int nativeSynthesizeToBuffer(long nativePtr, ByteBuffer buffer, String editedText, int option, ToshibaGX2SynthesizeCallback callback);

    private native int nativeSynthesizeToFile(long nativePtr, String filePath, String editedText, int option, ToshibaGX2ExecutionCallback callback);

    private native int nativeStopSynthesizing(long nativePtr);

    /**
     * Destroys native instance.<br>
     * Don't use any method after this method called.
     */
    public void destroy() {
        // Idempotent: later calls see 0 and skip nativeDestroy, so an explicit destroy and
        // finalize can both run.
        if (mNativePtr != 0) {
            nativeDestroy(mNativePtr);
            mNativePtr = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Relies on destroy being idempotent when the engine was already destroyed explicitly.
        destroy();
    }

    /**
     * Prepares the engine for speech synthesis.
     *
     * @param tFile first resource file of the engine.
     * @param dFile dictionary file of the engine.
     * @return result code of the native library.
     */
    public int prepareTts(File tFile, File dFile) {
        checkInstanceAlive();

        // The native side receives absolute paths, so relative Files are resolved here against the
        // process working directory.
        return nativePrepareTts(mNativePtr, tFile.getAbsolutePath(), dFile.getAbsolutePath());
    }

    /**
     * Sets pitch value. (-12.0 &lt;= pitch &lt;= 12.0, default 0.0)
     *
     * @return result code of the native library.
     */
    @Override
    public int setTtsPitch(float pitch) {
        checkInstanceAlive();

        return nativeSetTtsPitch(mNativePtr, pitch);
    }

    /**
     * Modifies formant frequency. (2/3 &lt;= depth &lt;= 1.5, default 1.0)
     *
     * @return result code of the native library.
     */
    @Override
    public int setTtsDepth(float depth) {
        checkInstanceAlive();

        return nativeSetTtsDepth(mNativePtr, depth);
    }

    /**
     * Sets volume value. (0.0 &lt;= volume &lt;= 3.0, default 1.0)
     *
     * @return result code of the native library.
     */
    @Override
    public int setTtsVolume(float volume) {
        checkInstanceAlive();

        return nativeSetTtsVolume(mNativePtr, volume);
    }

    /**
     * Sets speed value. (1/3 &lt;= speed &lt;= 3.0, default 1.0)
     *
     * @return result code of the native library.
     */
    @Override
    public int setTtsSpeed(float speed) {
        checkInstanceAlive();

        return nativeSetTtsSpeed(mNativePtr, speed);
    }

    /**
     * Synthesizes speech directly into a file.
     *
     * @param filePath Output file path.
     * @param editedText Input text.
     * @param option Reserved.
     * @param callback Called on end of processing.
     */
    @Override
    public void synthesizeToFile(File filePath, String editedText, int option, ToshibaGX2ExecutionCallback callback) {
        checkInstanceAlive();
        // The native return value is discarded; the result arrives later through
        // callback.onExecutionFinish.
        nativeSynthesizeToFile(mNativePtr, filePath.getAbsolutePath(), editedText, option, callback);
    }

    public int synthesizeToBuffer(ByteBuffer buffer, String editedText, int option, ToshibaGX2SynthesizeCallback callback) {
        checkInstanceAlive();
        return nativeSynthesizeToBuffer(mNativePtr, buffer, editedText, option, callback);
    }

    public int setUserDictionaries(List<File> userDicList) {
        checkInstanceAlive();
        // Paths keep list order, and an empty list sends an empty array. A null element throws
        // NullPointerException.
        String[] userDicPathList = new String[userDicList.size()];
        for (int i = 0; i < userDicList.size(); i++) {
            userDicPathList[i] = userDicList.get(i).getAbsolutePath();
        }

        return nativeSetUserDictionaries(mNativePtr, userDicPathList);
    }

    /**
     * Cancels the running synthesis.
     */
    @Override
    public void stopSynthesizing() {
        checkInstanceAlive();
        nativeStopSynthesizing(mNativePtr);
    }

    /**
     * Throws IllegalStateException after destroy instead of passing a 0 handle to native code.
     */
    private void checkInstanceAlive() {
        if (mNativePtr == 0) {
            throw new IllegalStateException("Native ptr must not be 0!!!");
        }
    }
}
