/*
 * Holds a non-empty array of speech recognizer engines and converts engines to and from their int
 * values. toValues and fromValues map arrays element by element, keeping their order. fromValue
 * falls back to GOOGLE for an unknown int, so an engine array can be sent as ints and rebuilt.
 */
package com.draratro.csx.sagent.client.engine;

import com.google.common.base.Preconditions;

/**
 * 音声認識エンジンの組み合わせクラス
 */
public class RecognizerEngineSet {
    private RecognizerEngine[] engines;

    public RecognizerEngineSet(RecognizerEngine... engines) {
        // An empty varargs call or an empty array fails here with IllegalArgumentException. A null
        // array throws NullPointerException on reading its length.
        Preconditions.checkArgument(engines.length > 0);
        // The array is kept as passed, without a copy, and getEngines returns that same array.
        this.engines = engines;
    }

    public RecognizerEngine[] getEngines() {
        return engines;
    }

    public static enum RecognizerEngine {
        /**
         * Recognizer engine ID for Google.
         */
        GOOGLE(0),
        /**
         * Recognizer engine ID for Nuance.
         */
        NUANCE(1);

        private final int value;

        private RecognizerEngine(int value) {
            this.value = value;

        }

        public static int[] toValues(RecognizerEngine[] engines) {
            Preconditions.checkNotNull(engines);

            int[] values = new int[engines.length];
            for (int i = 0; i < engines.length; i++) {
                values[i] = engines[i].value;
            }
            return values;
        }

        /**
         * Get the recognizer engine by ID.
         * Returns {@link RecognizerEngine#GOOGLE} if the value is unknown.
         */
        public static RecognizerEngine fromValue(int value) {
            // For example, fromValue(1) returns NUANCE, and fromValue(7) matches nothing and
            // returns GOOGLE.
            RecognizerEngine engine = GOOGLE;
            for (RecognizerEngine e : RecognizerEngine.values()) {
                if (value == e.value) {
                    engine = e;
                    break;
                }
            }
            return engine;
        }

        public static RecognizerEngine[] fromValues(int[] values) {
            Preconditions.checkNotNull(values);

            RecognizerEngine[] array = new RecognizerEngine[values.length];
            for (int i = 0; i < values.length; i++) {
                array[i] = fromValue(values[i]);
            }
            return array;
        }
    }
}
