package com.velnenor.hostapp.xea20.cards;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;

/**
 * This abstract class should inherit to implement {@link FirstPageItemLoader}
 * for providing a FirstRun card which can be displayed only once.
 */
public abstract class BaseFirstRunCardLoader extends FirstPageItemLoader implements
        FirstRunCardListener {

    /**
     * Any connect or disconnect event triggers a reload, so the card can be re-evaluated for the
     * new accessory state.
     */
    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener =
            new AccessoryConnectionStateListener() {

                @Override
                public void onAccessoryConnected() {
                    onContentChanged();
                }

                @Override
                public void onAccessoryConnectionFailed(ConnectionFailedType connectionFailedType) {
                    // not implement
                }

                @Override
                public void onAccessoryDisconnected() {
                    onContentChanged();
                }
            };

    private AccessoryController mAccessoryController;

    private FirstRunCardPreferenceManager mFirstRunCardPreferenceManager;

    /**
     * Constructor.
     * 
     * @param viewType The viewType of the {@link FirstPageItem}.
     */
    public BaseFirstRunCardLoader(int viewType) {
        super(viewType);
    }

    /**
     * The controller is looked up on first use, so onReset works even if onStartLoading never ran.
     */
    private Accessory getAccessory() {
        if (mAccessoryController == null) {
            mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory",
                    getContext());
        }
        return mAccessoryController.getLastAccessory();
    }

    /**
     * Get {@link FirstRunCardPreferenceManager}
     * 
     * @return {@link FirstRunCardPreferenceManager}.
     */
    protected FirstRunCardPreferenceManager getFirstRunCardPreferenceManager() {
        // One manager is kept per loader, so the same instance is registered and later
        // unregistered as the preference listener.
        if (mFirstRunCardPreferenceManager == null) {
            mFirstRunCardPreferenceManager = new FirstRunCardPreferenceManager(getContext(),
                    getFirstRunCardType());
        }
        return mFirstRunCardPreferenceManager;
    }

    /**
     * This abstract method must be implemented by the override.
     * When implementing a new FirstCard Loader and it is saved in the preferences
     * to be created a new {@link FirstRunCardPreferenceManager.FirstRunCardType} here.
     * 
     * @return {@link FirstRunCardPreferenceManager.FirstRunCardType}.
     */
    protected abstract FirstRunCardPreferenceManager.FirstRunCardType getFirstRunCardType();

    @Override
    public void onCardStateChanged() {
        // A change to this card's first-run preference reloads the content, so the card switches
        // between the large and small forms.
        onContentChanged();
    }

    @Override
    protected void onReset() {
        // Subclasses that override this method must call super, or this listener and the
        // preference listener stay registered.
        Accessory accessory = getAccessory();
        accessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
        getFirstRunCardPreferenceManager().unregisterFirstCardListener();
    }

    @Override
    protected void onStartLoading() {
        // Subclasses must call super from their override so that both the connection and the
        // preference listeners are registered.
        Accessory accessory = getAccessory();
        accessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        getFirstRunCardPreferenceManager().registerFirstCardListener(this);
    }
}
