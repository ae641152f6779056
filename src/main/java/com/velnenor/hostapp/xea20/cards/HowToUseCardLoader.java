/*
 * Builds the first-page card that introduces how to use the app. Each background load returns a
 * new HowToUseCardItem whose tap runnable opens HowToUseActivity and whose text is formatted with
 * the app name.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Intent;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.HowToUseActivity;
import com.velnenor.hostapp.xea20.cards.FirstRunCardPreferenceManager.FirstRunCardType;

public class HowToUseCardLoader extends BaseFirstRunCardLoader {

    /**
     * Runs when the card is tapped; the new-task flag lets startActivity work from the loader's
     * context, which need not be an Activity.
     */
    private final Runnable mFirstCardTapRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getContext(), HowToUseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };

    public HowToUseCardLoader(final int viewType) {
        super(viewType);
    }

    @Override
    protected FirstRunCardType getFirstRunCardType() {
        return FirstRunCardType.HOW_TO_USE;
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // A fresh item is built on every load, so this card is shown whenever the loader runs; the
        // type passed matches getFirstRunCardType.
        return new HowToUseCardItem(mViewType, true, R.string.host_strings_how_to_use_txt,
                R.string.host_strings_how_to_use_desc_txt, R.drawable.card_p_guide,
                R.drawable.card_sss_guide, mFirstCardTapRunnable, FirstRunCardType.HOW_TO_USE);
    }

    private class HowToUseCardItem extends FirstRunCardItem {

        public HowToUseCardItem(final int viewType,
                                final boolean isFocusable,
                                final int titlePreferenceSummary,
                                final int descriptionRes,
                                final int imagePortrait,
                                final int imageSmallSize,
                                final Runnable tapRunnable,
                                final FirstRunCardType type) {
            super(viewType, isFocusable, titlePreferenceSummary, descriptionRes, imagePortrait,
                    imageSmallSize, tapRunnable, type);
        }

        /**
         * Formats the given string resource with the app name as its single format argument, so
         * title and description strings can hold a placeholder for it; a string without a
         * placeholder is shown unchanged.
         */
        @Override
        protected void setText(final TextView textView, int textResourceId) {
            String appFriendlyName = getContext().getString(R.string.app_name);
            String text = getContext().getString(textResourceId, appFriendlyName);
            textView.setText(text);
        }
    }
}
