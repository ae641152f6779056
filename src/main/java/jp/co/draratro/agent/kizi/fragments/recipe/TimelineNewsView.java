/*
 * Shows a news presentation in the timeline as a list of rows, each with a title, a site name and
 * the shared aggregate name. The constructor copies the aggregate name and the item list from the
 * presentation into fields. The adapter, the click listener and the binding method all read these
 * fields. It then sets the adapter and fixes the list height to the sum of its rows. Binding
 * relies on getView storing the current row's holder in the shared viewHolder field just before
 * bindNewsItem runs. Detaching clears that holder's child references, and attaching looks them up
 * again from the kept root view.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;

import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * News item view.
 */
public class TimelineNewsView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(TimelineNewsView.class);

    /**
     * News list view.
     */
    private ListView listView;

    /**
     * Context instance.
     */
    private Context mContext;

    /**
     * Voice model
     */
    private VoiceModel mVoiceModel;

    /**
     * viewHolder instance.
     */
    private NewsViewHolder viewHolder;

    /**
     * Constructor setting news item.
     *
     * @param context {@link android.content.Context} instance.
     * @param mPresentation News presentation
     */
    public TimelineNewsView(Context context, NewsPresentation mPresentation) {
        super(context, null);
        com.google.common.base.Preconditions.checkNotNull(context);
        com.google.common.base.Preconditions.checkNotNull(mPresentation);
        mLogger.debug("News View");

        mContext = context;
        aggregateName = mPresentation.getNewsAggregateName();
        readingItems = mPresentation.getReadingItemList();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(AppResource.Layout.sagent_timeline_news_list, this);

        // The context must be a ClientActivity, or this cast throws ClassCastException. The voice
        // model fetched here is read only by getLangType.
        mVoiceModel = (VoiceModel) ClientActivity.class.cast(context).getModel(ModelType.VOICE);
        final NewsAdapter adapter = new NewsAdapter(mContext, readingItems);

        listView = (ListView) findViewById(AppResource.Id.timeline_news_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // The position indexes readingItems directly, the same list the adapter was built
                // on, so each row matches one list entry.
                String newsItemUrl =  readingItems.get(position).getUrl();

                // A null or blank URL makes the tap do nothing. Otherwise the parsed URL goes to
                // whatever activity handles ACTION_VIEW for it.
                if (org.apache.commons.lang3.StringUtils.isNotBlank(newsItemUrl)) {
                    Uri uri = Uri.parse(newsItemUrl);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                }
            }
        });
        listView.setAdapter(adapter);
        // This must follow setAdapter, because the height comes from the adapter's rows; without
        // an adapter getCount is 0 and the height would be padding only.
        measureListHeight();

    }

    /**
     * Assigned in the constructor and read by the adapter, the click listener and bindNewsItem;
     * every row shows the same aggregate name.
     */
    private SpeechPresentationMessage aggregateName;
    private List<NewsReadingItem> readingItems;

    /**
     * ListView item.
     */
    public class NewsAdapter extends ArrayAdapter<NewsReadingItem> {

        private LayoutInflater mLayoutInflater;
        /**
         * Constructor
         */
        public NewsAdapter(final Context context, final List<NewsReadingItem> itemsList) {
            super(context, 0, itemsList);
            mLayoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            mLogger.debug("getView");

            // A new row gets a fresh holder stored as its tag, and a recycled row gets its holder
            // back from the tag, so child lookups run once per inflated row.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(AppResource.Layout.sagent_timeline_news, null);
                viewHolder = new NewsViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NewsViewHolder) convertView.getTag();
            }

            // bindNewsItem reads viewHolder, so this call must come after the field is set above
            // for this row. The item is fetched again by position.
            bindNewsItem(aggregateName, readingItems, position);

            return convertView;
        }
    }

    /**
     * Display a item.
     *
     * @param aggregateName News aggregation name
     * @param readingItems News item
     */
    private void bindNewsItem(SpeechPresentationMessage aggregateName, List<NewsReadingItem> readingItems, final int mPosition) {

        mLogger.debug("initNews");
        // When the item has sentence text, that text becomes the title and the item title becomes
        // the site name. Otherwise the item title is the title and the item name is the site name.
        NewsReadingItem items = readingItems.get(mPosition);

        // A row without a URL loses its link icon and its root is disabled. This matches the click
        // listener, which ignores blank URLs.
        if (org.apache.commons.lang3.StringUtils.isBlank(items.getUrl())) {
            viewHolder.linkImageView.setVisibility(View.GONE);
            viewHolder.root.setEnabled(false);
            viewHolder.root.setOnClickListener(null);
        }

        if (items.getSentencesDisp() != null && !items.getSentencesDisp().isEmpty()) {

            // Sentence text without a title returns early, leaving the row's text views and the
            // aggregate name untouched.
            if (!(items.getTitleDisp() != null && !items.getTitleDisp().isEmpty())) {
                return;
            }

            viewHolder.mTitleTextView.setText(items.getSentencesDisp());
            viewHolder.siteNameTextView.setText(items.getTitleDisp());

            // The aggregate name is shown only when it is present with non-empty display text.
            // getDispText must not return null here, because isEmpty is called on its result.
            if (readingItems.size() > 0 && aggregateName != null &&
                    !aggregateName.getDispText().isEmpty()) {

                    viewHolder.aggregateNameTextView.setText(aggregateName.getDispText());
            }

        } else {

            // In this branch both the name and the title must be non-empty; if either is missing,
            // the method returns before setting any text.
            if (!(items.getNameDisp() != null && !items.getNameDisp().isEmpty())) {
                return;
            }

            if (!(items.getTitleDisp() != null && !items.getTitleDisp().isEmpty())) {
                return;
            }

            viewHolder.mTitleTextView.setText(items.getTitleDisp());
            viewHolder.siteNameTextView.setText(items.getNameDisp());

            if (readingItems.size() > 0 && aggregateName != null &&
                    !aggregateName.getDispText().isEmpty()) {

                    viewHolder.aggregateNameTextView.setText(aggregateName.getDispText());
            }
        }
    }

    /**
     * Each row is built fresh, with a null convertView, and measured. For example, three rows of
     * 100 px with top and bottom padding of 8 px give 316 px. Each getView call here reassigns
     * viewHolder, so afterwards it holds the last measured row's holder.
     */
    private void measureListHeight() {
        mLogger.debug("listMeasureHeight");

        /**
         * The list is as high as all its items together, plus its padding.
         */
        int padding = listView.getPaddingTop() + listView.getPaddingBottom();
        int totalHeight = 0;
        for (int i = 0; i < listView.getCount(); i++) {
            View listItem = listView.getAdapter().getView(i, null, listView);
            // UNSPECIFIED in both directions lets each row report the height its content wants,
            // free of any parent constraint.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
            mLogger.debug("totalHeight({}) = {}", i, totalHeight);
        }
        // Width fills the parent, and the computed height replaces whatever height the layout
        // resource declared for the list.
        listView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, totalHeight + padding));
    }

    /**
     * Get languages
     */
    private String getLangType() {
        // Returns the voice model's current locale as a string such as en_US, falling back to
        // Locale.US when the model reports none.
        Locale currentLocale = mVoiceModel.getCurrentLocale();
        if (currentLocale == null) {
            currentLocale = Locale.US;
        }

        return currentLocale.toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
        // A holder exists only after getView has run. It is rebuilt from the kept root so the
        // child references cleared on detach are looked up again, and the fresh holder replaces
        // the root's tag.
        if (viewHolder != null) {
            viewHolder = new NewsViewHolder(viewHolder.root);
            viewHolder.root.setTag(viewHolder);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        if (viewHolder != null) {
            // Only the child references of the holder now in the field are dropped. Root is kept
            // so onAttachedToWindow can rebuild it, and holders tagged on other rows are not
            // touched.
            viewHolder.mTitleTextView = null;
            viewHolder.siteNameTextView = null;
            viewHolder.aggregateNameTextView = null;
            viewHolder.linkImageView = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogger.debug("onFinishInflate");
    }

    /**
     * Caches one row's child views so that binding needs no repeated lookups; root is the row view
     * itself.
     */
    private class NewsViewHolder {
        View root;
        TextView mTitleTextView;
        TextView siteNameTextView;
        TextView aggregateNameTextView;
        ImageView linkImageView;

        public NewsViewHolder(View view) {
            root = view;
            mTitleTextView = (TextView) view.findViewById(AppResource.Id.timeline_title);
            siteNameTextView = (TextView) view.findViewById(AppResource.Id.site_name);
            aggregateNameTextView = (TextView) view.findViewById(AppResource.Id.aggregate_name);
            linkImageView = (ImageView) view.findViewById(AppResource.Id.news_link);
        }

    }

}
