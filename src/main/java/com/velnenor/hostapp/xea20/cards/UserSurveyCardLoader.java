/*
 * Offers a closable card that opens a user survey web page. onStartLoading asks CardUtil whether
 * to show it and creates the item once; loadInBackground returns that item or null. Closing
 * cancels a notification and stores the closed state through CardUtil.
 */
package com.velnenor.hostapp.xea20.cards;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.cards.FirstRunCardPreferenceManager.FirstRunCardType;
import com.velnenor.hostapp.xea20.util.CardUtil;

public class UserSurveyCardLoader extends BaseFirstRunCardLoader {

    private ClosableCardItem mClosableCardItem;

    /**
     * Opens the URL from CardUtil with an ACTION_VIEW intent in a new task, so whichever app
     * handles the link displays it.
     */
    private final Runnable mFirstCardTapRunnable = new Runnable() {
        @Override
        public void run() {
            Uri uri = Uri.parse(CardUtil.getUserSurveyCardUrl(getContext()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };

    /**
     * NotificationManager.cancel has no effect when no notification with that id is showing, so it
     * runs unconditionally on each close.
     */
    private ClosableCardItem.CloseButtonClickListener mCloseButtonClickListener = new ClosableCardItem.CloseButtonClickListener() {
        @Override
        public void onCloseButtonClicked() {
            NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(2);

            //closed survey small card
            CardUtil.putUserSurveySmallCardClosedState(getContext(), true);
        }
    };

    public UserSurveyCardLoader(int viewType) {
        super(viewType);
    }

    @Override
    protected FirstRunCardType getFirstRunCardType() {
        return FirstRunCardType.USER_SURVEY;
    }

    @Override
    protected FirstPageItem loadInBackground() {
        return mClosableCardItem;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // The item is created at most once; if this check fails on every start, loadInBackground
        // returns null.
        if (CardUtil.shouldShowUserSurveyCard(getContext())) {
            createUserSurveyCardItem();
        }
    }

    /**
     * The null guard keeps one item across repeated starts; the same drawable serves both image
     * sizes.
     */
    protected void createUserSurveyCardItem() {

        if (mClosableCardItem== null) {
            mClosableCardItem = new ClosableCardItem(mViewType,
                    true,
                    R.string.host_strings_user_survey_card_title_txt,
                    R.string.host_strings_user_survey_card_desc_txt,
                    R.drawable.card_sss_announce,
                    R.drawable.card_sss_announce,
                    mFirstCardTapRunnable,
                    FirstRunCardType.USER_SURVEY,
                    mCloseButtonClickListener,
                     true);
        }
    }
}
