/*
 * Builds a timeline widget that shows a date, a time, a date and time, or an alarm/timer value,
 * chosen by the clock function in the presentation. The constructor switches on the function and
 * calls a show helper. The helper formats pieces through DateTimeFormats with the voice model's
 * locale and hands them to setFourLines or setThreeLines. Those two inflate one of two layouts
 * into this view, rebind the line fields and hide any line whose text is null or empty. The timer
 * and alarm cases leave the switch only for their matching set action, and then hide the time
 * group; every other case returns early.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;

import java.util.Calendar;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.DateTimeFormats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clock用Widget
 */
public class ClockView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(ClockView.class);

    private ImageView terminationIcon;
    private TextView first;
    private TextView second;
    private TextView third;
    private TextView fourth;
    private View lineView;
    /**
     * Supplies the locale for every formatting helper, so it is assigned before the switch that
     * calls them.
     */
    private VoiceModel mVoiceModel;

    /**
     * Constractor
     *
     * @param context
     * @param clockPresentation
     * @param isSummary
     */
    public ClockView(Context context, ClockPresentation clockPresentation, boolean isSummary) {
        super(context, null);

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(clockPresentation);

        // The context must be a ClientActivity or the cast throws ClassCastException.
        mVoiceModel = (VoiceModel) ClientActivity.class.cast(context).getModel(ModelType.VOICE);

        mLogger.debug("ClockView ActionType={} Function={} FunctionState={}",
                clockPresentation.getActionType(),
                clockPresentation.getRecipeFunction(),
                clockPresentation.getRecipeFunctionState());

        Calendar calendar = clockPresentation.getDateTimeCalendar();

        // The function is cast to ClockFunction, so a value of another type throws
        // ClassCastException, and a null value throws NullPointerException at the switch.
        ClockFunction func = ClockFunction.class.cast(clockPresentation.getRecipeFunction());
        switch (func) {
            case CLOCK_DATE:
                showDate(calendar);
                return;

            case CLOCK_TIME_24H:
            case CLOCK_TIME_12H_AM:
            case CLOCK_TIME_12H_PM:
                showTime(calendar);
                return;

            case CLOCK_SET_TIMER:
                // The duration string is parsed as whole seconds, so non-numeric text throws
                // NumberFormatException. The pair's first and second parts go to lines one and
                // two.
                Pair time = DateTimeFormats.formatDuration(Long.parseLong(clockPresentation.getDurationSecond()));
                setFourLines((String)time.first, (String)time.second, null, null);

                // Only an action equal to "TIMER_SET" falls through to hiding the time group after
                // the switch; any other action returns with it still shown.
                if (!clockPresentation.getActionType().equals("TIMER_SET")) {
                    return;
                }
                break;

            // アラーム表示
            case CLOCK_SET_ALARM:
            case CLOCK_SET_ALARM_24H:
            case CLOCK_SET_ALARM_12H_AM:
            case CLOCK_SET_ALARM_12H_PM:
                // With an alarm calendar, the alarm is formatted like a clock time with an AM/PM
                // marker; without one, the raw alarm time text is shown alone on line two.
                if(clockPresentation.getAlarmCalendar() != null) {
                    showTime(clockPresentation.getAlarmCalendar());
                }else{
                    setFourLines(null, clockPresentation.getAlarmTime(), null, null);
                }

                // As with the timer, only "ALARM_SET" reaches the code after the switch that hides
                // the time group.
                if (!clockPresentation.getActionType().equals("ALARM_SET")) {
                    return;
                }
                break;

            case SUMMARY_INFO_DATE:
                showDate(calendar);
                // lineView is assigned inside the set helper that showDate calls, so the separator
                // can be shown only after that call. The summary cases make it visible.
                lineView.setVisibility(View.VISIBLE);
                return;

            case SUMMARY_INFO_TIME:
                showTime(calendar);
                lineView.setVisibility(View.VISIBLE);
                return;

            case SUMMARY_INFO_DATE_TIME:
                showDateTime(calendar);
                lineView.setVisibility(View.VISIBLE);
                return;

            default:
                // Do Nothing
                return;
        }

        // アラーム・タイマー設定の場合は時刻を隠す
        findViewById(R.id.timeline_clock_time_group).setVisibility(View.GONE);
    }

    /**
     * Places the AM/PM marker according to the locale's time style. first_12_tenses puts it on
     * line one before the time, with a trailing space as separator; last_12_tenses puts it on line
     * three after the time; any other style omits it. For example, first_12_tenses gives "AM " on
     * line one and the time on line two.
     */
    private void showTime(Calendar calendar) {
        String active = DateTimeFormats.getShortTimeOfDay(mVoiceModel.getCurrentLocale(), calendar);
        DateTimeFormats.TimeStyle timeStyle = DateTimeFormats.getTimeStyle(mVoiceModel.getCurrentLocale());

        switch (timeStyle) {
            case first_12_tenses:
                setFourLines(DateTimeFormats.getAmPm(mVoiceModel.getCurrentLocale(), calendar) + " ", active, null, null);
                break;
            case last_12_tenses:
                setFourLines(null, active, DateTimeFormats.getAmPm(mVoiceModel.getCurrentLocale(), calendar), null);
                break;
            default:
                setFourLines(null, active, null, null);
                break;
        }
    }

    /**
     * Uses the same marker placement as showTime and adds the long date on line four, so the
     * date-time summary uses every line of the four-line layout.
     */
    private void showDateTime(Calendar calendar) {
        String time = DateTimeFormats.getShortTimeOfDay(mVoiceModel.getCurrentLocale(), calendar);
        String longDate = DateTimeFormats.getLongDate(mVoiceModel.getCurrentLocale(), calendar);
        DateTimeFormats.TimeStyle timeStyle = DateTimeFormats.getTimeStyle(mVoiceModel.getCurrentLocale());

        switch (timeStyle) {
            case first_12_tenses:
                setFourLines(DateTimeFormats.getAmPm(mVoiceModel.getCurrentLocale(), calendar) + " ", time, null, longDate);
                break;
            case last_12_tenses:
                setFourLines(null, time, DateTimeFormats.getAmPm(mVoiceModel.getCurrentLocale(), calendar), longDate);
                break;
            default:
                setFourLines(null, time, null, longDate);
                break;
        }
    }

    /**
     * Locales with ordinal days put the weekday before the short date (slot one). Others put it
     * after the date (slot three). Either way the three-line layout is used.
     */
    private void showDate(Calendar calendar) {
        String shortDate = DateTimeFormats.getShortDate(mVoiceModel.getCurrentLocale(), calendar);
        String dayOfWeek = DateTimeFormats.getWeekday(mVoiceModel.getCurrentLocale(), calendar);
        if (DateTimeFormats.hasOrdinalDay(mVoiceModel.getCurrentLocale())) {
            setThreeLines(dayOfWeek, shortDate, null);
        } else {
            setThreeLines(null, shortDate, dayOfWeek);
        }
    }

    /**
     * 4行ビューの場合
     *
     * @param firstText
     * @param secondText
     * @param thirdText
     * @param fourthText
     */
    private void setFourLines(String firstText,
                              String secondText,
                              String thirdText,
                              String fourthText) {
        // Each call inflates the four-line layout again, appends it to this view and rebinds the
        // fields. Every constructor path calls exactly one set helper, so only one clock layout is
        // ever added.
        LayoutInflater.from(getContext()).inflate(R.layout.sagent_timeline_clock, this);
        lineView = findViewById(R.id.line);
        terminationIcon = (ImageView) findViewById(R.id.termination_icon);
        first = (TextView) findViewById(R.id.first);
        second = (TextView) findViewById(R.id.second);
        third = (TextView) findViewById(R.id.third);
        fourth = (TextView) findViewById(R.id.fourth);

        // Null and empty text both hide the line with GONE, so it takes no space and the other
        // lines close up.
        if (firstText != null && !firstText.isEmpty()) {
            first.setVisibility(VISIBLE);
            first.setText(firstText);
        } else {
            first.setVisibility(GONE);
        }

        if (secondText != null && !secondText.isEmpty()) {
            second.setVisibility(VISIBLE);
            second.setText(secondText);
        } else {
            second.setVisibility(GONE);
        }

        if (thirdText != null && !thirdText.isEmpty()) {
            third.setVisibility(VISIBLE);
            third.setText(thirdText);
        } else {
            third.setVisibility(GONE);
        }

        if (fourthText != null && !fourthText.isEmpty()) {
            fourth.setVisibility(VISIBLE);
            fourth.setText(fourthText);
        } else {
            fourth.setVisibility(GONE);
        }
    }

    /**
     * 3行ビューの場合
     *
     * @param firstText
     * @param secondText
     * @param thirdText
     */
    private void setThreeLines(String firstText,
                               String secondText,
                               String thirdText) {

        // Only three text views are bound here, with the weekday slots on either side of the date;
        // fourth stays unassigned on this path.
        LayoutInflater.from(getContext()).inflate(R.layout.sagent_timeline_clock_2line, this);
        lineView = findViewById(R.id.line);
        terminationIcon = (ImageView) findViewById(R.id.termination_icon);
        first = (TextView) findViewById(R.id.week_first);
        second = (TextView) findViewById(R.id.date);
        third = (TextView) findViewById(R.id.week_last);

        if (firstText != null && !firstText.isEmpty()) {
            first.setVisibility(VISIBLE);
            first.setText(firstText);
        } else {
            first.setVisibility(GONE);
        }

        if (secondText != null && !secondText.isEmpty()) {
            second.setVisibility(VISIBLE);
            second.setText(secondText);
        } else {
            second.setVisibility(GONE);
        }

        if (thirdText != null && !thirdText.isEmpty()) {
            third.setVisibility(VISIBLE);
            third.setText(thirdText);
        } else {
            third.setVisibility(GONE);
        }
    }

    /**
     * Window attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mLogger.debug("onAttachedToWindow");
    }

    /**
     * Window detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        // Only first and second are cleared on detach; the other view references stay set.
        first = null;
        second = null;

        super.onDetachedFromWindow();
    }

    /**
     * Window finish inflate xml layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLogger.debug("onFinishInflate");
    }
}
