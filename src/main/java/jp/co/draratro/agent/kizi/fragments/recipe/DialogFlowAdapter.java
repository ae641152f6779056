package jp.co.draratro.agent.kizi.fragments.recipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The history list: one row per dialog flow, each row built by {@link DialogViewBuilder}. The last
 * row also gets the open confirmation's choices, sample phrases after a request that failed, and
 * a compact spacer as high as the overlay (the animated ring and the navigation bar) so its last
 * item can be scrolled above it.
 *
 * <p>A row is a wrapper whose first child is the flow's column, so the history fragment finds the
 * flow's items one level down.</p>
 */
public class DialogFlowAdapter extends BaseAdapter {

    private final Logger mLogger = LoggerFactory.getLogger(DialogFlowAdapter.class);

    private final SAgentActivity mActivity;
    private final List<DialogFlow> mFlows;

    private int mCentauriHeight;
    private int mNavigationBarHeight;
    private int mListViewHeight;
    private float mDensity = 1f;
    private int mFirstChildIndex;

    public DialogFlowAdapter(final SAgentActivity activity, final List<DialogFlow> flows) {
        mActivity = activity;
        mFlows = flows;
    }

    /**
     * @param height height of the animated ring above the list, in pixels
     */
    public void setCentauriHeight(final int height) {
        mCentauriHeight = height;
    }

    /**
     * @param height height of the navigation bar, in pixels
     */
    public void setNavigationBarHeight(final int height) {
        mNavigationBarHeight = height;
    }

    /**
     * @param height height of the list, in pixels; 0 before the list is laid out
     */
    public void setListViewHeight(final int height) {
        mListViewHeight = height;
    }

    /**
     * @param density display density, pixels per dp
     */
    public void setDensity(final float density) {
        mDensity = density;
    }

    /**
     * @param index index of the first item of the last row not yet revealed by the history's
     *              animation; items before it are shown as they are
     */
    public void setFirstChildIndex(final int index) {
        mFirstChildIndex = index;
    }

    @Override
    public int getCount() {
        return mFlows.size();
    }

    @Override
    public Object getItem(final int position) {
        return mFlows.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final DialogFlow flow = mFlows.get(position);
        final DialogViewBuilder builder = DialogViewBuilder.getInstance();

        final LinearLayout row = new LinearLayout(mActivity);
        row.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout column = (LinearLayout) builder.buildFlowView(mActivity, flow);
        row.addView(column);

        if (position == mFlows.size() - 1 && column.getChildCount() > 0) {
            final View confirmView = builder.createConfirmView(mActivity, flow);
            if (confirmView != null) {
                column.addView(confirmView);
            }
            if (endedWithError(flow)) {
                column.addView(new ExamplePhraseView(mActivity, localeTag(), position));
            }
            // Items already revealed stay shown when the list is rebuilt.
            for (int i = 0; i < mFirstChildIndex && i < column.getChildCount(); i++) {
                column.getChildAt(i).setVisibility(View.VISIBLE);
            }
            int spacer = mCentauriHeight + mNavigationBarHeight;
            if (mListViewHeight > 0 && spacer > mListViewHeight) {
                spacer = mListViewHeight;
            }
            mLogger.debug("getView() last row spacer={}px", spacer);
            column.addView(new EmptyView(mActivity, (int) (spacer / mDensity), false, true));
        }
        return row;
    }

    private static boolean endedWithError(final DialogFlow flow) {
        final DialogItem last = flow.peekLast();
        if (!(last instanceof KiziSystemDialogItem)) {
            return false;
        }
        final SAgentErrorCode errorCode = ((KiziSystemDialogItem) last).getErrorCode();
        return errorCode != null && errorCode != SAgentErrorCode.NO_ERROR;
    }

    private String localeTag() {
        final VoiceModel voiceModel = mActivity.getModel(ModelType.VOICE);
        final Locale locale = voiceModel == null ? null : voiceModel.getCurrentLocale();
        return (locale != null ? locale : Locale.US).toString();
    }
}
