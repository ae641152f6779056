package com.velnenor.hostapp.xea20;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs tests whose code calls the stand-ins' native libraries. Robolectric makes
 * System.loadLibrary and the native methods of the classes it instruments do nothing; the JNI
 * classes (the Toshiba GX2 and G3 engines, the Opus converter) are left as they are, so they load
 * their libraries and call into them. A phone runs the Application once a process, and the app
 * keeps process-wide state; so each test runs in a sandbox of its own (a configuration of its
 * own, naming the test).
 */
public class NativeRunner extends RobolectricTestRunner {
    public NativeRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("com.velnenor.agent.tts.toshiba_gx2.NativeToshibaGX2Engine")
                .doNotInstrumentPackage("com.velnenor.agent.asset.common.tts.toshiba.tvss")
                .doNotInstrumentClass("com.velnenor.wav2opus.Wav2Opus")
                .addInstrumentedClass(method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
