package com.draratro.csx.sagent.client.lib.reverse_invoker_target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.draratro.csx.sagent.client.lib.history.HistoryManager;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.batterycheck.r2.BatteryCheckReverseInvokerTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication.r2.CommunicationReverseInvokerTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.map.r1.MapReverseInvokerTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.MusicInfoRecord;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search.ContentBase;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search.TitleSearcher;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.feed.SourceQueryBuilder;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.schedule.calendar.CalendarAccessor;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.WeatherReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckSlotCheckResultStatus;
import com.draratro.csx.sagent.recipe.common.category.CategoryGroup;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.CheckReplyLatestSocialMessageReverseInvokerInput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.CheckReplyLatestSocialMessageReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r1.MapReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r1.MapReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r1.MapReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReportState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerInput;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerOutput;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.mplayer.MusicInfo;
import com.draratro.csx.sagent.util.result.ResultCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The rules by which the recipes' client side turns a request into the facts the agent then says:
 * weather, news, schedule, map, music, battery summary, and the communication check for a
 * notified message to reply to.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeRulesTest {

    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void weatherOfCurrentPlaceWithoutAnyLocationIsInvalidLocation() throws Exception {
        WeatherReverseInvokerTarget target = new WeatherReverseInvokerTarget() {
            @Override
            protected Location getLastKnownLocation(LocationManager manager, String provider) {
                return null;
            }

            @Override
            protected void updateWeatherCache(Context context, Long currentDate,
                    WeatherTemperatureType temperatureType, Locale locale) {
            }
        };
        WeatherReverseInvokerOutput output = (WeatherReverseInvokerOutput) target.invoke(mContext,
                new WeatherReverseInvokerInput(WeatherReverseInvokerCommand.GET_WEATHER_REPORT_OF_CURRENT_LOCATION,
                        null, null, null, WeatherTemperatureType.CELSIUS, false), Locale.US);

        assertEquals(WeatherReportState.FAILED_INVALID_CURRENT_LOCATION, output.getWeatherReportState());
        assertNull(output.getWeatherReport());
    }

    @Test
    public void newsIsAskedOnlyFromOfficialSources() {
        String response = "{\"sources\":[{\"id\":\"a\",\"official\":true},"
                + "{\"id\":\"b\",\"official\":false},{\"id\":\"c\",\"official\":true}]}";

        assertEquals("&sources=a&sources=c", new Sources().query(response));
        assertEquals("", new Sources().query(""));
    }

    @Test
    public void allDayEventsMoveByTheUtcOffsetAndTimedEventsStay() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        try {
            ScheduleItem allDay = new ScheduleItem();
            allDay.setAlldateFlag(true);
            allDay.setStartDateInMillis(0L);
            allDay.setEndDateInMillis(86400000L);
            ScheduleItem timed = new ScheduleItem();
            timed.setStartDateInMillis(1000L);
            timed.setEndDateInMillis(2000L);

            new CalendarAccessor(mContext.getContentResolver()).addUtcOffset(Arrays.asList(allDay, timed));

            assertEquals(9 * 3600000L, allDay.getStartDateInMillis());
            assertEquals(86400000L + 9 * 3600000L, allDay.getEndDateInMillis());
            assertEquals(1000L, timed.getStartDateInMillis());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void mapAnswersTheLastKnownPosition() {
        Shadows.shadowOf(mContext).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(manager.getBestProvider(new Criteria(), true));
        location.setLatitude(35.6);
        location.setLongitude(139.7);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).simulateLocation(location);

        MapReverseInvokerOutput output = (MapReverseInvokerOutput) new MapReverseInvokerTarget<Object>().invoke(
                mContext, new MapReverseInvokerInput(MapReverseInvokerCommand.GET_LATITUDE_LONGITUDE), Locale.US);

        assertEquals(35.6, output.getLocationInfo().getLatitude(), 1e-9);
        assertEquals(139.7, output.getLocationInfo().getLongitude(), 1e-9);
    }

    @Test
    public void musicTitleFindsItsTrack() {
        ContentBase base = new ContentBase(mContext, Locale.US);
        base.setTracks(Arrays.asList(
                track("Abbey Road", "The Beatles", "Here Comes the Sun", "1"),
                track("Let It Be", "The Beatles", "Let It Be", "2")));

        List<MplayerContainerItem> found = new TitleSearcher(base).searchByTitle("Here Comes The Sun");

        assertEquals(1, found.size());
        assertEquals("Here Comes the Sun", found.get(0).getTitle());
        assertEquals("The Beatles", found.get(0).getArtist());
        // A blank title finds nothing.
        assertTrue(new TitleSearcher(base).searchBestMatch(" ").isEmpty());
    }

    @Test
    public void batterySummaryWithoutAccessoryReportsThePhoneOnly() throws Exception {
        BatteryCheckReverseInvokerTarget target = new BatteryCheckReverseInvokerTarget() {
            @Override
            protected int getPhoneBattery(AppContextWrapper appContext) {
                return 80;
            }
        };
        BatteryCheckReverseInvokerOutput output = (BatteryCheckReverseInvokerOutput) target.invoke(mContext,
                new BatteryCheckReverseInvokerInput(BatteryCheckReverseInvokerCommand.BATTERY_CHECK), Locale.US);

        assertEquals(BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, output.getSmartphoneBatteryCheckResult());
        assertEquals(80, output.getSmartphoneBatteryLevel());
        assertEquals(BatteryCheckSlotCheckResultStatus.NO_CHECK, output.getAccessoryBatteryCheckResult());
    }

    @Test
    public void onlyARecentNotifiedMessageIsOfferedForReply() throws Exception {
        long now = System.currentTimeMillis();

        CheckReplyLatestSocialMessageReverseInvokerOutput recent = checkReply(now - 5000L);
        assertTrue(recent.hasMessage());
        assertEquals("n1", recent.getNotificationId());

        assertFalse(checkReply(now - 600000L).hasMessage());
    }

    private CheckReplyLatestSocialMessageReverseInvokerOutput checkReply(long receivedAt) throws Exception {
        HistoryManager history = new HistoryManager();
        history.initialize(mContext);
        CommunicationReverseInvokerTarget target = new CommunicationReverseInvokerTarget();
        target.init(new NotifiedHelper(new NotifiedMsgItem("n1", receivedAt, "Alice", "See you", "chat", false)),
                history, ComponentConfigItem.parse("sagent-recipe-communication-s1p1r2"));
        try {
            return (CheckReplyLatestSocialMessageReverseInvokerOutput) target.invoke(mContext,
                    new CheckReplyLatestSocialMessageReverseInvokerInput(60), Locale.US);
        } finally {
            history.discardAll();
        }
    }

    private ContainerItemRequest track(String album, String artist, String title, String id) {
        return new ContainerItemRequest(new MusicInfoRecord(album, artist, title, id, "a" + id, "r" + id, 0L),
                Locale.US, false, true);
    }

    /** Reaches the news source rule. */
    private static final class Sources extends SourceQueryBuilder {
        String query(String response) {
            return buildSourcesQuery(response);
        }
    }

    /** Helper whose accessory holds one notified message. */
    private static final class NotifiedHelper implements ReverseInvokerHelper {
        private final NotifiedMsgItem mItem;

        NotifiedHelper(NotifiedMsgItem item) {
            mItem = item;
        }

        @Override
        public SAgentProperties getConfig() {
            return null;
        }

        @Override
        public CategoryGroup getNewsData() {
            return null;
        }

        @Override
        public MusicInfo getMusicInfo() {
            return null;
        }

        @Override
        public BatteryStatus getAccessoryBatteryStatus() {
            return null;
        }

        @Override
        public int setGAPerformanceValue(String key, String value) {
            return 0;
        }

        @Override
        public List<NotifiedMsgItem> getNotifiedMsgList() {
            return Collections.singletonList(mItem);
        }

        @Override
        public ResultCode setSmartAlarm(long insertItem) {
            return null;
        }
    }
}
