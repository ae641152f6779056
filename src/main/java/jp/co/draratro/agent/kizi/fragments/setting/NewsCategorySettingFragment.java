/*
 * Shows the news categories in a draggable list, lets the user reorder them, and stores the order
 * through the setting controller when the screen pauses. onViewCreated compares the user's stored
 * order with the category names the news model gives for the current locale. It keeps the stored
 * order unless isCategoryListChanged reports a difference, then turns the chosen names into the
 * mCategoryItems array. The adapter, the drag listener and onPause all read or change that one
 * array. The drag listener also sets mDragPosition, which the adapter uses to hide the row being
 * dragged. bindActivity must run before onViewCreated, because it fetches the user setting and
 * voice models.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.recipe.news.NewsModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.activities.NewsCategorySettingActivity;
import jp.co.draratro.agent.kizi.model.setting.NewsCategoryItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NewsCategorySettingFragment.java
 */
public class NewsCategorySettingFragment extends LeakWatchedFragment {

    /** Default log */
    private final Logger mLogger = LoggerFactory.getLogger(NewsCategorySettingFragment.class);

    /** Handled activity */
    private NewsCategorySettingActivity mActivity;
    /** VoiceModel */
    private VoiceModel mVoiceModel;
    /** User setting model */
    private UserSettingModel mUserSettingModel;
    /** Root view */
    private View mRootView;
    /** News categories list view */
    private NewsCategoryListView mListView;

    /** News categories to set list */
    private NewsCategoryItem[] mCategoryItems;
    /** Dragging position */
    int mDragPosition = -1;

