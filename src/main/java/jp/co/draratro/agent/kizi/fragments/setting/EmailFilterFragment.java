/*
 * Shows the saved email filters as a list inside the host settings activity, or a separate
 * "nothing" layout when there are none. onCreateView inflates the root layout and keeps its
 * content holder; onViewCreated then calls refreshList, which empties that holder, loads the
 * filters from the activity's filter manager and inflates either the list or the empty layout into
 * it. Each row is drawn by the inner adapter, which turns a filter into a string resource chosen
 * by its type. refreshList needs the activity stored at attach and the views kept by onCreateView.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import static com.google.common.base.Preconditions.checkNotNull;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.draratro.agent.client.AppResource.Id;
import jp.co.draratro.agent.client.AppResource.Layout;
import jp.co.draratro.agent.client.AppResource.StringRes;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.kizi.activities.EmailFilterSettingActivity;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for Mail Filter Setting screen.
 */
public class EmailFilterFragment extends LeakWatchedFragment {

    private EmailFilterSettingActivity activity;

    private View mRootView;

    // Container to add filter list and message.
    private LinearLayout contentContainer;

    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterFragment.class);

    /**
     * Formats one filter for display. SENDER and SUBJECT each pick their own string resource and
     * pass the word as the only format argument; any other type gives an empty string. Both type
     * and word must be non-null, or checkNotNull throws NullPointerException before the switch.
     */
    private String getFilterText(EmailFilterItem item) {
        checkNotNull(item.getType());
        checkNotNull(item.getWord());

        int resId;
        Object[] args;
        switch (item.getType()) {
            case SENDER:
                resId = StringRes.sagent_list_filter_sender;
                args = new Object[] {item.getWord()};
                break;
            case SUBJECT:
                resId = StringRes.sagent_list_filter_subject;
                args = new Object[] {item.getWord()};
                break;
            default:
                return "";
        }

        return getString(resId, args);
    }

    /**
     * function for the project Android M
     */
    private void storeActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Class.cast throws ClassCastException if the host is not an EmailFilterSettingActivity,
        // so this fragment only works inside that activity.
        this.activity = EmailFilterSettingActivity.class.cast(activity);
    }

    public void refreshList() {
        // Clear current list first.
        contentContainer.removeAllViews();

        // Refresh list view.
        List<EmailFilterItem> list = activity.getFilterManager().loadFilterList();
        // An empty list inflates the "nothing" layout instead, so the ListView lookup below only
        // runs once the list layout has actually been added.
        if (list.size() > 0) {
            activity.getLayoutInflater().inflate(Layout.sagent_emailfilter_list_listview,
                    contentContainer);
            FilterItemAdapter adapter = new FilterItemAdapter(activity, list);
            // The search starts at mRootView, which finds the list because it was just inflated
            // into contentContainer, a descendant of that root.
            ListView listView = mRootView.findViewById(Id.filter_list);
            listView.setAdapter(adapter);
        } else {
            activity.getLayoutInflater().inflate(Layout.sagent_emailfilter_list_nothing,
                    contentContainer);
        }
    }

    /**
     * function for the project Android M
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // From API 23 the Context overload below stores the activity, so returning here keeps it
        // from being stored twice; on older releases this overload does the storing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        storeActivity(activity);
    }
    /**
     * function for the project Android M
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // Stores getActivity() rather than the given Context, so the cast in storeActivity is
        // applied to the host activity.
        storeActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(Layout.sagent_emailfilter_list_fragment, container, false);
        contentContainer = mRootView.findViewById(Id.content_holder);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshList();

    }

    /**
     * Passes resource id 0 to ArrayAdapter because getView inflates its own row layout and never
     * uses the default one.
     */
    private class FilterItemAdapter extends ArrayAdapter<EmailFilterItem> {

        private LayoutInflater mLayoutInflater;

        public FilterItemAdapter(Context context, List<EmailFilterItem> items) {
            super(context, 0, items);
            mLayoutInflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmailFilterItem item = getItem(position);

            // Only a missing row view is inflated; a recycled one is reused, and its text is set
            // again on every call so it never shows a previous item.
            if (convertView == null) {
                convertView =
                        mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(getFilterText(item));

            return convertView;
        }
    }
}
