package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

/**
 * The onboarding pages' links, handled by the onboarding activity.
 */
public interface ConnectionTipsClickListener {

    /**
     * Called when the image of the connected earphone is tapped.
     */
    void onConnectedImageClicked();

    /**
     * Called when the link to the online support page is tapped.
     */
    void onOpenSupportPageClicked();

    /**
     * Called when the link to the pairing tips is tapped.
     */
    void onTipsForPairingClicked();
}
