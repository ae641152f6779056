package com.velnenor.eg.xea20.client.contextawaretoolkit;

/**
 * Base class that routes one client listener, limited by one filter, to abstract callbacks.
 * Callbacks run on the client's looper thread.
 */
public abstract class AwarenessComponent {
    private final AwarenessClient mAwarenessClient;

    private final StateUpdateEventFilter mFilter;

    private final AwarenessClient.AwarenessClientListener mAwarenessClientListener
            = new AwarenessClient.AwarenessClientListener() {
        @Override
        public void onPostUpdate(String eventCode) {
            AwarenessComponent.this.onPostUpdate(eventCode);
        }

        @Override
        public void onPreUpdate(String eventCode) {
            AwarenessComponent.this.onPreUpdate(eventCode);
        }

        @Override
        public void onStart() {
            AwarenessComponent.this.onStart();
        }

        @Override
        public void onStateUpdated(String eventCode, String stateName, Object state) {
            AwarenessComponent.this.onStateUpdated(eventCode, stateName, state);
        }

        @Override
        public void onStop() {
            AwarenessComponent.this.onStop();
        }
    };

    public AwarenessComponent(AwarenessClient client, StateUpdateEventFilter filter) {
        mAwarenessClient = client;
        mFilter = filter;
    }

    /**
     * Unregistering always produces an onStop callback, even for a component that was never
     * enabled.
     */
    public void disable() {
        mAwarenessClient.unregisterListener(mAwarenessClientListener);
    }

    public void enable() {
        // Calling enable again replaces the filter entry for the same listener, so no duplicate
        // callbacks.
        mAwarenessClient.registerListener(mAwarenessClientListener, mFilter);
    }

    public AwarenessClient getAwarenessClient() {
        return mAwarenessClient;
    }

    /**
     * Called when the update ends.
     *
     * @param eventCode The update event code for this.
     */
    public abstract void onPostUpdate(String eventCode);

    /**
     * Called before the update starts.
     *
     * @param eventCode The update event code for this.
     */
    public abstract void onPreUpdate(String eventCode);

    /**
     * Called when the engine starts.
     */
    public abstract void onStart();

    /**
     * Called when the engine stops.
     */
    public abstract void onStop();

    /**
     * Called when the state is updated.
     *
     * @param eventCode The update event code for this.
     * @param stateName The updated state name.
     * @param state     The updated state.
     */
    public abstract void onStateUpdated(String eventCode, String stateName, Object state);
}
