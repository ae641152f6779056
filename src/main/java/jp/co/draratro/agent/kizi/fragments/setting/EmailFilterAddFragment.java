/*
 * Lets the user type a mail filter word for either sender or subject, chosen by the host
 * activity's filter type, and offers recent values from the notification model as tappable
 * candidates. The host must be an EmailFilterAddActivity: attach casts it, onCreateView reads the
 * model and filter type from it, and the text watcher toggles its add button whenever the word
 * changes. onResume rebuilds the candidate list each time. After that list's first layout,
 * measureListHeight fixes its height to the summed height of all rows so every candidate is shown.
 * getWord hands the current text to callers.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.kizi.activities.EmailFilterAddActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailFilterAddFragment extends LeakWatchedFragment implements View.OnFocusChangeListener {

    private final Logger mLogger = LoggerFactory.getLogger(MagicwordEditFragment.class);
    private EmailFilterAddActivity activity;
    private EditText wordEdit;
    private NotificationModel mNotificationModel;
    private LinearLayout listHolder;
    private CandidateAdapter candidateAdapter;
    /**
     * Reassigned on every populate that has candidates; the click and layout callbacks read this
     * field rather than a local.
     */
    ListView candidateList;

    private void updateSaveButton() {
        // Any non-empty text, even only spaces, enables the add button; an empty box disables it.
        if (wordEdit.length() > 0) {
            activity.enableAddButton();
        } else {
            activity.disableAddButton();
        }
    }

    private void populateCandidates() {
        List<String> candidates = null;
        String caption = "";
        // The filter type picks both the history list and the empty-state caption; any other type
        // leaves candidates null and caption empty, which falls into the empty-state branch with
        // blank text.
        switch (activity.getFilterType()) {
            case SENDER:
                // 送信者アドレスの場合
                candidates = mNotificationModel.getMailNameHistoryList();
                caption = getString(AppResource.StringRes.sagent_mailfilter_recentsender_zero);
                break;
            case SUBJECT:
                // 件名の場合
                candidates = mNotificationModel.getMailTextHistoryList();
                caption = getString(AppResource.StringRes.sagent_mailfilter_recentsubject_zero);
                break;
            default:
        }

        // Cleared first because this runs on every resume; without it each resume would add
        // another copy of the list or message.
        listHolder.removeAllViews();
        // A null history and an empty one both show the single message row instead of a list.
        if (candidates == null || candidates.size() <= 0) {
            activity.getLayoutInflater().inflate(AppResource.Layout.sagent_emailfilter_add_nothing, listHolder);
            TextView tv = (TextView) listHolder.findViewById(AppResource.Id.nothing_msg);
            tv.setText(caption);
        } else {
            activity.getLayoutInflater().inflate(AppResource.Layout.sagent_emailfilter_add_listview, listHolder);
            // A fresh adapter each time, so the list reflects the model's history at the moment of
            // resume.
            candidateAdapter = new CandidateAdapter(activity, candidates);
            candidateList = (ListView) listHolder.findViewById(AppResource.Id.canditate_list);
            candidateList.setAdapter(candidateAdapter);
            candidateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a candidate replaces the whole edit text, and the text watcher then
                    // updates the add button.
                    String word = (String) candidateList.getItemAtPosition(position);
                    wordEdit.setText(word);
                }
            });
            // Row heights can only be applied once the list is laid out; the listener removes
            // itself after the first pass, so setting the new height, which causes another layout,
            // does not call it again.
            candidateList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    measureListHeight();
                    candidateList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Sets the list's height to the sum of its rows' natural heights plus dividers, so the list is
     * as tall as its content and needs no scrolling of its own.
     */
    private void measureListHeight() {
        ListView listView = candidateList;
        int totalHeight = 0;
        final int headerViewCount = listView.getHeaderViewsCount();
        final int bodyCount = candidateAdapter.getCount();
        final int footerViewCount = listView.getFooterViewsCount();

        for (int i = 0; i < bodyCount; i++) {
            // Passing null as convertView makes the adapter inflate a new row, leaving the rows on
            // screen untouched.
            View listItem = candidateAdapter.getView(i, null, listView);
            // Rows whose index is below the header count or among the last footer-count positions
            // get full-width, wrap-height params; other rows that are ViewGroups get wrap-content
            // both ways.
            if (i < headerViewCount || i >= bodyCount - footerViewCount) {
                listItem.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            } else {
                if (listItem instanceof ViewGroup) {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    listItem.setLayoutParams(params);
                }
            }

            // UNSPECIFIED in both directions gives each row its natural size, unconstrained by the
            // list's current bounds.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
            mLogger.debug("totalHeight={} listItem.getMeasuredHeight({})={}", totalHeight, i, listItem.getMeasuredHeight());
        }

        // set adapted height
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so n rows add n-1 of them; e.g. three rows of 48 px with
        // a 2 px divider give 144 + 2 × 2 = 148 px. This runs only when the adapter has at least
        // one item, so the count minus one is never negative.
        params.height = totalHeight + (listView.getDividerHeight() * (candidateAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void attachActivity(Activity context) {
        mLogger.debug("onAttachActivity is called.");
        // Class.cast throws ClassCastException if the host is any other activity type, so this
        // fragment works only inside an EmailFilterAddActivity.
        activity = EmailFilterAddActivity.class.cast(context);
    }

    public String getWord() {
        return wordEdit.getText().toString();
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
        // Uses getActivity rather than the context argument, so the cast in attachActivity
        // receives the host activity.
        attachActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResource.Layout.sagent_emailfilter_add_fragment, container, false);

        listHolder = (LinearLayout) rootView.findViewById(AppResource.Id.listview_holder);
        // Needs activity to be set already, which attach does before onCreateView.
        mNotificationModel = (NotificationModel)activity.getModel(ModelType.NOTIFICATION);

        wordEdit = (EditText)rootView.findViewById(AppResource.Id.edit_text);
        wordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });

        TextView descTextView = (TextView)rootView.findViewById(AppResource.Id.emailfilter_description);
        TextView captionTextView = (TextView)rootView.findViewById(AppResource.Id.caption_condition);
        TextView listCaptionTextView = (TextView)rootView.findViewById(AppResource.Id.caption_list);
        // The same filter-type switch as populateCandidates sets the three fixed labels; an
        // unknown type leaves them as the layout defines them.
        switch(activity.getFilterType()) {
            case SENDER:
                // 送信者アドレスの場合
                descTextView.setText(getString(AppResource.StringRes.sagent_mailfilter_input_desc_sender));
                captionTextView.setText(getString(AppResource.StringRes.sagent_mailfilter_section_sender));
                listCaptionTextView.setText(getString(AppResource.StringRes.sagent_mailfilter_section_recentsender));
                break;
            case SUBJECT:
                // 件名の場合
                descTextView.setText(getString(AppResource.StringRes.sagent_mailfilter_input_desc_subject));
                captionTextView.setText(getString(AppResource.StringRes.sagent_mailfilter_section_subject));
                listCaptionTextView.setText(getString(AppResource.StringRes.sagent_mailfilter_section_recentsubject));
                break;
            default:
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the initial button state, since the text watcher fires only on later edits.
        updateSaveButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repopulating here loads the current history each time the fragment returns to the
        // foreground.
        populateCandidates();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * 過去の送信者・件名のリスト表示用 ArrayAdapter
     */
    private class CandidateAdapter extends ArrayAdapter<String> {

        private LayoutInflater mLayoutInflater;

        public CandidateAdapter(Context context, List<String> objects) {
            // Resource id 0 is passed because getView inflates its own row and never uses the
            // built-in one.
            super(context, 0, objects);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String word = getItem(position);

            // Recycled rows are reused; a row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(AppResource.Layout.sagent_emailfilter_add_list_row, null);
            }

            TextView contentView = (TextView) convertView.findViewById(AppResource.Id.row_textview);
            contentView.setText(word);

            return convertView;
        }
    }
}
