package com.velnenor.hostapp.xea20.location;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This controller provides information of the device's place, home or workplace. 
 */
public class LocationController {
    /**
     * Use this name to obtain this controller:
     * {@link Feature#get(String, android.content.Context)}
     */
    public static final String FEATURE_NAME = "hostapp_feature_location";
    /**
     * A copy-on-write set lets listeners register or unregister from inside onPlaceChanged without
     * breaking the running loop, and it ignores a listener that is added twice.
     */
    private final Set<PlaceChangeListener> mPlaceChangeListeners =
            new CopyOnWriteArraySet<PlaceChangeListener>();
    /**
     * The place starts as OTHER until setPlaceType is first called.
     */
    private PlaceType mPlaceType = PlaceType.OTHER;

    
    /**
     * Types of places.
     */
    public enum PlaceType {
        HOME,
        WORKPLACE,
        OTHER
    }
    
    /**
     * A listener interface for receiving place change events.
     */
    public interface PlaceChangeListener {
        void onPlaceChanged(PlaceType placeType);
    }
    
    /**
     * Return one of the types: {@link PlaceType#HOME}, {@link PlaceType#WORKPLACE}, {@link
     * PlaceType#OTHER}.
     */
    public PlaceType getPlaceType() {
        return mPlaceType;
    }
    
    /**
     * Register a listener to be notified when change of a place occurs.
     * 
     * @param listener Listener to receive location change events.
     * 
     * @see PlaceChangeListener
     */
    public void registerPlaceChangeListener(PlaceChangeListener listener) {
        mPlaceChangeListeners.add(listener);
    }
    
    /**
     * This method has to be invoked when the place changes.
     */
    public void setPlaceType(PlaceType place) {
        // The field is stored before notifying, so a listener that calls getPlaceType sees the new
        // value. Every listener is notified even when the place is unchanged.
        mPlaceType = place;
        for (PlaceChangeListener listener : mPlaceChangeListeners) {
            listener.onPlaceChanged(mPlaceType);
        }
    }
    
    /**
     * Remove if you no more want to receive place change events.
     * 
     * @param listener Listener to unregister for place change notifications.
     * 
     * @see PlaceChangeListener
     */
    public void unregisterPlaceChangeListener(PlaceChangeListener listener) {
        mPlaceChangeListeners.remove(listener);
    }
}
