/*
 * Carries out clock presentations by sending Android AlarmClock intents, with no spoken output.
 * runPresentation casts the presentation, dispatches on its action type to set an alarm or a
 * timer, and then reports completion to the listener.
 */
package jp.co.draratro.agent.client.model.recipe.clock;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;

/**
 * This item is in charge of presenting clock related TTS;
 */

public class ClockPresenterItem extends BasePresenterItem {
    private Context mContext;

    /**
     * constructor
     */
    public ClockPresenterItem(PresenterParam param) {
        super(param);
        mContext = param.getContext();
    }

    /**
     * cast from presentation
     *
     * @param presentation source
     * @return cast result
     */
    private ClockPresentation getClockPresentation(Presentation presentation) {
        if (presentation instanceof ClockPresentation) {
            return (ClockPresentation) presentation;
        } else {
            return null;
        }
    }

    /**
     * hour and minute are parsed as decimal ints, so "7" and "30" give an alarm at 7:30.
     * Non-numeric text throws NumberFormatException out of runPresentation before the listener is
     * called.
     */
    private void setAlarm(String hour, String minute, String label, boolean vibrate) {
        int hourInt = Integer.parseInt(hour);
        int minuteInt = Integer.parseInt(minute);

        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_HOUR, hourInt);
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minuteInt);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, label);
        // Asks the clock app to set the alarm without showing its own screen.
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * second is the timer length in seconds, passed as EXTRA_LENGTH, so "90" sets a 90-second
     * timer; it is parsed the same way as the alarm fields, with the same exception on bad text.
     */
    private void setTimer(String second, String label) {
        int timerInt = Integer.parseInt(second);

        Intent intent = new Intent(AlarmClock.ACTION_SET_TIMER);
        intent.putExtra(AlarmClock.EXTRA_LENGTH, timerInt);
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, label);
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext context,
            PresenterItemListener listener) {
        ClockPresentation clockPresentation;

        clockPresentation = getClockPresentation(presentation);
        // A presentation that is not a ClockPresentation, or an action type other than the two
        // checked, sends no intent, and the listener is still told NO_ERROR afterwards.
        if (clockPresentation != null) {
            String actionType = clockPresentation.getActionType();
            if ("ALARM_SET".equals(actionType)) {
                setAlarm(clockPresentation.getHour(),
                        clockPresentation.getMinute(),
                        clockPresentation.getMessage(),
                        false);
            } else if ("TIMER_SET".equals(actionType)) {
                setTimer(clockPresentation.getDurationSecond(),
                        clockPresentation.getMessage());
            }
        }

        // finish without TTS presentation
        listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
    }
}
