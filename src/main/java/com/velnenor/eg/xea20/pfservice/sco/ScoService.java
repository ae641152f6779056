package com.velnenor.eg.xea20.pfservice.sco;

public interface ScoService {

    void abandonAudioFocusByStreamVoiceCall();

    boolean isScoOn();

    void requestAudioFocusByStreamVoiceCall();

    /**
     * Starts the SCO.
     *
     * @return true if ScoService accepted a request to start the SCO.
     */
    boolean startSco();

    /**
     * Blocking counterpart of startSco, in contrast to the request-only variant above.
     */
    boolean startScoSync();

    /**
     * Stops the SCO.
     *
     * @return true if ScoService accepted a request to stop the SCO.
     */
    boolean stopSco();

    /**
     * Blocking counterpart of stopSco.
     */
    boolean stopScoSync();
}
