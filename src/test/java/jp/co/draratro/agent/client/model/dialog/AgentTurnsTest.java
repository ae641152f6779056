package jp.co.draratro.agent.client.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.SearchManager;
import android.os.BatteryManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerInput;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchPresentationImplement;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockCheckTimeHistoryItem;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerInput;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationKeys;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationType;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunctionState;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentationImplement;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationUiDocImplement;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.CheckReplyLatestSocialMessageReverseInvokerInput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.CheckReplyLatestSocialMessageReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerInput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerInput;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerType;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerPresentationImplement;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerUiDocImplement;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReportState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerInput;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerOutput;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.velnenor.hostapp.xea20.AgentBindingHost;
import com.velnenor.hostapp.xea20.AgentTurnSupport;
import com.velnenor.hostapp.xea20.MusicLibrary;
import com.velnenor.hostapp.xea20.PhoneContacts;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.stub.accuweather.AccuWeatherStandIn;
import com.velnenor.stub.coreserver.CoreServerStandIn;
import com.velnenor.stub.search.SearchStandIn;

import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.apps.SAgentNotificationListenerService4;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.activities.MagicwordEditActivity;
import jp.co.draratro.agent.kizi.activities.MagicwordSettingActivity;
import jp.co.draratro.agent.kizi.misc.MagicwordSettings;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerCommand;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerInput;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerOutput;
import jp.co.draratro.agent.recipe.notification.keys.NotificationKeys;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Voice turns behind the test's config, on the app's own Application: a whole turn (start voice
 * command, recognition, the core server, the answer spoken by TTS, the turn in the history
 * SAgentActivity shows), then each client skill from a turn, the core server asking the client
 * component through a reverse invoke and the component's output going back to it. The turns share one
 * app start, as they would share one process on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class,
        shadows = {AgentTurnSupport.LoadingSoundPool.class, AgentTurnSupport.PhoneTextToSpeech.class})
