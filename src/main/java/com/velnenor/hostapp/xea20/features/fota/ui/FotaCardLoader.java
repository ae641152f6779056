/*
 * Chooses which firmware update card the first page shows. onStartLoading looks up the controller
 * and connection features, subscribes to both and picks a card for the current state. Each state
 * or connection change picks again, and loadInBackground hands back the card last chosen. onReset
 * drops both subscriptions. A FotaStarter is created lazily and discarded once the update
 * completes or fails, so the next update gets a fresh one.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.content.Context;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;

public class FotaCardLoader extends FirstPageItemLoader
    implements FotaStateChangeListener, ConnectionController.ConnectionStateChangeListener {

    private static final Class<FotaCardLoader> LOG_TAG = FotaCardLoader.class;

    private final Context mActivityContext;

    private Xea20FotaController mFotaController;

    private ConnectionController mConnectionController;

    /**
     * The card currently shown; null means no card.
     */
    private FotaCard mLoadedItem;

    private FotaStarter mFotaStarter;

    public FotaCardLoader(Context activityContext) {
        super(R.id.firmware_update_card);
        mActivityContext = activityContext;
    }

    /**
     * No work is done here; the card is chosen in the listener callbacks and only read back.
     */
    @Override
    protected FirstPageItem loadInBackground() {
        return mLoadedItem;
    }

    @Override
    public void onChange(FotaState fotaState) {
        updateItem(fotaState);
        // Only state changes mark the content changed; connection changes update the card without
        // calling onContentChanged.
        onContentChanged();
    }

    @Override
    public void onConnectionStateChange(ConnectionController.ConnectionState oldState,
                                        ConnectionController.ConnectionState newState) {
        // Reads the controller set in onStartLoading, so this depends on loading having started.
        updateItem(mFotaController.getFotaState());
    }

    @Override
    protected void onReset() {
        if (mFotaController != null) {
            mFotaController.unregisterStateChangeListener(this);
        }
        if (mConnectionController != null) {
            mConnectionController.unregisterConnectionChangedListener(this);
        }
    }

    @Override
    protected void onStartLoading() {
        // Features are looked up by name, and the cast assumes the object registered under this
        // name is the controller.
        mFotaController = (Xea20FotaController) Feature.get(
                Xea20FotaController.FEATURE_NAME, getContext());
        mFotaController.registerStateChangeListener(this);

        mConnectionController = (ConnectionController) Feature.get(
                "hostapp_feature_connection", getContext());
        mConnectionController.registerConnectionChangedListener(this);

        updateItem(mFotaController.getFotaState());
    }

    private void updateItem(FotaState fotaState) {
        HostAppLog.d(LOG_TAG, "updateItem: state=" + fotaState.toString());
        FotaCard card = null;

        // Created on the first update and again after a completed or failed state has cleared it.
        if (mFotaStarter == null) {
            mFotaStarter = new FotaStarter(mActivityContext);
        }

        switch (fotaState.getType()) {
            // Both states show the same card. Its callback reads mFotaStarter when clicked, not
            // when the card is created, and starts it with a null argument.
            case FOTA_NEW_FIRMWARE_AVAILABLE:
            case FOTA_PREPARING_TO_TRANSFER:
                card = new FotaAvailableCard(mActivityContext,
                        new FotaAvailableCard.FotaAvailableCardCallback() {
                            @Override
                            public void onClicked() {
                                mFotaStarter.start(null);
                            }
                        });
                break;
            case FOTA_TRANSFERRING:
            case FOTA_TRANSFER_COMPLETE:
                card = new FotaTransferringCard(mActivityContext, mFotaController);
                break;
            case FOTA_REBOOTING:
                card = new FotaRebootingCard(mActivityContext);
                break;
            case FOTA_COMPLETE:
                card = new FotaCompletedCard(mActivityContext, mFotaController);
                // The starter is stopped and dropped so the next update gets a new one.
                mFotaStarter.stop();
                mFotaStarter = null;
                break;
            case FOTA_FAILED:
                card = new FotaFailedCard(mActivityContext, mFotaController);
                mFotaStarter.stop();
                mFotaStarter = null;
                break;
            // Other states, such as FOTA_NOT_RUNNING, leave card null, which removes any shown
            // card.
            default:
                break;
        }

        // The current card is kept when both cards are null or both have the same class. For
        // example, FOTA_TRANSFERRING then FOTA_TRANSFER_COMPLETE both give FotaTransferringCard,
        // so the first instance stays and the new one is discarded.
        if ((mLoadedItem == null) && (card == null) ||
            ((mLoadedItem != null) &&
                (card != null) && (mLoadedItem.getClass() == card.getClass()))) {
            return;
        }

        // The old card is closed before the reference is replaced, including when the new card is
        // null.
        if (mLoadedItem != null) {
            mLoadedItem.onClosed();
        }

        mLoadedItem = card;
    }
}
