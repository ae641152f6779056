package com.velnenor.eg.xea20.pfservice.sco;

public interface ScoObserveService {

    /**
     * sKey is the shared name under which a ScoState is stored or passed.
     */
    enum ScoState {
        Started,
        Stopped;

        public static final String sKey = "ScoState";
    }

    /**
     * Implementation that the observer service delegates its listener registration and queries to.
     */
    interface RequestHandler {
        void registerStateListener(ScoStateListener listener);

        void unregisterStateListener(ScoStateListener listener);

        boolean getOtherAppUseSco();
    }

    interface ScoStateListener {
        /**
         * fromOtherApp is true when the change came from SCO use by another application.
         */
        void onScoStateChanged(ScoState state, boolean fromOtherApp);
    }

    void setRequestHandler(RequestHandler requestHandler);

    /**
     * Register a listener to receive SCO state events.
     *
     * @param listener : ScoStateListener
     */
    void registerStateListener(ScoStateListener listener);

    /**
     * Unregister a listener to receive SCO state events.
     *
     * @param listener : ScoStateListener
     */
    void unregisterStateListener(ScoStateListener listener);

    /**
     * Check if SCO was requested by other application.
     */
    boolean getOtherAppUseSco();

}
