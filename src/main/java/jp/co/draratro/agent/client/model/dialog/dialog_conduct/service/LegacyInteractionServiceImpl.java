/*
 * Builds recipe events for summary information and runs events or sentences in the background
 * through DialogConductorManager, reporting each outcome to a ResultListener as an
 * InteractionResult. createSingleSummaryInfoEvent picks the event type and its options from the
 * info type, the demo flag and whether the last answer fell on today. A caller then checks the
 * InteractionResult. If it succeeded, the caller passes it back to startPresentationOnForeground,
 * which hands its recipe result to the manager for presentation in the foreground.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct.service;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.batterycheck.common.config.SummaryInfoKeys;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockSummaryInfo;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder2;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationKeys;
import com.draratro.csx.sagent.recipe.greeting.config.GreetingSummaryKeys;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsSummaryInfoKeys;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleConfigKeys;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConfigKeys;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductBgListener;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link LegacyInteractionService} の実装.
 */
public class LegacyInteractionServiceImpl implements LegacyInteractionService {

    private static final Logger sLogger = LoggerFactory.getLogger(LegacyInteractionServiceImpl.class);
    private final UserSettingModel mUserSettingModel;
    private final DialogConductorManager mDialogConductorManager;

    public LegacyInteractionServiceImpl(final DialogConductorManager dialogConductorManager, final UserSettingModel userSettingModel) {
        mUserSettingModel = userSettingModel;
        sLogger.trace("LegacyInteractionServiceImpl() : dialogConductorManager={}", dialogConductorManager);
        mDialogConductorManager = dialogConductorManager;
    }

