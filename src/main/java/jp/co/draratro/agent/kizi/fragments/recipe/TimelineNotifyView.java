/*
 * Shows one notification in the timeline: a caption text above a one-row list whose row shows the
 * forward text and an arrow. The NotificationPresenter singleton decides whether the notification
 * can be forwarded, using the id and forward URL stored at construction. That answer decides
 * whether tapping the row forwards it and whether the arrow stays visible. The context must be an
 * Activity for the forward call to work.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.kizi.misc.NotificationPresenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notification item view.
 */
public class TimelineNotifyView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(TimelineNotifyView.class);

    /**
     * Context instance.
     */
    private Context mContext;

    private String mForwardText;

    private String mForwardUrl;
    
    private int mNotifyId;

    /**
     * Constructor setting notification item.
     *
     * @param context {@link android.content.Context} instance.
     * @param notifyId Notification id
     * @param contentText Notification text
     * @param forwardText Forward text
     * @param forwardUrl Forward URL
     */
    public TimelineNotifyView(Context context, int notifyId, String contentText, String forwardText, String forwardUrl, boolean showDivider) {
        super(context);

        com.google.common.base.Preconditions.checkNotNull(context);
        // Only the context and the content text are checked; the forward text and URL may be null.
        com.google.common.base.Preconditions.checkNotNull(contentText);

        mContext = context;

        // Inflate layout
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(AppResource.Layout.sagent_timeline_notify, this);
        
        // These fields must be set before canForward runs below and before the adapter binds the
        // row, since both read them.
        mNotifyId = notifyId;
        mForwardText = forwardText;
        mForwardUrl = forwardUrl;

        TextView sentencesDisp = (TextView) findViewById(AppResource.Id.timeline_notify_caption_text);
        sentencesDisp.setText(contentText);
        
        // Init list view
        final List<String> itemsList = new ArrayList<String>();
        // The list always holds exactly this one entry, so the list shows a single row.
        itemsList.add(contentText);

        final NotifyAdapter adapter = new NotifyAdapter(mContext, itemsList);
        final ListView listView = (ListView) findViewById(AppResource.Id.notify_listview);
        listView.setAdapter(adapter);

        // This is decided once, here. If forwarding is not possible at construction, the row never
        // gets a click listener, even if the presenter's answer changes later.
        if (canForward()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) { 
                    // The cast assumes the view was built with an Activity context. The activity
                    // is handed to the presenter together with the id and URL.
                    Activity activity = (Activity) TimelineNotifyView.this.getContext();
                    NotificationPresenter.getInstance().doForward(mNotifyId, mForwardUrl, activity);
                }
            });
        }
    }

    private boolean canForward() {
        // Delegates entirely to the presenter, so repeated calls can differ only if the
        // presenter's own state changes.
        if (NotificationPresenter.getInstance().canForward(mNotifyId, mForwardUrl)) {
            return true;
        }
        return false;
    }

    /**
     * ListView item.
     */
    public class NotifyAdapter extends ArrayAdapter<String> {
        private final LayoutInflater mLayoutInflater;

        /**
         * Constructor
         */
        public NotifyAdapter(final Context context, final List<String> itemsList) {
            super(context, 0, itemsList);
            mLayoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final String sentence = getItem(position);
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(AppResource.Layout.sagent_timeline_notify_item, null);
            }

            final TextView forwardTextView = (TextView)view.findViewById(AppResource.Id.textview_notify_forward_text);
            // A null forward text leaves whatever text the row layout declares.
            if (mForwardText != null) {
                forwardTextView.setText(mForwardText);
            }

            final ImageView arrowView = (ImageView)view.findViewById(AppResource.Id.timeline_notify_item_arrow);
            // INVISIBLE keeps the arrow's space, so the row does not shift when forwarding is
            // unavailable. Nothing here sets the arrow back to visible.
            if (! canForward()) {
                arrowView.setVisibility(INVISIBLE);
            }

            return view;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        super.onDetachedFromWindow();
    }
}
