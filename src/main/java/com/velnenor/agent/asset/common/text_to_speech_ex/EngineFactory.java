/*
 * Creates a speech engine by reading the voice's engine type and then instantiating that type's
 * class reflectively, with a fixed constructor signature and the caller's state listener.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import android.content.Context;

enum EngineFactory {
    INSTANCE;

    static TextToSpeechExEngine createEngine(final Context context, final String dataRootDirName, final String userDataRootDirName, final String voiceName, final String password, final String areForTtsEngine, final boolean defaultEndingSilence, final TextToSpeechExEngine.StateListener listener) throws TextToSpeechExUnsupportedEngineTypeException {
        final EngineType engineType = EngineTypeLoader.loadEngineType(context, dataRootDirName, voiceName, password);
        // The class named by the engine type needs a constructor taking these seven parameters in
        // this order. Boolean.TYPE describes a primitive boolean parameter.
        final Object engineObject = ReflectionObjectFactory.createObject(engineType.getClassName(), new Class[]{
                Context.class,
                String.class,
                String.class,
                String.class,
                String.class,
                Boolean.TYPE,
                TextToSpeechExEngine.StateListener.class
        }, new Object[]{
                context,
                dataRootDirName,
                userDataRootDirName,
                voiceName,
                areForTtsEngine,
                defaultEndingSilence,
                listener
        });
        // Class.cast throws ClassCastException if the created object is not a
        // TextToSpeechExEngine.
        return TextToSpeechExEngine.class.cast(engineObject);
    }
}
