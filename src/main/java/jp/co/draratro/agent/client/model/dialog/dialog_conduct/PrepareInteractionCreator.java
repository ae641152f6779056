package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interactions;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the prepare interactions of events whose answers are fetched in the background before
 * they are presented: the summary info (greeting, time, battery, missed calls, messages,
 * calendar, weather, news) and each of its items. The summary info is expanded into one event per
 * selected item, with the options each recipe reads (demo mode, time of the last answer, whether
 * the agent already spoke today, the owner's name).
 */
public final class PrepareInteractionCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(PrepareInteractionCreator.class);

    /** Option of the summary info event that asks for a demo read-out. */
    private static final String DEMO_TTS_OPTION = "SUMMARY_INFO_DEMO_TTS";

    private static final String ON = "SUMMARY_INFO_ON";

    private static final List<String> SUMMARY_ITEM_TYPES = Arrays.asList(
            GreetingSummaryKeys.greetingBeginType,
            ClockSummaryInfo.clockDateTimeSummary,
            ClockSummaryInfo.clockTimeSummary,
            SummaryInfoKeys.batteryCheckTypeKey,
            CommunicationKeys.summaryInfoCheckMissedCall,
            CommunicationKeys.summaryInfoSmsRead,
            ScheduleConfigKeys.summaryInfoReadType,
            WeatherConfigKeys.weatherCheckTypeKey,
            NewsSummaryInfoKeys.newsTypeKey,
            GreetingSummaryKeys.greetingEndType);

    /**
     * @return true for the summary info event and its item events
     */
    public boolean isPrepareEvent(final Event event) {
        final String type = event.getEventType();
        return jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoKeys.summaryInfoMain.equals(type)
                || SUMMARY_ITEM_TYPES.contains(type);
    }

    /**
     * A prepare interaction running the single event; its result is presented once it arrived.
     */
    public PrepareInteraction createPrepareInteraction(final Event event, final PrepareListener listener) {
        Preconditions.checkNotNull(event);
        return Interactions.createWithPrepareEvent(event.getEventType(), listener, event);
    }

    /**
     * The summary info's prepare interaction: one event per selected item type, in the order
     * given, presented one after another as their answers arrive.
     *
     * @param event the summary info event
     * @param itemTypes the selected item event types
     * @param listener the prepare listener
     * @param lastReadTimeMillis when the summary info was last read out
     * @param locale the agent's locale, for the day boundary
     * @param ownerName the phone owner's name for the greeting
     */
    public PrepareInteraction createSummaryInfoPrepareInteraction(final Event event,
            final List<String> itemTypes, final PrepareListener listener, final long lastReadTimeMillis,
            final Locale locale, final String ownerName) {
        Preconditions.checkArgument(!itemTypes.isEmpty());
        final boolean demo = ON.equals(event.getEventOption(DEMO_TTS_OPTION));
        final long lastAnswerTimeMillis = ON.equals(event.getEventOption(
                jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoKeys.summaryInfoForceReadType))
                ? 0L : lastReadTimeMillis;
        final boolean spokeToday = isSameDay(lastAnswerTimeMillis, locale);
        LOGGER.debug("createSummaryInfoPrepareInteraction() items={} demo={} lastAnswerTime={}",
                itemTypes, demo, lastAnswerTimeMillis);

        final List<Event> events = new ArrayList<Event>();
        for (final String type : itemTypes) {
            events.add(createItemEvent(type, demo, lastAnswerTimeMillis, spokeToday, ownerName));
        }
        return Interactions.createWithSummaryInfoPrepareEvent(event.getEventType(), listener,
                events.toArray(new Event[events.size()]));
    }

    private static Event createItemEvent(final String type, final boolean demo,
            final long lastAnswerTimeMillis, final boolean spokeToday, final String ownerName) {
        final String lastAnswerTime = String.valueOf(lastAnswerTimeMillis);
        if (NewsSummaryInfoKeys.newsTypeKey.equals(type)) {
            return new EventBuilder2(type)
                    .withOption(NewsSummaryInfoKeys.demoTtsKey, demo ? "1" : "0")
                    .withOption(NewsSummaryInfoKeys.lastAnswerTimeKey, lastAnswerTime).build();
        } else if (CommunicationKeys.summaryInfoCheckMissedCall.equals(type)
                || CommunicationKeys.summaryInfoSmsRead.equals(type)) {
            return new EventBuilder2(type)
                    .withOption(CommunicationKeys.summaryInfoDemo,
                            demo ? CommunicationKeys.eventValueOn : CommunicationKeys.eventValueOff).build();
        } else if (SummaryInfoKeys.batteryCheckTypeKey.equals(type)) {
            return new EventBuilder2(type).withOption(SummaryInfoKeys.demoTtsKey, demo ? "1" : "0").build();
        } else if (ScheduleConfigKeys.summaryInfoReadType.equals(type)) {
            return new EventBuilder2(type)
                    .withOption(ScheduleConfigKeys.demoSummaryInfoKey,
                            demo ? ScheduleConfigKeys.eventValueOn : ScheduleConfigKeys.eventValueOff)
                    .withOption(ScheduleConfigKeys.isLastSpeakTodayKey,
                            spokeToday ? ScheduleConfigKeys.eventValueOn : ScheduleConfigKeys.eventValueOff)
                    .withOption(ScheduleConfigKeys.summaryInfoLastAnswerTimeKey, lastAnswerTime).build();
        } else if (GreetingSummaryKeys.greetingBeginType.equals(type)) {
            return new EventBuilder2(type)
                    .withOption(GreetingSummaryKeys.lastSpeakTodayType, spokeToday ? "1" : "0")
                    .withOption(GreetingSummaryKeys.demoTts, demo ? "1" : "0")
                    .withOption(GreetingSummaryKeys.ownerNameType, ownerName).build();
        } else if (GreetingSummaryKeys.greetingEndType.equals(type)) {
            return new EventBuilder2(type)
                    .withOption(GreetingSummaryKeys.lastSpeakTodayType, spokeToday ? "1" : "0")
                    .withOption(GreetingSummaryKeys.demoTts, demo ? "1" : "0").build();
        } else if (WeatherConfigKeys.weatherCheckTypeKey.equals(type)) {
            return demo
                    ? new EventBuilder2(type).withOption(WeatherConfigKeys.demoKey, WeatherConfigKeys.demo1Key).build()
                    : new EventBuilder2(type).withOption(WeatherConfigKeys.summaryInfoLastAnswerTimeKey, lastAnswerTime).build();
        } else if (ClockSummaryInfo.clockDateTimeSummary.equals(type) || ClockSummaryInfo.clockTimeSummary.equals(type)) {
            // Only the time once the agent has spoken today; the date too otherwise.
            return new EventBuilder2(spokeToday && !demo
                    ? ClockSummaryInfo.clockTimeSummary : ClockSummaryInfo.clockDateTimeSummary).build();
        }
        return new EventBuilder2(type).build();
    }

    private static boolean isSameDay(final long timeMillis, final Locale locale) {
        final Calendar today = Calendar.getInstance(locale);
        final Calendar then = Calendar.getInstance(locale);
        then.setTimeInMillis(timeMillis);
        return today.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
