/*
 * Shows each magic word entry returned by the settings object's pruneMagicwords as a list row with
 * its words, app label and icon, or a placeholder layout when there are none. onAttach binds the
 * hosting MagicwordSettingActivity, and onCreateView inflates the root with an empty content
 * holder. onViewCreated then fetches the settings object and calls refreshList. Tapping a row
 * starts MagicwordEditActivity for a result, passing the row's position. refreshList is public and
 * rebuilds the holder from scratch on every call.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.kizi.activities.MagicwordEditActivity;
import jp.co.draratro.agent.kizi.activities.MagicwordSettingActivity;
import jp.co.draratro.agent.kizi.misc.MagicwordSettings;
import jp.co.draratro.agent.kizi.model.setting.MagicwordItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MagicwordSettingFragment.java
 */
public class MagicwordSettingFragment extends LeakWatchedFragment {
    /** for logging */
    private final Logger mLogger = LoggerFactory.getLogger(MagicwordSettingFragment.class);

    /** Activity */
    private MagicwordSettingActivity mActivity;
    /** view */
    private View mRootView;
    /**
     * Settings object from the activity. It is null until onViewCreated, and refreshList does
     * nothing while it is null.
     */
    private MagicwordSettings mStore;
    /** list */
    private LinearLayout mContentHolder;

    public MagicwordSettingFragment() {
        super();
    }

    /**
     * Activityとバインドする
     * 
     * @param activity Activityのインスタンス
     */
    private void bindActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        mActivity = MagicwordSettingActivity.class.cast(activity);
    }

    /**
     * Actual Magicword to List
     */
    public void refreshList() {
        if(mStore == null)
            return;

        // pruneMagicwords supplies the rows, and the position sent to the edit screen is an index
        // into this list.
        List<MagicwordItem> items = mStore.pruneMagicwords();

        // Clearing first keeps repeated calls from stacking a second list or placeholder inside
        // the holder.
        mContentHolder.removeAllViews();

        if(items.size() > 0) {

            mActivity.getLayoutInflater().inflate(AppResource.Layout.sagent_magicword_list_setting_list, mContentHolder);

            // The list layout was just inflated into mContentHolder, which lies inside mRootView,
            // so looking up from the root finds the new ListView.
            ListView listView = (ListView)mRootView.findViewById(AppResource.Id.app_list);

            MagicwordListAdapter adapter = new MagicwordListAdapter(mActivity, items);

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Intent intent = new Intent (mActivity.getApplicationContext(),MagicwordEditActivity.class);
                    intent.putExtra("jp.co.draratro.agent.convoy.activities.EXTRA_MAGICWORD_SELECTED_POSITION", position);
                    // Because the activity's startActivityForResult is used, the result comes back
                    // to the activity with request code 5555, not to this fragment.
                    mActivity.startActivityForResult(intent, 5555);
                }
            });

        } else {

            mActivity.getLayoutInflater().inflate(AppResource.Layout.sagent_magicword_list_setting_nothing, mContentHolder);

        }

    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // In API 23 onAttach(Context context) will be called, so ignore this.
            return;
        }
        bindActivity(activity);
    }

    /** {@inheritDoc} */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        bindActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(AppResource.Layout.sagent_magicword_list_setting_fragment, container, false);
        mContentHolder = (LinearLayout) mRootView.findViewById(AppResource.Id.content_holder);
        return mRootView;
    }

    /**
     * init Magicword list.
     * 
     * @param view View
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mStore = mActivity.getMagicwordSettings();
        refreshList();
    }

    /**
     * Magicword CustomAdapter for List.
     */
    private class MagicwordListAdapter extends ArrayAdapter<MagicwordItem> {
        private final LayoutInflater mInflater;

        public MagicwordListAdapter(Context context, List<MagicwordItem> aData) {
            // The base class gets only the row layout. Rows are added with addAll and drawn by
            // getView below.
            super(context, AppResource.Layout.sagent_magicword_list_setting_item);

            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            addAll(aData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MagicwordItemHolder holder;
            // Row views are recycled. A holder with the three child views is created once per
            // inflated row and kept as its tag, so later calls skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(AppResource.Layout.sagent_magicword_list_setting_item, parent, false);
                holder = new MagicwordItemHolder();

                holder.mWordsView = (TextView) convertView.findViewById(AppResource.Id.words);
                holder.mAppNameView = (TextView) convertView.findViewById(AppResource.Id.app_name);
                holder.mIconView = (ImageView) convertView.findViewById(AppResource.Id.icon);
                convertView.setTag(holder);
            } else {
                holder = (MagicwordItemHolder) convertView.getTag();
            }

            MagicwordItem item = getItem(position);
            String temp = "";
            // Words are joined with " / ", so [hi, bye] becomes "hi / bye".
            for (int i = 0; i < item.getMagicwords().size(); i++) {
                if (!temp.equals("")) {
                    temp += " / ";
                }
                temp += item.getMagicwords().get(i);
            }

            holder.mWordsView.setText(temp);
            // Label and icon are looked up by the settings object for the entry rather than read
            // from the item itself.
            holder.mAppNameView.setText(mStore.getAppLabel(item));
            holder.mIconView.setImageDrawable(mStore.getAppIcon(item));

            return convertView;

        }
    }

    /**
     * for row.
     */
    private static class MagicwordItemHolder {
        /** Words */
        TextView mWordsView;

        /** App name */
        TextView mAppNameView;

        /** App Icon */
        ImageView mIconView;
    }

}