    /**
     * Return true if old fetched category list should be update.
     * @param oldCategoryList old fetched category name list
     * @return true if old category list should be update.
     */
    private boolean isCategoryListChanged(List<String> oldCategoryList) {
        List<String> newList = loadCategoryNames();
        boolean result = false;

        // Order is ignored. Old [a, b] with new [b, a] counts as unchanged; old [a, b] with new
        // [a, c] counts as changed because b is missing from the new list. An empty stored list
        // always counts as changed, so a first run takes the fetched names.
        if (oldCategoryList.isEmpty() || newList.size() != oldCategoryList.size()) {
            result = true;
        }
        // check if any elements is different
        for (String oldKey : oldCategoryList) {
            if (newList.indexOf(oldKey) == -1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Set category items to list.
     * @param fetchList fetched category name list.
     */
    private void setCategoryItems(List<String> fetchList) {
        // Null or empty input leaves mCategoryItems as it was, possibly null. In that case the
        // list shows no rows and onPause saves nothing.
        if(fetchList == null || fetchList.isEmpty()){
            return;
        }
        // The array is sized only when first allocated; later calls write into the existing array.
        if(mCategoryItems == null){
            mCategoryItems = new NewsCategoryItem[fetchList.size()];
        }
        int idx = 0;
        for(String name : fetchList){
            // Ids are the one-based position as text, so the third name gets "3". They are not
            // renumbered when rows are dragged.
            mCategoryItems[idx] = new NewsCategoryItem(String.valueOf(idx + 1), name);
            idx ++;
        }
    }

    /**
     * Build category name list.
     * @return category name list created from mCategoryItems.
     */
    private List<String> buildCategoryNameList() {
        if (mCategoryItems != null) {
            List<String> categoryNames = new ArrayList<String>();
            for (int idx = 0; idx < mCategoryItems.length; idx++) {
                categoryNames.add(mCategoryItems[idx].getName());
            }
            return categoryNames;
        }
        // Returns null when nothing was loaded. onPause checks mCategoryItems first, so this null
        // is never passed on.
        return null;
    }

    /**
     * Load fetched category names.
     * @return fetched category names
     */
    private List<String> loadCategoryNames(){
        NewsModel newsModel = (NewsModel) mActivity.getModel(ModelType.NEWS);
        // The fetched names depend on the locale the voice model reports at the moment of the
        // call.
        return newsModel.getCategoryNameList(mVoiceModel.getCurrentLocale());
    }

    /**
     * Bind Activity
     * @param activity parent Activity
     */
    private void bindActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        mActivity = NewsCategorySettingActivity.class.cast(activity);
        // Both models are cached here, so onViewCreated and loadCategoryNames depend on attachment
        // having happened first.
        mUserSettingModel = (UserSettingModel) mActivity.getModel(ModelType.USER_SETTING);
        mVoiceModel = (VoiceModel) mActivity.getModel(ModelType.VOICE);
    }

    /**
     * Return category id for key.
     * @param key category name
     * @return category id
     */
    private String getCategoryId(String key){
        // The two string arrays are parallel: the key's index in the name array picks the entry at
        // the same index in the id array. A key missing from the name array gives "".
        String[] keyList = getResources().getStringArray(AppResource.ArrayRes.sagent_news_category_list_name);
        for(int idx = 0; idx < keyList.length; idx++){
            if(keyList[idx].equals(key)){
                return getResources().getStringArray(AppResource.ArrayRes.sagent_news_category_name_id)[idx];
            }
        }
        return "";
    }

    /**
     * Set category list to display UI.
     */
    public void setupCategoryList(){
        // The adapter holds no copy of the data and reads mCategoryItems on every call, so
        // invalidateViews after a reorder is enough to show the new order.
        mListView.setAdapter(new CategoryListAdapter(mActivity));
        mListView.setDragListener(new CategoryDragListener());
        mListView.setSortable(true);
    }

    /**{@inheritDoc}*/
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        bindActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        bindActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(AppResource.Layout.sagent_news_category_setting_fragment, container, false);
        return mRootView;
    }

    /**{@inheritDoc}*/
    @Override
    public void onPause() {
        super.onPause();
        // Stores the current order, including any drags, each time the fragment pauses, so no
        // separate save action is needed.
        SettingController controller = (SettingController) mActivity.getController(ControllerRegistry.ControllerType.SETTING);
        if (mCategoryItems != null) {
            controller.setNewsCategoryList(buildCategoryNameList());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLogger.debug("onViewCreated");
        List<String> oldCategoryList = mUserSettingModel.getNewsCategoryList();

        List<String> listToSet = null;
        if (isCategoryListChanged(oldCategoryList)) {
            listToSet = loadCategoryNames();
        } else {
            listToSet = oldCategoryList;
        }
        setCategoryItems(listToSet);

        // The list view is looked up only after mCategoryItems has been filled, and
        // setupCategoryList needs it to be non-null.
        mListView = (NewsCategoryListView)mRootView.findViewById(AppResource.Id.category_list);
        setupCategoryList();
    }

    /**
     * Drag listener for news categories list.
     */
    class CategoryDragListener extends NewsCategoryListView.DefaultDragListener {
        @Override
        public int onPositionChanged(int from, int to) {
            // Returns the row's new position for the list view to track. A negative position
            // returns from unchanged, and when no items are loaded, from is also returned and
            // nothing moves.
            int ret = from;
            if (from < 0 || to < 0) {
                return ret;
            }
            if (from == to) {
                return from;
            }
            if (mCategoryItems != null) {
                // Moves one element and shifts the ones in between. For [A, B, C, D] moving from 1
                // to 3, B is saved, C and D shift left to give [A, C, D, D], then B is written at
                // 3 for [A, C, D, B]. Moving from 3 to 1 shifts the elements right instead.
                if (from < to) {
                    NewsCategoryItem tmpItem = mCategoryItems[from];
                    while (from < to) {
                        mCategoryItems[from] = mCategoryItems[from + 1];
                        from++;
                    }
                    mCategoryItems[to] = tmpItem;
                } else if (from > to) {
                    NewsCategoryItem tmpItem = mCategoryItems[from];
                    while (from > to) {
                        mCategoryItems[from] = mCategoryItems[from - 1];
                        from--;
                    }
                    mCategoryItems[to] = tmpItem;
                }
                // Marks the destination row as the dragged one so getView hides it, then redraws
                // all visible rows.
                mDragPosition = to;
                mListView.invalidateViews();

                ret = to;
            }
            return ret;
        }

        @Override
        public boolean canDropAt(int from, int to) {
            // Clears the hidden row before the drop decision so every row shows again, then defers
            // to the default rule.
            mDragPosition = -1;
            mListView.invalidateViews();
            return super.canDropAt(from, to);
        }

        @Override
        public int onDragStarted(int position) {
            // Hides the picked-up row while it is dragged and returns its position unchanged.
            mDragPosition = position;
            mListView.invalidateViews();
            return position;
        }
    }

    /**
     * News categories custom adapter.
     */
    private class CategoryListAdapter extends ArrayAdapter {
        /** LayoutInflater */
        private final LayoutInflater mInflater;
        /**
         * Constructor.
         * @param context context
         */
        public CategoryListAdapter(Context context) {
            // Passes only the row layout and no data, because getCount and getItem read
            // mCategoryItems directly.
            super(context, AppResource.Layout.sagent_news_category_setting_list_item);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            if (mCategoryItems != null) {
                return mCategoryItems.length;
            } else {
                return 0;
            }
        }

        /**
         * Return news category.
         * @param position item position in ListView
         * @return item at position
         */
        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are row positions, so an item's id changes as rows move.
            return position;
        }

        /**
         * Return ListView item view.
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(
                        AppResource.Layout.sagent_news_category_setting_list_item, parent, false);
            }

            TextView vwNo = (TextView) convertView.findViewById(AppResource.Id.c_no);
            // The number shown is the row's current position plus one, so after a drag the
            // numbering follows the new order rather than the item's stored id.
            vwNo.setText(String.valueOf(position + 1));

            TextView vwName = (TextView) convertView.findViewById(AppResource.Id.c_name);
            if(mCategoryItems != null) {
                // The text shown is the value getCategoryId maps from the stored name, which is
                // empty when the name is not in the resource array.
                vwName.setText(getCategoryId(mCategoryItems[position].getName()));
            }

            ImageView dragIcon = (ImageView) convertView.findViewById(AppResource.Id.drag_icon);
            // A new touch listener is set each time the row is drawn. A press on the drag icon
            // tells the list view the icon was touched, and returning false lets the event
            // continue to the list.
            dragIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        mListView.setDragIconTouched(true);
                    }
                    return false;
                }
            });

            int visibility = View.VISIBLE;
            // Rows are recycled, so visibility is set on every call; otherwise a row hidden during
            // a drag could stay hidden when reused for another position.
            if (mDragPosition == position) {
                visibility = View.INVISIBLE;
            }
            convertView.setVisibility(visibility);

            return convertView;
        }

        /**
         * Return news category at position in current list.
         * @param position target row id of Category
         * @return category item at position
         */
        public NewsCategoryItem getItemAt(final int position) {
            NewsCategoryItem item = null;
            // Returns null when no items are loaded; position must lie within the array.
            if (mCategoryItems != null) {
                item = mCategoryItems[position];
            }
            return item;
        }
    }
}
