/*
 * Supplies the AnytimeTalk card to the first page and keeps it in step with the accessory
 * connection. onStartLoading first runs the base class start, which registers its own accessory
 * and preference listeners. Only in a supported country does it then fetch the accessory and voice
 * controllers, create the card item once, forward connect and disconnect events to it, and start
 * it with the voice controller. loadInBackground hands back that single item, or null if it was
 * never created. onReset undoes the registration and finishes the item.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Context;
import android.content.Intent;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkSettingsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkWelcomeActivity;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.PhoneUtil;

/**
 * The {@link FirstPageItemLoader} implementation for providing AnytimeTalk card.
 */
public class AnytimeTalkCardLoader extends BaseFirstRunCardLoader {

    /**
     * A separate listener from the base class's private one, so both are registered on the same
     * accessory; this one forwards events to the card item instead of reloading.
     */
    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener =
            new AccessoryConnectionStateListener() {

                @Override
                public void onAccessoryConnected() {
                    // The item is created before this listener is registered in onStartLoading, so
                    // it is non-null when events arrive.
                    mAnytimeTalkCardItem.onAccessoryConnected();
                }

                @Override
                public void onAccessoryConnectionFailed(ConnectionFailedType connectionFailedType) {
                    // not implement
                }

                @Override
                public void onAccessoryDisconnected() {
                    mAnytimeTalkCardItem.onAccessoryDisconnected();
                }
            };

    private final Runnable mFirstCardTapRunnable = new Runnable() {

        @Override
        public void run() {
            Intent intent;
            // Picks the target screen on each tap: settings once setup is recorded as complete,
            // otherwise the welcome screen that starts setup.
            if (new AnytimeTalkSettings(getContext()).isAnytimeTalkSetupCompleted()) {
                // Start AnytimeTalk setting activity.
                intent = new Intent(getContext(), AnytimeTalkSettingsActivity.class);
                // NEW_TASK lets startActivity succeed even when the loader's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else {
                // Start AnytimeTalk setup activity.
                intent = new Intent(getContext(), AnytimeTalkWelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    };

    private AccessoryController mAccessoryController;

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    private AnytimeTalkCardItem mAnytimeTalkCardItem;

    /**
     * Constructor.
     * 
     * @param viewType The viewType of the {@link FirstPageItem}.
     */
    public AnytimeTalkCardLoader(int viewType) {
        super(viewType);
    }

    private void createAnytimeTalkCardItem() {
        // Creates the item only once, so repeated starts reuse the same item and its state.
        if (mAnytimeTalkCardItem == null) {
            mAnytimeTalkCardItem = new AnytimeTalkCardItem(getContext(),
                    mViewType,
                    R.string.anytime_talk_strings_anytime_talk_title_txt,
                    R.string.host_strings_att_initial_setup_introduction_txt,
                    R.string.host_strings_att_initial_setup_introduction_txt,
                    R.drawable.card_p_talk,
                    R.drawable.card_talk_on_crop_center,
                    mFirstCardTapRunnable,
                    FirstRunCardPreferenceManager.FirstRunCardType.ANYTIME_TALK);
        }
    }

    private Accessory getAccessory() {
        if (mAccessoryController == null) {
            mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory",
                    getContext());
        }
        return mAccessoryController.getLastAccessory();
    }

    @Override
    protected FirstRunCardPreferenceManager.FirstRunCardType getFirstRunCardType() {
        return FirstRunCardPreferenceManager.FirstRunCardType.ANYTIME_TALK;
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // Null when the country check in onStartLoading returned early, since only
        // createAnytimeTalkCardItem assigns this field.
        return mAnytimeTalkCardItem;
    }

    @Override
    protected void onReset() {
        // The base reset removes its own accessory listener and the preference listener before
        // this class removes its own.
        super.onReset();
        Accessory accessory = getAccessory();
        accessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
        // Both are set only when the supported-country path of onStartLoading ran.
        if (mAnytimeTalkCardItem != null && mAnytimeTalkVoiceController != null) {
            mAnytimeTalkCardItem.onFinished(mAnytimeTalkVoiceController);
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Returning here still leaves the base class listeners registered by the super call.
        if (!PhoneUtil.isAnytimeTalkSupportedCountry(getContext())) {
            return;
        }
        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory",
                getContext());
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature
                .get("hdl_feature_anytime_talk_voice", getContext());
        createAnytimeTalkCardItem();
        Accessory accessory = getAccessory();
        accessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        mAnytimeTalkCardItem.onStarted(mAnytimeTalkVoiceController);
    }
}