    /**
     * Compares the calendar year and day of year of now and of the given time, both in the default
     * time zone. For example, 23:00 yesterday and 01:00 today give false though only two hours
     * apart, and the year check keeps the same day number in another year from matching.
     */
    private boolean isLastSpeakToday(final long lastAnswerTimeMillis) {
        final Calendar todayCal = Calendar.getInstance(TimeZone.getDefault());
        final Calendar lastAnswerCal = Calendar.getInstance(TimeZone.getDefault());
        lastAnswerCal.setTimeInMillis(lastAnswerTimeMillis);
        return todayCal.get(Calendar.YEAR) == lastAnswerCal.get(Calendar.YEAR) && todayCal.get(Calendar.DAY_OF_YEAR) == lastAnswerCal.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public Event createSingleSummaryInfoEvent(final SummaryInfoSettings summaryInfoSettings) {
        sLogger.trace("createSingleSummaryInfoEvent() : summaryInfoSettings={}", summaryInfoSettings);

        long lastAnswerTimeMillis = summaryInfoSettings.getLastStartUpTimeMillis();
        // Forcing message reading sets the last answer time to the epoch, which also makes
        // isLastSpeakToday false, so the events below get 0 as last answer time and a not-today
        // flag wherever they use them.
        if (summaryInfoSettings.isMessageForceRead()) {
            lastAnswerTimeMillis = 0;
        }
        final boolean isLastSpeakToday = isLastSpeakToday(lastAnswerTimeMillis);
        final boolean isDemo = summaryInfoSettings.isDemo();

        EventBuilder2 builder;

        // A null info type throws NullPointerException at this switch, and a type with no case
        // throws IllegalArgumentException below.
        switch (summaryInfoSettings.getInfoType()) {
            case GREETING_NEWS:
                // Demo flags are sent as "1" or "0" for news, battery and greeting events, and as
                // each recipe's own on and off values for communication and schedule events.
                builder = new EventBuilder2(NewsSummaryInfoKeys.newsTypeKey)
                    .withOption(NewsSummaryInfoKeys.demoTtsKey, isDemo ? "1" : "0")
                    .withOption(NewsSummaryInfoKeys.lastAnswerTimeKey, String.valueOf(lastAnswerTimeMillis));
                break;
            case GREETING_MISSED_CALL:
                builder = new EventBuilder2(CommunicationKeys.summaryInfoCheckMissedCall)
                    .withOption(CommunicationKeys.summaryInfoDemo, isDemo ? CommunicationKeys.eventValueOn : CommunicationKeys.eventValueOff);
                break;
            case GREETING_MISSED_SMS:
                builder = new EventBuilder2(CommunicationKeys.summaryInfoSmsRead)
                    .withOption(CommunicationKeys.summaryInfoDemo, isDemo ? CommunicationKeys.eventValueOn : CommunicationKeys.eventValueOff);
                break;
            case BATTERY_LEVEL:
                builder = new EventBuilder2(SummaryInfoKeys.batteryCheckTypeKey)
                    .withOption(SummaryInfoKeys.demoTtsKey, isDemo ? "1" : "0");
                break;
            case CALENDAR_EVENT:
                builder = new EventBuilder2(ScheduleConfigKeys.summaryInfoReadType)
                    .withOption(ScheduleConfigKeys.demoSummaryInfoKey, isDemo ? ScheduleConfigKeys.eventValueOn : ScheduleConfigKeys.eventValueOff)
                    .withOption(ScheduleConfigKeys.isLastSpeakTodayKey, isLastSpeakToday ? ScheduleConfigKeys.eventValueOn : ScheduleConfigKeys.eventValueOff)
                    .withOption(ScheduleConfigKeys.summaryInfoLastAnswerTimeKey, String.valueOf(lastAnswerTimeMillis));
                break;
            case GREETING_AT_BEGIN:
                builder = new EventBuilder2(GreetingSummaryKeys.greetingBeginType)
                    .withOption(GreetingSummaryKeys.lastSpeakTodayType, isLastSpeakToday ? "1" : "0")
                    .withOption(GreetingSummaryKeys.demoTts, isDemo ? "1" : "0")
                    .withOption(GreetingSummaryKeys.ownerNameType, mUserSettingModel.getPhoneOwnerName());
                break;
            case WEATHER:
                // A demo weather event carries only the demo option and no last answer time.
                if (isDemo) {
                    builder = new EventBuilder2(WeatherConfigKeys.weatherCheckTypeKey)
                        .withOption(WeatherConfigKeys.demoKey, WeatherConfigKeys.demo1Key);
                } else {
                    builder = new EventBuilder2(WeatherConfigKeys.weatherCheckTypeKey)
                        .withOption(WeatherConfigKeys.summaryInfoLastAnswerTimeKey, String.valueOf(lastAnswerTimeMillis));
                }
                break;
            case GREETING_AT_END:
                builder = new EventBuilder2(GreetingSummaryKeys.greetingEndType)
                    .withOption(GreetingSummaryKeys.lastSpeakTodayType, isLastSpeakToday ? "1" : "0")
                    .withOption(GreetingSummaryKeys.demoTts, isDemo ? "1" : "0");
                break;
            case TIME:
                // The time-only summary is chosen only when the last answer was today and not in
                // demo; otherwise, for example at the first answer of a day, the date and time
                // summary is used.
                if (isLastSpeakToday && !isDemo) {
                    builder = new EventBuilder2(ClockSummaryInfo.clockTimeSummary);
                } else {
                    builder = new EventBuilder2(ClockSummaryInfo.clockDateTimeSummary);
                }
                break;
            default:
                throw new IllegalArgumentException("not supported type");
        }

        return builder.build();
    }

    @Override
    public void startOnBackground(final Event event, final ResultListener resultListener) {
        sLogger.trace("startOnBackground() : event={}, resultListener={}", event, resultListener);
        // The listener is wrapped so that the manager's background end callback reaches it as an
        // InteractionResult.
        mDialogConductorManager.startEventOnBackground(event, new DialogConductBgListenerImpl(resultListener));
    }

    @Override
    public void startOnBackground(final String sentence, final ResultListener resultListener) {
        sLogger.trace("startOnBackground() : sentence={}, resultListener={}", sentence, resultListener);
        mDialogConductorManager.putSentenceOnBackground(sentence, new DialogConductBgListenerImpl(resultListener));
    }

    @Override
    public void startPresentationOnForeground(final InteractionResult result) {
        sLogger.trace("createSingleSummaryInfoEvent() : result={}", result);
        // A failed result throws IllegalArgumentException here, so callers must check isSucceeded
        // first; a succeeded one without a recipe result is rejected by the next check.
        Preconditions.checkArgument(result.isSucceeded(), "don't call failed result. must check InteractionResult#isSucceeded()");
        final RecipeResult recipeResult = result.getRecipeResult();
        Preconditions.checkArgument(recipeResult != null, "must not null recipeResult.");
        mDialogConductorManager.startPresentationOnForeground(recipeResult);
    }

    /**
     * Adapts the manager's background listener to a ResultListener, and being static and holding
     * only that listener, it keeps no reference to the service.
     */
    static private final class DialogConductBgListenerImpl implements DialogConductBgListener {

        private final LegacyInteractionService.ResultListener mResultListener;

        private DialogConductBgListenerImpl(final LegacyInteractionService.ResultListener resultListener) {
            mResultListener = resultListener;
        }

        @Override
        public void onRecipeBackgroundDialogTaskStart() {
            // The start of the background task is only logged and not passed on.
            sLogger.trace("DialogConductBgListenerImpl#onRecipeBackgroundDialogTaskStart()");
        }

        @Override
        public void onRecipeBackgroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
            sLogger.trace("DialogConductBgListenerImpl#onRecipeBackgroundDialogTaskEnd() : errorCode={}, serviceStatus={}, recipeResult={}", errorCode, serviceStatus, recipeResult);
            // Each end callback, succeeded or failed, is passed to the listener with its error
            // code, status and recipe result packed into a new InteractionResult.
            mResultListener.onResult(new InteractionResult(errorCode, serviceStatus, recipeResult));
        }
    }
}
