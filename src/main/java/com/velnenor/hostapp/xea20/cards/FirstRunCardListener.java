package com.velnenor.hostapp.xea20.cards;

/**
 * This interface provides an interface for handling the change of a FirstRunCard item
 */
public interface FirstRunCardListener {

    /**
     * Callback when the status of the of the displayed card has change
     */
    void onCardStateChanged();
}
