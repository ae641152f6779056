/*
 * Renders a card that takes one of two forms inside a single close_button_card layout: a large
 * first-run view, or a small view with a close button. bindViewHolder reads the card type's
 * first-run flag from a FirstRunCardPreferenceManager and shows the large form only while that
 * flag is true and the card is not small-only. A tap runs the supplied Runnable and, for cards
 * that are not small-only, clears the flag so later binds show the small form. Pressing the close
 * button notifies the listener and hides the small view of the holder bound last.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea20.R;

/**
 * This generic class implement the behavior of a closable card.
 */
public class ClosableCardItem extends FirstPageItem {
    
    /**
     * Called when the close button of the small view is pressed, before that small view is hidden.
     */
    public interface CloseButtonClickListener {
        void onCloseButtonClicked();
    }

    public static class ClosableCardViewHolderFactory implements ViewHolderFactory {

        /**
         * Constructor.
         */
        public ClosableCardViewHolderFactory() {
        }

        @Override
        public ClosableCardViewHolder createViewHolder(final ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the item view itself. Inflating
            // with the parent still applies its layout params.
            View root = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.close_button_card,
                    parent,
                    false);

            return new ClosableCardViewHolder(root);
        }
    }

    /**
     * Looks up the views of both card forms once, so each bind only toggles and fills them.
     */
    public static class ClosableCardViewHolder extends RecyclerView.ViewHolder {

        public final View mSmallView;

        public final View mFirstRunView;
        
        public final View mSmallDisabledViewMask;

        public final ImageView mSmallImage;

        public final TextView mSmallText;

        public final TextView mSmallSubText;
        
        public final Button mCloseButton;
        
        public final View mFirstRunDisabledViewMask;

        public final ImageView mFirstImage;

        public final TextView mFirstRunText;

        public final TextView mFirstRunSubText;

        public ClosableCardViewHolder(View itemView) {
            super(itemView);
            mSmallView = itemView.findViewById(R.id.small_card_view);
            mFirstRunView = itemView.findViewById(R.id.first_run_card_view);
            
            mSmallDisabledViewMask = itemView.findViewById(R.id.small_card_disable_view);
            mSmallImage = (ImageView) itemView.findViewById(R.id.ui_xer10_simple_card_icon);
            mSmallText = (TextView) itemView.findViewById(R.id.ui_xer10_simple_card_text_row1);
            mSmallSubText = (TextView) itemView.findViewById(R.id.ui_xer10_simple_card_text_row2);
            
            mCloseButton = (Button) itemView.findViewById(R.id.close_button);
            
            mFirstRunDisabledViewMask = itemView.findViewById(R.id.first_card_disable_view);
            mFirstImage = (ImageView) itemView.findViewById(R.id.ui_buttonless_card_image);
            mFirstRunText = (TextView) itemView.findViewById(R.id.ui_buttonless_card_header);
            mFirstRunSubText = (TextView) itemView.findViewById(R.id.ui_buttonless_card_text);
        }
    }
    
    /**
     * String resource used as the title in either form; the card has no separate small-form title.
     */
    private int mTitleResId;
    
    private int mTextResId;

    private int mFirstRunImageResId;

    private int mSmallImageResId;

    private boolean mIsEnable;

    private Runnable mRunnable;
    
    private FirstRunCardPreferenceManager.FirstRunCardType mCardType;
    
    /**
     * Should the small card be displayed on its own
     */
    private boolean mIsOnlySmallCard;
    
    /**
     * Holder from the most recent bind; the close handler hides the small view of this holder.
     */
    private ClosableCardViewHolder mViewHolder;
    
    private CloseButtonClickListener mCloseButtonClickListener;

    /**
     * shouldBeOnlySmallCard true makes every bind show the small form, and taps then leave the
     * stored flag unchanged.
     */
    public ClosableCardItem(int viewType, boolean isEnable, int title, int text, int firstRunImage,
            int smallImage, Runnable runnable, FirstRunCardPreferenceManager.FirstRunCardType cardType, 
            CloseButtonClickListener closeButtonClickListener, boolean shouldBeOnlySmallCard) {
        super(viewType);
        mIsEnable = isEnable;
        mTitleResId = title;
        mTextResId = text;
        mFirstRunImageResId = firstRunImage;
        mSmallImageResId = smallImage;
        mRunnable = runnable;
        mCardType = cardType;
        mCloseButtonClickListener = closeButtonClickListener;
        mIsOnlySmallCard = shouldBeOnlySmallCard;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder holder) {
        mViewHolder  = (ClosableCardViewHolder) holder;
        // A new manager on each bind reads the current flag from the default shared preferences
        // under the key for mCardType.
        final FirstRunCardPreferenceManager firstRunCardManager = new FirstRunCardPreferenceManager(
                context, mCardType);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRunnable.run();
                // Small-only cards never reach the large form, so their flag is left untouched.
                if (!mIsOnlySmallCard)
                {
                    firstRunCardManager.setDisplayFirstRunCard(false);
                }
            }
        };
        // Example: the flag is not yet stored, so isDisplayFirstRunCard returns the default true
        // and a normal card shows the large view. After one tap false is written, and the next
        // bind takes the else branch.
        if (firstRunCardManager.isDisplayFirstRunCard() && !mIsOnlySmallCard)
        {
            // Each branch hides the other form, so a recycled holder never shows both forms at
            // once.
            mViewHolder.mSmallView.setVisibility(View.GONE);
            
            mViewHolder.mFirstRunView.setVisibility(View.VISIBLE);
            mViewHolder.mFirstRunView.setOnClickListener(onClickListener);
            // A disabled view does not deliver clicks, so the Runnable cannot run while the mask
            // is visible.
            mViewHolder.mFirstRunView.setEnabled(mIsEnable);
            mViewHolder.mFirstRunText.setText(mTitleResId);
            setText(mViewHolder.mFirstRunSubText, mTextResId);
            mViewHolder.mFirstImage.setImageResource(mFirstRunImageResId);
            if (mIsEnable) {
                mViewHolder.mFirstRunDisabledViewMask.setVisibility(View.GONE);
            } else {
                mViewHolder.mFirstRunDisabledViewMask.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mViewHolder.mFirstRunView.setVisibility(View.GONE);
            
            mViewHolder.mSmallView.setVisibility(View.VISIBLE);
            mViewHolder.mSmallView.setOnClickListener(onClickListener);
            mViewHolder.mSmallView.setEnabled(mIsEnable);
            mViewHolder.mSmallText.setText(mTitleResId);
            setText(mViewHolder.mSmallSubText, mTextResId);
            mViewHolder.mSmallImage.setImageResource(mSmallImageResId);
            // The close button exists only in the small form, so its handler is set only here.
            mViewHolder.mCloseButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The listener must be non-null whenever a card can show its small form.
                    mCloseButtonClickListener.onCloseButtonClicked();
                    mViewHolder.mSmallView.setVisibility(View.GONE);
                }
            });
            if (mIsEnable) {
                mViewHolder.mSmallDisabledViewMask.setVisibility(View.GONE);
            } else {
                mViewHolder.mSmallDisabledViewMask.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Sets the text to a TextView.
     * 
     * @param textView TextView.
     * @param resId Resource Id of the text string.
     */
    protected void setText(TextView textView, int resId) {
        // The single hook used for the sub-text of both forms, so a subclass can change how that
        // text is filled.
        textView.setText(resId);
    }
}
