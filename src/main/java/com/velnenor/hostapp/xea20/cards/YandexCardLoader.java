/*
 * Provides a closable card that opens YandexTopActivity. onStartLoading consults CardUtil and
 * builds the item at most once, loadInBackground returns it (or null if it was never built), and
 * closing stores the closed state through CardUtil.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Intent;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.YandexTopActivity;
import com.velnenor.hostapp.xea20.cards.FirstRunCardPreferenceManager.FirstRunCardType;
import com.velnenor.hostapp.xea20.util.CardUtil;

public class YandexCardLoader extends BaseFirstRunCardLoader {

    /**
     * The new-task flag is needed because the loader's context need not be an Activity.
     */
    private final Runnable mFirstCardTapRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getContext(), YandexTopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };

    private ClosableCardItem mClosableCardItem;

    /**
     * Only records the closed state; the item already built stays in the field.
     */
    private final ClosableCardItem.CloseButtonClickListener mCloseButtonClickListener =
        new ClosableCardItem.CloseButtonClickListener() {
            @Override
            public void onCloseButtonClicked() {
                //closed Yandex small card
                CardUtil.putYandexSmallCardClosedState(getContext(), true);
            }
        };

    public YandexCardLoader(final int viewType) {
        super(viewType);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Checked on each start, but a true result after the item exists reuses it rather than
        // building another.
        if (CardUtil.shouldShowYandexCard(getContext())) {
            createYandexCardItem();
        }
    }

    /**
     * Passes false as the last argument, as MyDaizCardLoader does, while the survey and
     * update-history cards pass true.
     */
    protected void createYandexCardItem() {

        if (mClosableCardItem == null) {
            mClosableCardItem = new ClosableCardItem(mViewType,
                    true,
                    R.string.host_strings_yandex_title_txt,
                    R.string.host_strings_yandex_short_desc_txt,
                    R.drawable.card_p_yandex,
                    R.drawable.card_s_yandex,
                    mFirstCardTapRunnable,
                    FirstRunCardType.YANDEX,
                    mCloseButtonClickListener,
                    false);
        }
    }

    @Override
    protected FirstRunCardType getFirstRunCardType() {
        return FirstRunCardType.YANDEX;
    }

    /**
     * Null when shouldShowYandexCard was false on every start so far.
     */
    @Override
    protected FirstPageItem loadInBackground() {
        return mClosableCardItem;
    }
}