// The JDK's own TLS reaches the search stand-in: with Conscrypt first, the JDK's TLS can't start.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AgentTurnsTest {

    private static final String MESSAGES = "com.google.android.apps.messaging";
    private static final String HELP = "sagent-recipe-help-s1p1r2";
    /** The time the clock recipe told in the first turn. */
    private static final long TOLD_AT = 1_700_000_000_000L;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private AgentTurnSupport mAgent;
    private AccuWeatherStandIn mWeather;
    private SearchStandIn mSearch;
    private final ProxySelector mProxies = ProxySelector.getDefault();
    private final SSLSocketFactory mTls = HttpsURLConnection.getDefaultSSLSocketFactory();

    @ClassRule
    public static final AgentBindingHost HOST = new AgentBindingHost();

    @After
    public void tearDown() throws Exception {
        mAgent.close();
        mWeather.stop();
        ProxySelector.setDefault(mProxies);
        HttpsURLConnection.setDefaultSSLSocketFactory(mTls);
        mSearch.stop();
    }

    @Test
    public void voiceTurnsRunTheDialogAndEachSkill() throws Exception {
        mWeather = new AccuWeatherStandIn();
        Map<String, String> config = new HashMap<>();
        config.put("ACCUWEATHER_HOST_NAME", mWeather.getHostName());
        config.put("ACCUWEATHER_PROTOCOL", "http");
        config.put("ACCUWEATHER_API_KEY", "test-weather-key");
        config.put("GOOGLE_SEARCH_API_ID", "test-search-key");
        config.put("GOOGLE_SEARCH_ENGINE_ID", "test-search-engine");
        // The search and Wikipedia hosts are reached through the JVM's proxy setting.
        mSearch = new SearchStandIn("test-search-key", "test-search-engine");
        ProxySelector.setDefault(mSearch.routing(mProxies));
        HttpsURLConnection.setDefaultSSLSocketFactory(mSearch.trustingSocketFactory());
        mAgent = new AgentTurnSupport(config);
        mAgent.startAgent();

        spokenRequestIsAnsweredAndKept();
        weatherComesFromTheForecastService();
        clockBatteryAndHelpAnswerFromThePhone();
        personIsLookedUpOnWikipedia();
        mapGetsThePositionAndTheMapApp();
        appIsLaunchedByItsPhrase();
        contactIsCalledAndTexted();
        songFromTheLibraryIsPlayed();
        capturedNotificationIsReadOut();
        readMessageIsRepliedTo();
    }

    /** J18: a whole turn. */
    private void spokenRequestIsAnsweredAndKept() throws Exception {
        CoreServerStandIn.Answer tell = CoreServerStandIn.speak(
                ComponentConfigItem.parse("sagent-recipe-clock-s1p1r2"), "It is ten o'clock");
        mAgent.coreServer().queue(sent -> recorded(tell.answer(sent), new ClockCheckTimeHistoryItem(TOLD_AT)));

        mAgent.say("what time is it");

        assertTrue(mAgent.awaitAnswer("It is ten o'clock"));
        RecipeProcessorContext sent = mAgent.coreServer().getExecuted().get(0);
        assertEquals("what time is it", sent.getDialogContainer().getInput().getSentence());
        SAgentActivity activity = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        DialogModel dialog = activity.getModel(ModelType.DIALOG);
        List<String> history = new ArrayList<>();
        for (DialogFlow flow : dialog.getDialogFlowHistory()) {
            for (DialogItem item : flow.getDialogItemList()) {
                if (item instanceof UserDialogItem) {
                    history.add(((UserDialogItem) item).getUtterance());
                } else if (item instanceof SystemDialogItem) {
                    SimplePresentation answer = ((SystemDialogItem) item).getPresentation(SimplePresentation.class);
                    history.add(answer.getMessages().get(0).getSentence());
                }
            }
        }
        assertEquals(Arrays.asList("what time is it", "It is ten o'clock"),
                history.subList(history.size() - 2, history.size()));
    }

    /** J21: the weather skill on the AccuWeather replacement. */
    private void weatherComesFromTheForecastService() throws Exception {
        mWeather.addCity("1001", "Springfield", "Illinois", "United States", 39.8, -89.6, "America/Chicago");
        String today = new SimpleDateFormat("yyyy-MM-dd'T'07:00:00Z", Locale.ENGLISH).format(new Date());
        mWeather.addDay("1001", today, 1, "Sunny", 12f, 24f);
        // The user has allowed the use of AccuWeather in the agent's settings.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("allow_accuweather_usage", true).commit();

        WeatherReverseInvokerOutput output = (WeatherReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "weather in springfield", "sagent-recipe-weather-s1p1r2",
                new WeatherReverseInvokerInput(WeatherReverseInvokerCommand.GET_WEATHER_REPORT, "Springfield",
                        null, null, WeatherTemperatureType.CELSIUS, false));

        assertEquals(WeatherReportState.SUCCESS, output.getWeatherReportState());
        assertEquals("Springfield", output.getWeatherReport().getLocationItem().getCityName());
        WeatherForecastItem day = output.getWeatherReport().getForecastItemList().get(0);
        assertEquals(Integer.valueOf(24), day.getMaxTemperature());
        assertEquals(Integer.valueOf(12), day.getMinTemperature());
    }

    /** J27: clock, battery check, help and the alarm. */
    private void clockBatteryAndHelpAnswerFromThePhone() throws Exception {
        // The host's part: the phone's battery level.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100));

        ClockReverseInvokerOutput clock = (ClockReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "when did you last tell the time", "sagent-recipe-clock-s1p1r2",
                new ClockReverseInvokerInput(ClockReverseInvokerCommand.GET_HISTORY_CLOCK_READ_TIME));
        assertEquals(Long.valueOf(TOLD_AT), clock.getTimeInMillis());

        BatteryCheckReverseInvokerOutput battery = (BatteryCheckReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "how much battery is left", "sagent-recipe-batterycheck-s1p1r2",
                new BatteryCheckReverseInvokerInput(BatteryCheckReverseInvokerCommand.BATTERY_CHECK));
        assertEquals(64, battery.getSmartphoneBatteryLevel());

        HelpReverseInvokerInput getData = new HelpReverseInvokerInput(HelpReverseInvokerCommand.GET_DATA);
        mAgent.reverseInvokeTurn("what can you do", HELP, getData,
                sent -> recorded(sent, new HelpTopicHistoryItem("alarms")));
        HelpReverseInvokerOutput help = (HelpReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "what else can you do", HELP, getData);
        assertTrue(help.getData(), help.getData().contains("alarms"));

        // The alarm's morning read-out takes the weather of the user's city from the forecast service.
        AlarmEventReverseInvokerInput wake = new AlarmEventReverseInvokerInput();
        wake.setEnabledWeather(true);
        wake.setWeatherLocationKey("1001");
        wake.setTemperatureUnit(WeatherTemperatureUnit.CELSIUS);
        AlarmEventReverseInvokerOutput alarm = (AlarmEventReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "good morning", "sagent-recipe-alarmevent-s1p1r1", wake);
        assertEquals(1, alarm.getWeatherItem().getForecastItemList().size());
    }

    /** The core server's answer, the recipe having recorded the item in its history. */
    private static RecipeProcessorContext recorded(RecipeProcessorContext answer, HistoryItem item) {
        answer.getDialogContainer().getHistory().addHistoryItem(item);
        return answer;
    }

    /** The help recipe's history entry (a core-server item): the topic it last told of. */
    public static class HelpTopicHistoryItem extends HistoryItem {
        private final String mTopic;

        /** @param topic the topic told of */
        public HelpTopicHistoryItem(String topic) {
            mTopic = topic;
        }
    }

    /** J30: a captured notification of an app the user chose is read out. */
    private void capturedNotificationIsReadOut() throws Exception {
        SAgentActivity activity = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        UserSettingModel settings = activity.getModel(ModelType.USER_SETTING);
        settings.setNotificationFunction(true);
        settings.setNotificationAppList(Map.of("com.twitter.android", "Twitter", MESSAGES, "Messages"));
        mAgent.coreServer().queue(CoreServerStandIn.speak(
                ComponentConfigItem.parse("sagent-recipe-notification-s1p1r0"), "Alice: see you at seven"));
        Notification notification = new Notification.Builder(mApp, "channel")
                .setContentTitle("Alice").setContentText("see you at seven").setTicker("New tweet")
                .addAction(new Notification.Action.Builder(null, "Reply", null).build()).build();

        Event event = readOut("com.twitter.android", notification, "Alice: see you at seven");

        assertEquals(NotificationKeys.readNotificationAction, event.getEventType());
        assertTrue(event.getEventOption(NotificationKeys.notifiedDataKey).contains("see you at seven"));
    }

    /**
     * The host's part: the status bar hands the listener the posted notification, and the
     * earphone side asks for the queued read-out; returns the event the core server was sent
     * once the read-out is spoken.
     */
    private Event readOut(String packageName, Notification notification, String spoken) throws Exception {
        int before = mAgent.coreServer().getExecuted().size();
        Robolectric.setupService(SAgentNotificationListenerService4.class).onNotificationPosted(
                new StatusBarNotification(packageName, packageName, before, null, Process.myUid(), 0,
                        notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        mAgent.clientEvent(15);
        assertTrue(mAgent.awaitAnswer(spoken));
        return mAgent.coreServer().getExecuted().get(before).getDialogContainer().getInput().getEvent();
    }

    /**
     * J24 reply-after-read: a message read out from its notification is answered, the core
     * server having the client check the latest message, through the notification's reply action.
     */
    private void readMessageIsRepliedTo() throws Exception {
        PendingIntent reply = PendingIntent.getBroadcast(mApp, 0, new Intent("test.REPLY"), PendingIntent.FLAG_MUTABLE);
        Notification message = new Notification.Builder(mApp, "channel")
                .setContentTitle("Bob").setContentText("are you coming?").setTicker("Bob: are you coming?")
                .addAction(new Notification.Action.Builder(null, "Reply", reply)
                        .addRemoteInput(new RemoteInput.Builder("reply_text").build()).build()).build();
        mAgent.coreServer().queue(CoreServerStandIn.speak(
                ComponentConfigItem.parse("sagent-recipe-communication-s1p1r2"), "Bob says are you coming?"));
        assertEquals(CommunicationKeys.notifiedMessageReadType,
                readOut(MESSAGES, message, "Bob says are you coming?").getEventType());

        CheckReplyLatestSocialMessageReverseInvokerOutput latest = (CheckReplyLatestSocialMessageReverseInvokerOutput)
                mAgent.reverseInvokeTurn("reply on my way", "sagent-recipe-communication-s1p1r2",
                        new CheckReplyLatestSocialMessageReverseInvokerInput(60), sent -> {
                            CommunicationUiDocImplement doc = new CommunicationUiDocImplement(false, CommunicationType.SEND_MESSAGE);
                            doc.setNotificationId(((CheckReplyLatestSocialMessageReverseInvokerOutput) sent
                                    .getDialogContainer().getInput().getReverseInvokerOutput()).getNotificationId());
                            doc.setMessageBody("on my way");
                            return present(sent, doc, CommunicationFunction.MESSAGE_REPLY,
                                    CommunicationFunctionState.SENDING_SMS);
                        });

        assertEquals("Bob", latest.getItem().getName());
        List<Intent> broadcasts = shadowOf(mApp).getBroadcastIntents();
        Intent replied = broadcasts.get(broadcasts.size() - 1);
        assertEquals("test.REPLY", replied.getAction());
        assertEquals("on my way", RemoteInput.getResultsFromIntent(replied).getCharSequence("reply_text"));
    }

    /** J24: a contact found in the phone's contacts is called, then sent an SMS. */
    private void contactIsCalledAndTexted() throws Exception {
        // The host's part: the phone's contacts.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // Activities started by the turns before.
        }
        MessageContactReverseInvokerInput alice = new MessageContactReverseInvokerInput.Builder(
                MessageContactReverseInvokerCommand.GET_CONTACT_FROM_USER_NAME).appendKeyword("alice").build();

        MessageContactReverseInvokerOutput found = (MessageContactReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "call alice", "sagent-recipe-communication-s1p1r2", alice,
                sent -> communicate(sent, CommunicationFunction.PHONE_CALL, CommunicationFunctionState.CALLING));

        assertEquals("Alice", found.getContactItems().get(0).getDispName());
        assertTrue(mAgent.await(() -> shadowOf(mApp).peekNextStartedActivity() != null, 10));
        Intent call = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PhoneContacts.NUMBER, call.getDataString());

        mAgent.reverseInvokeTurn("text alice see you soon", "sagent-recipe-communication-s1p1r2", alice,
                sent -> communicate(sent, CommunicationFunction.MESSAGE_SEND_SMS,
                        CommunicationFunctionState.SENDING_SMS));

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(PhoneContacts.NUMBER, sms.getDestinationAddress());
        assertEquals("see you soon", sms.getText());
    }

    /**
     * The core server's answer to the contacts the client found: the communication presentation
     * of the function in the state, for the first of them, with the message body heard. Bob,
     * listed after them, is neither called nor texted.
     */
    private static RecipeProcessorContext communicate(RecipeProcessorContext sent, CommunicationFunction function,
            CommunicationFunctionState state) {
        MessageContactReverseInvokerOutput found = (MessageContactReverseInvokerOutput)
                sent.getDialogContainer().getInput().getReverseInvokerOutput();
        CommunicationUiDocImplement doc = new CommunicationUiDocImplement(false, CommunicationType.CALL_PHONE);
        ContactItem bob = found.getContactItems().get(0).clone();
        bob.setDispName("Bob");
        bob.setPhoneNumbers(Collections.singletonList(new PhoneNumberItem("+12025550199")));
        List<ContactItem> contacts = new ArrayList<>(found.getContactItems());
        contacts.add(bob);
        doc.setContactItems(contacts);
        doc.setMessageBody("see you soon");
        return present(sent, doc, function, state);
    }

    /** The core server's answer: the communication presentation of the document. */
    private static RecipeProcessorContext present(RecipeProcessorContext sent, CommunicationUiDocImplement doc,
            CommunicationFunction function, CommunicationFunctionState state) {
        CommunicationPresentationImplement presentation = new CommunicationPresentationImplement();
        presentation.setCommunicationUiDoc(doc);
        presentation.setRecipeFunction(function);
        presentation.setRecipeFunctionState(state);
        sent.getDialogContainer().getOutput().addPresentation(presentation);
        sent.getDialogContainer().setRecipeFunction(function);
        sent.getDialogContainer().setRecipeFunctionState(state);
        return sent;
    }

    /** J27: a person looked up on Wikipedia, found through the search service. */
    private void personIsLookedUpOnWikipedia() throws Exception {
        String lead = "Ada Lovelace was an English mathematician and writer. She was the first to see that the"
                + " Analytical Engine had uses beyond pure calculation, and she published the first algorithm for it.";
        mSearch.addPage("https://en.wikipedia.org/wiki/Charles_Babbage",
                wikipediaPage("Charles Babbage", "Charles Babbage was an English polymath."));
        mSearch.addPage("https://en.wikipedia.org/wiki/Ada_Lovelace", wikipediaPage("Ada Lovelace", lead));

        KnowledgeReverseInvokerOutput output = (KnowledgeReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "who is ada lovelace", "sagent-recipe-knowledge-s1p1r2",
                new KnowledgeReverseInvokerInput(KnowledgeReverseInvokerCommand.GET_WIKI_DATA, "Ada Lovelace"));

        assertEquals("https://en.wikipedia.org/wiki/Ada_Lovelace", output.getUrl());
        assertEquals(lead, output.getKeywordDescription());
    }

    /** An article page as Wikipedia lays it out: the title, then the lead paragraph naming it in bold. */
    private static String wikipediaPage(String title, String lead) {
        return "<html lang=\"en\"><head><title>" + title + " - Wikipedia</title></head><body><div id=\"content\">"
                + "<p><b>" + title + "</b>" + lead.substring(title.length()) + "</p><h2>Life</h2></div></body></html>";
    }

    /** J27: an app is launched by the phrase the user gave it on the magic word screen. */
    private void appIsLaunchedByItsPhrase() throws Exception {
        // The host's part: the map app has its launcher activity.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.example.maps.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(maps, launcher);
        // The user adds the phrase "my maps" for it on the magic word screens and saves it.
        MagicwordSettingActivity settings = Robolectric.buildActivity(MagicwordSettingActivity.class).setup().get();
        tapMenuItem(settings, AppResource.Id.action_add);
        MagicwordSettings words = MagicwordSettings.getInstance();
        // The setting screen lists the launchable apps on a thread of its own, as the user looks at it.
        assertTrue(mAgent.await(() -> {
            try {
                return words.getLaunchablePackages().contains(maps.getPackageName());
            } catch (NullPointerException notListedYet) {
                return false;
            }
        }, 10));
        MagicwordEditActivity edit = Robolectric.buildActivity(MagicwordEditActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((Spinner) edit.findViewById(AppResource.Id.spinner)).setSelection(
                words.excludePackage(null).indexOf(maps.getPackageName()));
        ((EditText) edit.findViewById(AppResource.Id.edit_magicword1)).setText("my maps");
        tapMenuItem(edit, AppResource.Id.action_add);
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // Activities started by the turns before.
        }

        // The core server runs the recipe's client component, then has the app named launched.
        ComponentConfigItem item = ComponentConfigItem.parse("sagent-recipe-applaunch-s1p1r2");
        AppLaunchPresentationImplement launch = new AppLaunchPresentationImplement();
        launch.setAppName("my maps");
        launch.setFoundAppMessage("Opening my maps");
        mAgent.coreServer().queue(CoreServerStandIn.reverseInvoke(item, new AppLaunchReverseInvokerInput()));
        mAgent.coreServer().queue(CoreServerStandIn.present(item, launch));

        mAgent.say("open my maps");

        assertTrue(mAgent.awaitAnswer("Opening my maps"));
        assertTrue(mAgent.await(() -> shadowOf(mApp).peekNextStartedActivity() != null, 10));
        assertEquals(maps, shadowOf(mApp).getNextStartedActivity().getComponent());
    }

    /** The user taps the item of the screen's toolbar menu. */
    private static void tapMenuItem(Activity screen, int item) {
        ((Toolbar) screen.findViewById(AppResource.Id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /** J25: a song of the device's music library is found and handed to a music app. */
    private void songFromTheLibraryIsPlayed() throws Exception {
        // The host's part: the music library.
        Robolectric.setupContentProvider(MusicLibrary.class, MediaStore.AUTHORITY);
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // Activities started by the turns before.
        }
        // A song that isn't on the phone: the search goes on to the artists and finds nothing.
        MplayerReverseInvokerOutput missing = (MplayerReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "play penny lane", "sagent-recipe-mplayer-s1p1r4", new MplayerReverseInvokerInput(
                        MplayerReverseInvokerCommand.SEARCH_MUSIC, song("penny lane"), 0));
        assertTrue(missing.getMplayerReverseInvokerContainerList().isEmpty());
        MplayerContainerItem asked = song("yellow submarine");

        MplayerReverseInvokerOutput found = (MplayerReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "play yellow submarine", "sagent-recipe-mplayer-s1p1r4",
                new MplayerReverseInvokerInput(MplayerReverseInvokerCommand.SEARCH_MUSIC, asked, 0), sent -> {
                    // The core server has the first track found played.
                    MplayerUiDocImplement doc = new MplayerUiDocImplement(false, MplayerType.PLAY_MUSIC, 0);
                    doc.setMplayerContainerItemList(((MplayerReverseInvokerOutput) sent.getDialogContainer()
                            .getInput().getReverseInvokerOutput()).getMplayerReverseInvokerContainerList());
                    MplayerPresentationImplement presentation = new MplayerPresentationImplement();
                    presentation.setMplayerUiDoc(doc);
                    sent.getDialogContainer().getOutput().addPresentation(presentation);
                    return sent;
                });

        assertEquals(MusicLibrary.TRACK_ID, found.getMplayerReverseInvokerContainerList().get(0).getMusicId());
        assertTrue(mAgent.await(() -> shadowOf(mApp).peekNextStartedActivity() != null, 10));
        Intent play = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, play.getAction());
        assertEquals("Yellow Submarine", play.getStringExtra(SearchManager.QUERY));
    }

    /** A search for the song of the title. */
    private static MplayerContainerItem song(String title) {
        return new MplayerContainerItem(new String[] {title, "", "", "", "", "", "", "", "", ""});
    }

    /** J26: the map skill finds the position and the installed map app. */
    private void mapGetsThePositionAndTheMapApp() throws Exception {
        // The host's part: a location fix and Google Maps installed.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(35.6);
        location.setLongitude(139.7);
        location.setAccuracy(50f);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(mApp.getPackageManager()).installPackage(maps);
        MapReverseInvokerInput input = new MapReverseInvokerInput(MapReverseInvokerCommand.GET_LATITUDE_LONGITUDE);
        input.setUseMapApp("0");

        MapReverseInvokerOutput output = (MapReverseInvokerOutput) mAgent.reverseInvokeTurn(
                "where am i", "sagent-recipe-map-s1p1r2", input);

        assertEquals(35.6, output.getLocationInfo().getLatitude(), 1e-9);
        assertEquals(139.7, output.getLocationInfo().getLongitude(), 1e-9);
        assertEquals("0", output.getUseLaunchMapApp());
    }
}
