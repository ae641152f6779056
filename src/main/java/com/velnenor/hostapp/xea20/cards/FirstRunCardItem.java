/*
 * Renders a card that appears as a large first-run view until it is tapped and as a compact view
 * after that, both in the static_card layout. bindViewHolder makes the choice from the card type's
 * flag in FirstRunCardPreferenceManager, which defaults to true. Every tap in either form runs the
 * supplied Runnable and writes false to that flag. When the write happens, a loader that
 * registered the manager's preference listener gets onCardStateChanged and reloads, and the next
 * bind shows the compact form.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea20.R;

/**
 * This generic class implement the behavior of a first run card.
 */
public class FirstRunCardItem extends FirstPageItem {

    public static class FirstRunCardViewHolderFactory implements ViewHolderFactory {

        /**
         * Constructor.
         */
        public FirstRunCardViewHolderFactory() {
        }

        @Override
        public FirstRunCardViewHolder createViewHolder(final ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.static_card,
                    parent,
                    false);

            return new FirstRunCardViewHolder(root);
        }
    }

    /**
     * Holds the views of both forms; there is no close button, unlike the closable card.
     */
    public static class FirstRunCardViewHolder extends RecyclerView.ViewHolder {

        public final View mSmallView;

        public final View mFirstRunView;
        
        public final View mSmallDisabledViewMask;

        public final ImageView mSmallImage;

        public final TextView mSmallText;

        public final TextView mSmallSubText;
        
        public final View mFirstRunDisabledViewMask;

        public final ImageView mFirstImage;

        public final TextView mFirstRunText;

        public final TextView mFirstRunSubText;

        public FirstRunCardViewHolder(View itemView) {
            super(itemView);
            mSmallView = itemView.findViewById(R.id.small_card_view);
            mFirstRunView = itemView.findViewById(R.id.first_run_card_view);
            
            mSmallDisabledViewMask = itemView.findViewById(R.id.small_card_disable_view);
            mSmallImage = (ImageView) itemView.findViewById(R.id.ui_xer10_simple_card_icon);
            mSmallText = (TextView) itemView.findViewById(R.id.ui_xer10_simple_card_text_row1);
            mSmallSubText = (TextView) itemView.findViewById(R.id.ui_xer10_simple_card_text_row2);
            
            mFirstRunDisabledViewMask = itemView.findViewById(R.id.first_card_disable_view);
            mFirstImage = (ImageView) itemView.findViewById(R.id.ui_buttonless_card_image);
            mFirstRunText = (TextView) itemView.findViewById(R.id.ui_buttonless_card_header);
            mFirstRunSubText = (TextView) itemView.findViewById(R.id.ui_buttonless_card_text);
        }
    }
    
    private int mTitleResId;
    
    private int mTextResId;

    private int mFirstRunImageResId;

    private int mSmallImageResId;

    /**
     * Decides whether the visible form accepts clicks and whether its disabled mask is shown.
     */
    private boolean mIsEnable;

    private Runnable mRunnable;
    
    private FirstRunCardPreferenceManager.FirstRunCardType mCardType;

    /**
     * The values are stored as given and used on every bind. The resource ids are not checked
     * here.
     */
    public FirstRunCardItem(int viewType, boolean isEnable, int title, int text, int firstRunImage,
            int smallImage, Runnable runnable, FirstRunCardPreferenceManager.FirstRunCardType cardType) {
        super(viewType);
        mIsEnable = isEnable;
        mTitleResId = title;
        mTextResId = text;
        mFirstRunImageResId = firstRunImage;
        mSmallImageResId = smallImage;
        mRunnable = runnable;
        mCardType = cardType;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder holder) {
        FirstRunCardViewHolder viewHolder  = (FirstRunCardViewHolder) holder;
        // Built per bind so the flag is read fresh each time under the key that mCardType maps to.
        final FirstRunCardPreferenceManager firstRunCardManager = new FirstRunCardPreferenceManager(
                context, mCardType);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRunnable.run();
                // Runs after the Runnable. From the compact form this writes false again, which
                // keeps the flag unchanged.
                firstRunCardManager.setDisplayFirstRunCard(false);
            }
        };
        // Example: a fresh install has no stored value, so getBoolean returns true and the large
        // view is shown. After one tap the stored false sends the next bind to the compact branch.
        if (firstRunCardManager.isDisplayFirstRunCard())
        {
            // Hiding the other form is required because recycled holders may still show the form
            // from their previous bind.
            viewHolder.mSmallView.setVisibility(View.GONE);
            
            viewHolder.mFirstRunView.setVisibility(View.VISIBLE);
            viewHolder.mFirstRunView.setOnClickListener(onClickListener);
            // When mIsEnable is false the view does not deliver clicks, so the flag stays set and
            // the large form remains.
            viewHolder.mFirstRunView.setEnabled(mIsEnable);
            viewHolder.mFirstRunText.setText(mTitleResId);
            setText(viewHolder.mFirstRunSubText, mTextResId);
            viewHolder.mFirstImage.setImageResource(mFirstRunImageResId);
            if (mIsEnable) {
                viewHolder.mFirstRunDisabledViewMask.setVisibility(View.GONE);
            } else {
                viewHolder.mFirstRunDisabledViewMask.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Compact form: same title and sub-text, but it uses the small image resource.
            viewHolder.mFirstRunView.setVisibility(View.GONE);
            
            viewHolder.mSmallView.setVisibility(View.VISIBLE);
            viewHolder.mSmallView.setOnClickListener(onClickListener);
            viewHolder.mSmallView.setEnabled(mIsEnable);
            viewHolder.mSmallText.setText(mTitleResId);
            setText(viewHolder.mSmallSubText, mTextResId);
            viewHolder.mSmallImage.setImageResource(mSmallImageResId);
            if (mIsEnable) {
                viewHolder.mSmallDisabledViewMask.setVisibility(View.GONE);
            } else {
                viewHolder.mSmallDisabledViewMask.setVisibility(View.VISIBLE);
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
        // The single hook used for both sub-text views, so a subclass can change how that text is
        // set.
        textView.setText(resId);
    }
}
