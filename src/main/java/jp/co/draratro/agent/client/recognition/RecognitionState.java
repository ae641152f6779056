/*
 * Each constant drives a Listener's display for one recognition state through process(). The base
 * process does nothing, and each constant calls it first, then logs with the current thread id and
 * calls the listener. DEVICE_CONNECTED_AND_NOT_RECOGNIZING is the only constant that moves the
 * state: it shows not-recognizing, sets the listener's state to DEVICE_CONNECTED_AND_RECOGNIZING,
 * and shows recognizing in the same pass.
 */
package jp.co.draratro.agent.client.recognition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum RecognitionState {
    DEVICE_NOT_CONNECTED {
        @Override
        protected void process(RecognitionState.Listener listener) {
            super.process(listener);
            mLogger.debug("<{}>DEVICE_NOT_CONNECTED.process() enter.",Thread.currentThread().getId());
            listener.showNotConnected();
        }
    },

    DEVICE_CONNECTED_AND_NOT_RECOGNIZING {
        @Override
        protected void process(RecognitionState.Listener listener) {
            super.process(listener);
            mLogger.debug("<{}>DEVICE_CONNECTED_AND_NOT_RECOGNIZING.process() enter.",Thread.currentThread().getId());
            listener.showNotRecognizing();
            // The state is switched before showRecognizing, so a listener that checks its current
            // state inside showRecognizing already sees RECOGNIZING.
            listener.setState(DEVICE_CONNECTED_AND_RECOGNIZING);
            listener.showRecognizing();
        }
    },

    DEVICE_CONNECTED_AND_RECOGNIZING {
        @Override
        protected void process(RecognitionState.Listener listener) {
            super.process(listener);
            mLogger.debug("<{}>DEVICE_CONNECTED_AND_RECOGNIZING.process() enter.",Thread.currentThread().getId());
            listener.showRecognizing();
        }
    },

    FINISHED_RECOGNIZING {
        @Override
        protected void process(RecognitionState.Listener listener) {
            super.process(listener);
            mLogger.debug("<{}>FINISHED_RECOGNIZING.process() enter.", Thread.currentThread().getId());
            listener.showFinished();
        }
    };

    /**
     * An instance field, but every constant gets the same named logger.
     */
    final Logger mLogger = LoggerFactory.getLogger("SAgentRecognitionFragmentState");

    protected void process(RecognitionState.Listener listener) {
    }

    /**
     * Implemented by the view that owns the current state; within this enum, setState is called
     * only from the NOT_RECOGNIZING transition.
     */
    public interface Listener {
        void showNotConnected();
        void showNotRecognizing();
        void setState(RecognitionState state);
        void showRecognizing();
        void showFinished();
    }
}
