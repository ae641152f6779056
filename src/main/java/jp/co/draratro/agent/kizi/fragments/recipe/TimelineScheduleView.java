/*
 * Shows a schedule presentation in the timeline as a list that shows at most three rows at once.
 * Each row has the start date, an optional time and the title. The constructor gets the voice and
 * dialog models from the ClientActivity context and fills the list through ScheduleAdapter. It
 * sizes the list from its first row and hides the whole schedule block when there are no items. A
 * touch listener stops parents from intercepting list touches while the list can scroll or the
 * dialog is not done. Rows are bound by bindScheduleItem, using the voice model's current locale
 * for formatting.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.SchedulePresentation;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.DateTimeFormats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedule item view.
 */
public class TimelineScheduleView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(TimelineScheduleView.class);

    /**
     * Context instance.
     */
    private Context mContext;

    /**
     * Voice model
     */
    private VoiceModel mVoiceModel;
    private DialogModel mDialogModel;

    /**
     * Constructor setting schedule items.
     *
     * @param context {@link android.content.Context} instance.
     * @param presentation Schedule presentation
     * @param hidePartialLine true to hide the line
     */
    public TimelineScheduleView(Context context, SchedulePresentation presentation, boolean hidePartialLine) {
        super(context, null);

        com.google.common.base.Preconditions.checkNotNull(context);
        com.google.common.base.Preconditions.checkNotNull(presentation);

        mContext = context;
        mLogger.debug("ScheduleView");

        // Inflate layout
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(AppResource.Layout.sagent_timeline_schedule_list, this);

        // Both casts require a ClientActivity context. The voice model is read for every bound
        // row, and the dialog model on every touch-down.
        mVoiceModel = (VoiceModel) ClientActivity.class.cast(context).getModel(ModelType.VOICE);
        mDialogModel = (DialogModel) ClientActivity.class.cast(context).getModel(ModelType.DIALOG);
        // Init list view
        final List<ScheduleItem> scheduleItemList = presentation.getScheduleUiDoc().getScheduleItems();
        mLogger.debug("scheduleItemList.size():" + scheduleItemList.size());

        final ScheduleAdapter adapter = new ScheduleAdapter(mContext, scheduleItemList);
        final ListView listView = (ListView) findViewById(AppResource.Id.schedule_list);
        listView.setAdapter(adapter);

        // Don't show partial line
        final View line = findViewById(AppResource.Id.line);
        // With hidePartialLine true the line becomes INVISIBLE, keeping its space rather than
        // leaving the layout.
        line.setVisibility(hidePartialLine ? View.INVISIBLE : View.VISIBLE);

        // Set listview height
        if (listView.getCount() > 0) {
            // Only the first row is built and measured, and every row is treated as being that
            // tall.
            View listItem = listView.getAdapter().getView(0, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            
            // With 5 items and a first row of 120 px the height is 3 × 120 = 360 px, so two rows
            // need scrolling. With 2 items it is 240 px and nothing scrolls.
            int adICount = listView.getCount() <= 3 ? listView.getCount() : 3;

            // Show at most 3 items
            int totalHeight = listItem.getMeasuredHeight() * (adICount);
            listView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, totalHeight));

            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // Only touch-down decides. Once the parent is told not to intercept, the
                    // request holds for the rest of that gesture.
                    if (action == MotionEvent.ACTION_DOWN) {
                        ListView target = (ListView) v;

                        // Keep the parent from taking the touch if the list can scroll or the dialog is not done
                        if (target.getCount() > 3 ||
                            DialogModel.DialogContextState.DIALOG_CONTEXT_DONE != mDialogModel.getDialogContextState()) {
                            // The request travels up through every ancestor, so no enclosing
                            // scroll container can take over the drag.
                            target.requestDisallowInterceptTouchEvent(true);
                        }
                    }  
                    
                    // Handle ListView touch events natively
                    return v.onTouchEvent(event);
                }
            });
        } else {
            // With no items nothing is measured and no touch listener is set; the schedule block
            // is removed from the layout.
            View timelinelayout = findViewById(AppResource.Id.timeline_schedule);
            timelinelayout.setVisibility(View.GONE);
        }
    }

    /**
     * Display a schedule.
     *
     * @param item Schedule item
     */
    private void bindScheduleItem(ScheduleItem item, View view) {

        // Fills one row: the date from the start time, then a time unless the event is all-day,
        // then the title. targetLocale is used directly, so the voice model must report a non-null
        // locale here.
        Locale targetLocale = mVoiceModel.getCurrentLocale();
        mLogger.debug("targetLocale.getLanguage():" + targetLocale.getLanguage());

        final TextView dateView = (TextView)view.findViewById(AppResource.Id.textview_schedule_date);
        final TextView timeView = (TextView)view.findViewById(AppResource.Id.textview_schedule_time);
        final TextView scheduleTitleView = (TextView)view.findViewById(AppResource.Id.textview_schedule_title);

        // Calendar.getInstance uses the device's default time zone, so the day comparison below
        // follows local time.
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(item.getStartDateInMillis());

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(item.getEndDateInMillis());

        mLogger.debug("AllDay:{}", item.getAlldateFlag());
        mLogger.debug("Start:{} {}", DateTimeFormats.getLongDate(targetLocale, startDate), DateTimeFormats.getTimeOfDay(targetLocale, startDate));
        mLogger.debug("End:{} {}", DateTimeFormats.getLongDate(targetLocale, endDate), DateTimeFormats.getTimeOfDay(targetLocale, endDate));
        mLogger.debug("Title:{}", item.getTitle());

        // The date always comes from the start, even for an event that spans several days.
        dateView.setText(DateTimeFormats.getLongDate(targetLocale, startDate));
        
        String time = "";
        if (!item.getAlldateFlag()) {
            // Both day-of-year and year must match, since day-of-year alone would treat the same
            // date in two different years as one day. An event from 10:00 to 11:30 on one day
            // shows start, a spaced hyphen, then end. One from 22:00 to 01:00 the next day shows
            // only the start.
            if (startDate.get(Calendar.DAY_OF_YEAR) == endDate.get(Calendar.DAY_OF_YEAR) &&
                startDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)) {
                time = DateTimeFormats.getTimeOfDay(targetLocale, startDate) + " - " + DateTimeFormats.getTimeOfDay(targetLocale, endDate);
            } else {
                time = DateTimeFormats.getTimeOfDay(targetLocale, startDate);
            }

            // Visibility is set in both branches, so a recycled row never keeps the previous
            // item's time state.
            timeView.setText(time);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }

        scheduleTitleView.setText(item.getTitle());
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogger.debug("onFinishInflate");
    }

    /**
     * ListView item.
     */
    public class ScheduleAdapter extends ArrayAdapter<ScheduleItem> {

        private LayoutInflater mLayoutInflater;

        /**
         * Constructor
         */
        public ScheduleAdapter(final Context context, final List<ScheduleItem> itemsList) {
            super(context, 0, itemsList);
            mLayoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final ScheduleItem scheduleItem = getItem(position);
            View view = convertView;
            // A recycled row is reused as it is, because bindScheduleItem sets every date, time
            // and title field it shows.
            if (view == null) {
                view = mLayoutInflater.inflate(AppResource.Layout.sagent_timeline_schedule_item, null);
            }

            bindScheduleItem(scheduleItem, view);

            return view;
        }
    }
}
