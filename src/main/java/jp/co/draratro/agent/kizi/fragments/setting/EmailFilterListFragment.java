/*
 * Lists the host EmailFilterEditActivity's filter items with one checkbox per row and tracks which
 * rows are ticked. setupList sizes a boolean array to the item list and binds the adapter. A row
 * tap flips its checkbox, copies the state into that array, and reports the new count and
 * delete-button state to the activity. onViewCreated must call setupList before anything reads the
 * count, since the array is null until then.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.kizi.activities.EmailFilterEditActivity;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * メールの送信者・件名フィルタを削除するためのリストUI
 * Deleteボタンはアクティビティ側となる点に注意
 */
public class EmailFilterListFragment extends LeakWatchedFragment {

    private final Logger mLogger = LoggerFactory.getLogger(MagicwordEditFragment.class);
    private EmailFilterEditActivity activity;
    /**
     * Parallel to activity.getFilterItems(): index i holds whether row i is ticked; recreated all
     * false on each setupList.
     */
    private boolean[] checkedItems;
    private LinearLayout listHolder;
    private View mRootView;

    private String describeFilter(EmailFilterItem item) {
        // Throws NullPointerException for an item lacking a type or a word, before any string is
        // formatted.
        Preconditions.checkNotNull(item.getType());
        Preconditions.checkNotNull(item.getWord());
        String res = "";
        // The word is placed into a sender or subject format string; any other type yields an
        // empty description.
        switch (item.getType()) {
            case SENDER:
                // 送信者アドレスの場合
                res = getString(AppResource.StringRes.sagent_list_filter_sender, item.getWord());
                break;
            case SUBJECT:
                // 件名の場合
                res = getString(AppResource.StringRes.sagent_list_filter_subject, item.getWord());
                break;
            default:
        }
        return res;
    }

    private void setupList() {
        listHolder.removeAllViews();
        // Sized from the activity's item list here, so setupList must run again whenever that list
        // changes length to keep positions and indices aligned.
        checkedItems = new boolean[activity.getFilterItems().size()];
        activity.getLayoutInflater().inflate(AppResource.Layout.sagent_emailfilter_list_listview, listHolder);
        FilterItemAdapter adapter = new FilterItemAdapter(activity, activity.getFilterItems());
        ListView listView = (ListView) mRootView.findViewById(AppResource.Id.filter_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = (CheckBox) view.findViewById(AppResource.Id.row_checkbox);
                // The row's checkbox is toggled from the tap and its new state copied into
                // checkedItems, which getView uses to restore rows as they are recycled.
                cb.setChecked(!cb.isChecked());
                checkedItems[position] = cb.isChecked();
                activity.updateSelectedCount(getCheckedCount());
                updateButtons();
            }
        });
    }

    private void updateButtons() {
        if (getCheckedCount() > 0) {
            activity.enableDeleteButton();
        } else {
            activity.disableDeleteButton();
        }
    }

    private void attachActivity(Activity context) {
        mLogger.debug("onAttachActivity is called.");
        activity = EmailFilterEditActivity.class.cast(context);
    }

    public boolean[] getCheckedItems() {
        // Returns the array itself, not a copy.
        return checkedItems;
    }

    public int getCheckedCount() {
        int count = 0;
        // Counts the true entries; e.g. {true, false, true} gives 2.
        for (int i=0; i<checkedItems.length; i++) {
            if (checkedItems[i]) {
                count++;
            }
        }
        return count;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity context) {
        mLogger.debug("onAttach is called.");
        super.onAttach(context);
        // From 6.0 on, the Context overload does the attach, so returning here means
        // attachActivity runs once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        attachActivity(context);
    }

    /**
     * Android 6.0以上でattachされる関数
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        attachActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(AppResource.Layout.sagent_emailfilter_list_fragment, container, false);
        listHolder = (LinearLayout) mRootView.findViewById(AppResource.Id.content_holder);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
        // Reports zero selected and disables delete on first display, since the new array starts
        // all false.
        activity.updateSelectedCount(getCheckedCount());
        updateButtons();
    }

    /**
     * フィルタ項目のリスト表示用 ArrayAdapter
     */
    private class FilterItemAdapter extends ArrayAdapter<EmailFilterItem> {

        private LayoutInflater mLayoutInflater;

        public FilterItemAdapter(Context context, List<EmailFilterItem> objects) {
            super(context, 0, objects);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EmailFilterItem item = getItem(position);

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(AppResource.Layout.sagent_emailfilter_edit_list_row, null);
            }

            TextView contentView = (TextView) convertView.findViewById(AppResource.Id.row_textview);
            contentView.setText(describeFilter(item));

            CheckBox checkBox = (CheckBox) convertView.findViewById(AppResource.Id.row_checkbox);
            // Restores the state from checkedItems because convertView may come from another
            // position with a stale tick.
            checkBox.setChecked(checkedItems[position]);

            return convertView;
        }
    }
}
