package com.draratro.csx.sagent.client.recognition;

/** RecognitionState*/
public enum RecognitionState {
	/** Recognition can't be started*/
    UNINITIALIZED {},
    /** Recognition can be started*/
    STOPPED {},
    /** Recognition can be started but start is not allowed*/
    STOPPED_RECOGNITION_INHIBITED {},
    /** App is speaking. Recognition can't be started*/
    SPEAKING {},
    /**
     * App is speaking. Recognition can't be started.
     * After speaking, recognition can be started but start is not allowed
     */
    SPEAKING_RECOGNITION_INHIBITED {},
    /** Recognition is started*/
    RECOGNIZING {},
    /** Recognition is stopped. Processing result*/
    PROCESSING {},
}
