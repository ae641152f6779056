/*
 * Supplies the first-run card for Lingxi: each time loading starts, it builds one closable card
 * item if CardUtil says the card should show, and the background load returns that cached item.
 * Tapping the card opens LingxiTopActivity in a new task. Pressing its close button records a
 * closed state through CardUtil. The item is created at most once per loader and is then reused on
 * later loads.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Intent;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.LingxiTopActivity;
import com.velnenor.hostapp.xea20.util.CardUtil;

/**
 * Small card for Lingxi.
 */
public class LingxiCardLoader extends BaseFirstRunCardLoader {

    private final Runnable mFirstCardTapRunnable = new Runnable() {
        @Override
        public void run() {
            // Start Activity.
            Intent i = new Intent(getContext(), LingxiTopActivity.class);
            // NEW_TASK lets the start succeed when the loader's context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
        }
    };
    private ClosableCardItem mClosableCardItem;
    private final ClosableCardItem.CloseButtonClickListener mCloseButtonClickListener
            = new ClosableCardItem.CloseButtonClickListener() {
        @Override
        public void onCloseButtonClicked() {
            // Only stores the flag here. Whether the card shows again is decided by
            // CardUtil.shouldShowLingxiCard on the next start.
            CardUtil.putLingxiSmallCardClosedState(getContext(), true);
        }
    };

    public LingxiCardLoader(int viewTypeId) {
        super(viewTypeId);
    }

    @Override
    protected FirstRunCardPreferenceManager.FirstRunCardType getFirstRunCardType() {
        return FirstRunCardPreferenceManager.FirstRunCardType.LINGXI;
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // Returns null until onStartLoading has created the item, for example when the card was
        // not meant to show.
        return mClosableCardItem;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // The check runs on every start. Once the item exists it is kept, so a later false result
        // does not clear it.
        if (CardUtil.shouldShowLingxiCard(getContext())) {
            createLingxiCardItem();
        }
    }

    private void createLingxiCardItem() {
        // The guard keeps one item across repeated starts, so the same runnable and listener stay
        // attached.
        if (mClosableCardItem == null) {
            mClosableCardItem = new ClosableCardItem(mViewType, true,
                    R.string.host_strings_lingxi_title_txt,
                    R.string.host_strings_lingxi_short_desc_txt,
                    R.drawable.card_p_lingxi,
                    R.drawable.card_s_lingxi,
                    mFirstCardTapRunnable,
                    FirstRunCardPreferenceManager.FirstRunCardType.LINGXI,
                    mCloseButtonClickListener, false);
        }
    }
}
