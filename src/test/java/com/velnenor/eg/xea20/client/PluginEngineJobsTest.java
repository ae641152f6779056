package com.velnenor.eg.xea20.client;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationKeys;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationType;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunctionState;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentationImplement;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationUiDocImplement;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleConfigKeys;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.hostapp.xea20.activities.KeyBehaviorActivity;
import com.velnenor.hostapp.xea20.settings.ui.shortcut.ShortcutCommandListElement;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngine;
import java.util.Collections;
import java.util.function.Predicate;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import java.time.Duration;
import com.velnenor.aa.s3lib.S3SchedulingTest;
import com.velnenor.hostapp.xea20.activities.LocationPickerActivity;
import org.robolectric.android.controller.ActivityController;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import com.velnenor.device.GestureType;
import com.velnenor.hostapp.xea20.PhoneContacts;
import com.velnenor.eg.xea20.pfservice.anytimetalk.AnytimeTalkService;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceHeadGestureObserveService;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.gesture.GestureListener;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.velnenor.agent.egfw.plugin.EgfwEngineService;
import com.velnenor.device.TouchAction;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.hostapp.xea20.AgentBindingHost;
import com.velnenor.hostapp.xea20.AgentTestConfig;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.RightLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.stub.coreserver.CoreServerStandIn;
import com.velnenor.stub.earphone.EarphoneStandIn;
import com.velnenor.hostapp.xea20.AgentTurnSupport;
import com.velnenor.hostapp.xea20.NativeRunner;
import com.draratro.csx.sagent.recipe.greeting.config.GreetingSummaryKeys;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import java.util.Map;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The plugin engine's jobs on the app's own Application, behind a test's config, with the
 * earphone stand-in connected: the engine loads the plugin's module config and rule sets and its
 * modules answer the earphone and the phone.
 */
@RunWith(NativeRunner.class)
@Config(application = Xea20Application.class)
public class PluginEngineJobsTest {

    private static final String VOICE = "default-en_US";

    private static final ComponentConfigItem COMMUNICATION =
            ComponentConfigItem.parse("sagent-recipe-communication-s1p1r2");

    private Application mApp;
    private EarphoneStandIn mEarphone;
    private ServiceController<Xea20AccessoryService> mService;
    private CoreServerStandIn mCoreServer;
    private final List<TextToSpeech> mVoices = new CopyOnWriteArrayList<>();

    @ClassRule
    public static final AgentBindingHost HOST = new AgentBindingHost();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        hostSounds();
        AgentTestConfig.hostAndroidKeyStore();
        mCoreServer = new CoreServerStandIn();
        Map<String, String> config = AgentTestConfig.base();
        config.put("CORE_SERVER_URI", mCoreServer.getUri());
        AgentTestConfig.install(config);
        selectVoice();
        Intent engine = new Intent("com.velnenor.agent.egfw.plugin.IEgfwEngineService")
                .setClassName(mApp.getPackageName(), EgfwEngineService.class.getName());
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(engine,
                engine.getComponent(),
                Robolectric.setupService(EgfwEngineService.class).onBind(engine));
        new TutorialSettingsManager(mApp).setTutorialProgress(true);
        mEarphone = EarphoneTestSupport.bondEarphone();
        // The caller-name read-out needs firmware 1.2.1 or later.
        mEarphone.setFirmwareVersions("1.2.1", "1.2.1");
        mService = EarphoneTestSupport.startAccessoryService();
        // Once the engine has started, the app selects the installed voice as the character.
        EgfwClientController egfw = Feature.get(EgfwClientController.EGFW_NAME, mApp);
        assertTrue(await(() -> egfw.isPlatformCreated() && VOICE.equals(
                egfw.findRegisteredPlatformService(AssistantCharacterService.class)
                        .getCharacterName())));
    }

    @After
    public void tearDown() throws Exception {
        mEarphone.stop();
        EarphoneTestSupport.awaitLinkClosed();
        mService.destroy();
        mCoreServer.stop();
    }

    /**
     * Installs a voice pack and makes it the installed character, as the voice-data install does;
     * the app selects it once the plugin engine has started. The speech service's selector reads
     * its tts-factory, which names Android's TextToSpeech engine, as the agent does; the assistant
     * character reads its rule data: one speaking action for each category the rule sets name.
     */
    private void selectVoice() throws Exception {
        File character = new File(mApp.getFilesDir(), "eg/" + VOICE + "/resource/assistant");
        character.mkdirs();
        String[][] files = {{"assistant_manifest.json", "{'version':1}"},
            {"category.json", "{'items':[{'category':'Periodical','children':[]},"
                + "{'category':'HOME','children':[]},{'category':'CallerName','children':[]}]}"},
            {"condition.json", "{'items':[{'conditionId':'anytime','conditionType':'TimeRange',"
                + "'values':['00:00','24:00']}]}"},
            {"parameter_group.json", "{'items':[{'parameterGroupId':'p',"
                + "'parameters':{'basePriority':'1'}}]}"},
            {"action.json", "{'items':[{'actionId':'break','actionType':'Speak',"
                + "'properties':{'HYBRID':'Time for a break'}},"
                + "{'actionId':'home','actionType':'Speak',"
                + "'properties':{'HYBRID':'Welcome home'}},"
                + "{'actionId':'caller','actionType':'Speak',"
                + "'properties':{'ReadoutText':'Call from {CallerName}'}}]}"},
            {"rule.json", "{'items':[" + rule("Periodical", "break") + "," + rule("HOME", "home")
                + "," + rule("CallerName", "caller") + "]}"}};
        for (String[] file : files) {
            Files.write(new File(character, file[0]).toPath(),
                    file[1].replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        AgentTurnSupport.selectVoiceForTest(VOICE);
        CharacterSettingUtil.setInstalledArchiveBaseName(mApp, VOICE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    private static String rule(String category, String action) {
        return "{'ruleId':'" + action + "','category':'" + category
                + "','conditionId':'anytime','parameterGroupId':'p','actionId':'" + action + "'}";
    }

    /** Some speech the app's engines synthesized matches the pattern. */
    private boolean awaitSpoken(String pattern) throws Exception {
        return await(() -> mVoices.stream().anyMatch(tts -> String.valueOf(
                shadowOf(tts).getLastSynthesizeToFileText()).matches(pattern)));
    }

    /** The host's part: every sound the app plays has its media info. */
    private void hostSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Waits, playing the platform TTS service's start-up for each engine the app builds. */
    private boolean await(Callable<Boolean> condition) throws Exception {
        return EarphoneTestSupport.await(() -> {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null && !mVoices.contains(tts)) {
                mVoices.add(tts);
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            return condition.call();
        }, 60);
    }

    /**
     * J11: each command the key assignment screen offers, chosen for the right earpiece's tap
     * (stored as the screen stores it where the screen offers it only in Japanese, or not at all),
     * runs when the earphone is tapped.
     */
    @Test
    @Config(shadows = {AgentTurnSupport.LoadingSoundPool.class, AgentTurnSupport.PhoneTextToSpeech.class})
    public void eachKeyCommandRunsWhenItsKeyIsPressed() throws Exception {
        // The user has the agent's greeting on wearing off before the agent starts (its wearing greeting
        // reaches it then), which a key's daily assist overrides.
        new UserSettingModel(mApp).setSummaryInfoPutEarReadFunction(false);
        SAgentActivity agent = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        DialogModel dialog = agent.getModel(ModelType.DIALOG);
        AgentTurnSupport.callAsPartnerApp();
        AgentTurnSupport.hostRecognizer();
        choose(R.id.list_elem_shortcut, ShortcutCommandListElement.CURRENT_TIME::equals);
        mEarphone.sendUserAction(TouchAction.RightSingleTap.getNumber());
        assertTrue(awaitSpoken("\\d+:\\d+"));

        // The host's part: a voice app is installed.
        ComponentName voiceApp = new ComponentName("com.example.assistant", "com.example.assistant.Voice");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(voiceApp);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(voiceApp,
                new IntentFilter(Intent.ACTION_VOICE_COMMAND));
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + voiceApp.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();
        choose(R.id.list_elem_voice_engine, row -> row instanceof VoiceEngine
                && voiceApp.getPackageName().equals(((VoiceEngine) row).getPackageName()));
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // Activities started before.
        }
        mEarphone.sendUserAction(TouchAction.RightSingleTap.getNumber());
        assertTrue(await(() -> shadowOf(mApp).peekNextStartedActivity() != null));
        assertEquals(voiceApp, shadowOf(mApp).getNextStartedActivity().getComponent());

        // The agent's voice, offered in Japanese only: the agent listens, the core server gets it.
        RightSingleTapSettings settings = new RightSingleTapSettings(mApp);
        settings.activate(BaseTapSettings.COMMAND_SAGENT_VOICE_COMMAND);
        settings.close();
        mCoreServer.queue(CoreServerStandIn.speak(COMMUNICATION, "It is ten o'clock"));
        mEarphone.sendUserAction(TouchAction.RightSingleTap.getNumber());
        assertTrue(await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null));
        AgentTurnSupport.hear("what time is it");
        assertTrue(awaitAnswer(dialog, "It is ten o'clock"));
        assertEquals("what time is it",
                mCoreServer.getExecuted().get(0).getDialogContainer().getInput().getSentence());

        // The next calendar event, the reply and the daily assist reach the agent as its events.
        choose(R.id.list_elem_shortcut, ShortcutCommandListElement.NEXT_CALENDAR_EVENT::equals);
        assertEquals(ScheduleConfigKeys.readNextCalendarEventType, pressForEvent(dialog, "Dentist at three"));
        choose(R.id.list_elem_shortcut, ShortcutCommandListElement.REPLY_TO_MESSAGE::equals);
        assertEquals(CommunicationKeys.notifiedMessageReplyType, pressForEvent(dialog, "Nothing to reply to"));
        choose(R.id.list_elem_shortcut, ShortcutCommandListElement.DAILY_ASSIST::equals);
        answerSummary();
        mEarphone.sendUserAction(TouchAction.RightSingleTap.getNumber());
        assertTrue(awaitAnswer(dialog, GreetingSummaryKeys.greetingEndType));

        // The key's contact, which no screen offers, is called and texted through the agent.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        storeContactCommand(SettingsService.Command.CALL_TO_CONTACT);
        mCoreServer.queue(communicate(CommunicationFunction.PHONE_CALL, CommunicationFunctionState.CALLING));
        mEarphone.sendUserAction(TouchAction.RightSingleTap.getNumber());
        assertTrue(await(() -> shadowOf(mApp).peekNextStartedActivity() != null));
        Intent call = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + PhoneContacts.NUMBER,
                call.getAction() + " " + call.getDataString());
        assertTrue(await(() -> dialog.getDialogContextState()
                == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE));
        storeContactCommand(SettingsService.Command.SEND_SMS_TO_CONTACT);
        mCoreServer.queue(communicate(CommunicationFunction.MESSAGE_SEND_SMS,
                CommunicationFunctionState.SENDING_SMS));
        mEarphone.sendUserAction(TouchAction.RightSingleTap.getNumber());
        assertTrue(await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null));
        assertEquals(PhoneContacts.NUMBER, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
                .getDestinationAddress());
    }

    /** Picks the row on the right single tap's key assignment screen, as the user does. */
    private void choose(int list, Predicate<Object> row) {
        KeyBehaviorActivity screen = Robolectric.buildActivity(KeyBehaviorActivity.class,
                new Intent().putExtra(KeyBehaviorActivity.EXTRA_KEY_TYPE,
                        BaseTapSettings.KeyType.RIGHT_SINGLE)).setup().get();
        ListView rows = screen.findViewById(list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (row.test(rows.getItemAtPosition(i))) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /**
     * Stores the right single tap's contact command, with Alice's phone row, as the settings
     * service reads it: the command's entry active, with the contact's address.
     */
    private void storeContactCommand(SettingsService.Command command) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(
                SettingsService.Key.RIGHT_SINGLE_TAP.getPrefKey(), "{\"" + command.getPrefKey()
                        + "\":{\"mIsActive\":true,\"uri\":\""
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_URI + "/1\"}}")
                .commit();
    }

    /**
     * The core server's answer to a communication event: the function, in the state, on the
     * contact of the event's number, saying "see you soon".
     */
    private static CoreServerStandIn.Answer communicate(CommunicationFunction function,
            CommunicationFunctionState state) {
        return sent -> {
            String number = sent.getDialogContainer().getInput().getEvent()
                    .getEventOption(CommunicationKeys.PHONE_NUMBER_KEY);
            CommunicationUiDocImplement doc =
                    new CommunicationUiDocImplement(false, CommunicationType.CALL_PHONE);
            doc.setContactItems(Collections.singletonList(new ContactItem(1, "Alice", null, null, null, null,
                    null, Collections.singletonList(new PhoneNumberItem(number)), null, null, 0)));
            doc.setMessageBody("see you soon");
            CommunicationPresentationImplement presentation = new CommunicationPresentationImplement();
            presentation.setCommunicationUiDoc(doc);
            presentation.setRecipeFunction(function);
            presentation.setRecipeFunctionState(state);
            sent.getDialogContainer().setRecipeFunction(function);
            sent.getDialogContainer().setRecipeFunctionState(state);
            return CoreServerStandIn.present(COMMUNICATION, presentation).answer(sent);
        };
    }

    /** Taps, the core server answering with the sentence; returns the event the agent sent it. */
    private String pressForEvent(DialogModel dialog, String answer) throws Exception {
        mCoreServer.queue(CoreServerStandIn.speak(COMMUNICATION, answer));
        mEarphone.sendUserAction(TouchAction.RightSingleTap.getNumber());
        assertTrue(awaitAnswer(dialog, answer));
        List<RecipeProcessorContext> executed = mCoreServer.getExecuted();
        return executed.get(executed.size() - 1).getDialogContainer().getInput().getEvent().getEventType();
    }

    /** Waits until the agent has spoken the answer and ended the dialog. */
    private boolean awaitAnswer(DialogModel dialog, String answer) throws Exception {
        return awaitSpoken(answer) && await(() -> dialog.getDialogContextState()
                == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE);
    }

    /**
     * The core server answers each part of the summary the agent asks for: the greeting that
     * begins it with "Good morning", the others with their part's name.
     */
    private void answerSummary() {
        for (int i = 0; i < 9; i++) {
            mCoreServer.queue(sent -> {
                String part = sent.getDialogContainer().getInput().getEvent().getEventType();
                return CoreServerStandIn.speak(ComponentConfigItem.parse("sagent-recipe-greeting-s1p1r1"),
                        GreetingSummaryKeys.greetingBeginType.equals(part) ? "Good morning" : part)
                        .answer(sent);
            });
        }
    }

    @Test
    @Config(shadows = AgentTurnSupport.LoadingSoundPool.class)
    public void puttingTheEarphoneOnBringsTheGreeting() throws Exception {
        AgentTurnSupport.callAsPartnerApp();
        // The user has the agent greet when the earphone is put on.
        SAgentActivity activity = Robolectric.buildActivity(SAgentActivity.class).setup().get();
        UserSettingModel settings = activity.getModel(ModelType.USER_SETTING);
        settings.setSummaryInfoPutEarReadFunction(true);
        // The earphone connects lying on the desk, and the app reads its firmware versions.
        mEarphone.setWearing(false, false);
        DeviceInfoController devices = Feature.get(DeviceInfoController.FEATURE_NAME, mApp);
        List<DeviceInfo> read = new CopyOnWriteArrayList<>();
        devices.registerListener(read::add);
        assertTrue(await(() -> read.stream().anyMatch(info -> !info.getVersions().isEmpty())));
        answerSummary();

        mEarphone.sendUserAction(TouchAction.RightWear.getNumber());

        assertTrue(awaitSpoken("Good morning"));
    }

    @Test
    public void nodDuringARingingCallReachesTheGestureListenersAndThePlatform() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(
                mApp.getString(R.string.preference_key_head_gesture_incoming_call), true).commit();
        GestureController gestures = Feature.get(GestureController.FEATURE_NAME, mApp);
        List<String> heard = new CopyOnWriteArrayList<>();
        gestures.registerGestureListener(new GestureListener() {
            @Override
            public void onGestureDetected(GestureController.OperationType opeType,
                    GestureController.GestureType gestureType,
                    GestureController.GestureType subType) {
                heard.add(opeType + " " + gestureType);
            }

            @Override
            public void onGestureDetectionStateChanged(GestureController.OperationType opeType) {
            }
        });
        EgfwClientController egfw = Feature.get(EgfwClientController.EGFW_NAME, mApp);
        egfw.findRegisteredPlatformService(Xea20DeviceHeadGestureObserveService.class)
                .registerListener((gesture, operation) -> heard.add("platform " + gesture));

        shadowOf(mApp.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "0123456789");
        assertTrue(await(() -> gestures.getOperationType()
                == GestureController.OperationType.RING_CONFIRM));
        mEarphone.sendHeadGesture(GestureType.Nod.ordinal());

        assertTrue(await(() -> heard.equals(Arrays.asList("RING_CONFIRM NOD", "platform NOD"))));
    }

    @Test
    public void talkKeyStartsATalk() throws Exception {
        RightLongTapSettings settings = new RightLongTapSettings(mApp);
        settings.activate(BaseTapSettings.COMMAND_ANYTIME_TALK, null, null);
        settings.close();
        // The talk itself is Anytime Talk's; its request handler here records the requests.
        List<String> requests = new CopyOnWriteArrayList<>();
        EgfwClientController egfw = Feature.get(EgfwClientController.EGFW_NAME, mApp);
        egfw.findRegisteredPlatformService(AnytimeTalkService.class).setRequestHandler(
                new AnytimeTalkService.RequestHandler() {
                    @Override
                    public void registerStateListener(AnytimeTalkService.PfsStateListener l) {
                    }

                    @Override
                    public void unregisterStateListener(AnytimeTalkService.PfsStateListener l) {
                    }

                    @Override
                    public void startTalk(AnytimeTalkService.Key key) {
                        requests.add("start " + key);
                    }

                    @Override
                    public void stopTalk() {
                        requests.add("stop");
                    }

                    @Override
                    public void mute(boolean isNgSound) {
                    }

                    @Override
                    public void muteOnlineSound() {
                    }

                    @Override
                    public void unmuteOnlineSound() {
                    }

                    @Override
                    public void unmute() {
                    }

                    @Override
                    public void requestOnlineUserReadout() {
                    }
                });

        mEarphone.sendUserAction(TouchAction.RightLongTap.getNumber());
        assertTrue(await(() -> requests.equals(Arrays.asList("start RIGHT_LONG_PRESS"))));
        mEarphone.sendUserAction(TouchAction.RightRelease.getNumber());
        assertTrue(await(() -> requests.equals(Arrays.asList("start RIGHT_LONG_PRESS", "stop"))));
    }

    @Test
    public void characterPeriodicalRuleRunsOnTheTimer() throws Exception {
        AlarmManager alarms = mApp.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("com.velnenor.eg.xea20.action.ALARM_RECEIVED".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }

        assertTrue(awaitSpoken("Time for a break"));
    }

    @Test
    @Config(shadows = S3SchedulingTest.WorkKeepingJobScheduler.class)
    public void homeSetOnThePickerIsWatchedAndEnteringItIsActedOn() throws Exception {
        // The phone: the app has what its manifest declares, location is on, Wi-Fi scanning too.
        EarphoneTestSupport.grantDeclaredPermissions();
        shadowOf(mApp.getSystemService(WifiManager.class)).setIsScanAlwaysAvailable(true);
        LocationManager locations = mApp.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(35.6));
        // The user, at home, sets home on the picker, whose map shows where the phone is.
        ActivityController<LocationPickerActivity> picker = Robolectric.buildActivity(
                LocationPickerActivity.class, new Intent(mApp, LocationPickerActivity.class)
                        .putExtra(LocationPickerActivity.KEY_LOCATION_TYPE,
                                LocationPickerActivity.LOCATION_TYPE_HOME)).setup();
        List<GoogleMap> map = new CopyOnWriteArrayList<>();
        ((SupportMapFragment) picker.get().getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(map::add);
        assertTrue(await(() -> map.get(0).getCameraPosition().target.latitude == 35.6));
        picker.get().findViewById(R.id.ok_button).performClick();
        assertTrue(await(() -> picker.get().isFinishing()));
        // The platform runs the S3 jobs the app queues, until the app asks it for fixes.
        assertTrue(await(() -> {
            S3SchedulingTest.runQueuedWork();
            return !shadowOf(locations).getLocationUpdatePendingIntents().isEmpty();
        }));
        // The platform's fixes: the user goes out, and comes home half an hour later.
        for (double latitude : new double[] {35.61, 35.6}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            shadowOf(locations).simulateLocation(fix(latitude));
            S3SchedulingTest.runQueuedWork();
        }

        assertTrue(awaitSpoken("Welcome home"));
    }

    /** A network fix at the latitude given, now. */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(139.7);
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    @Config(shadows = AgentTurnSupport.PhoneTextToSpeech.class)
    public void incomingCallFromAContactHasTheCharacterReadTheCallersName() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

        shadowOf(mApp.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "2025550123");

        // The read-out reaches the app's speech file, and the earphone its Ogg Opus file.
        assertTrue(awaitSpoken("Call from Alice"));
        assertTrue(await(() -> {
            byte[] file = mEarphone.getReceivedFile("callername.opus");
            return file != null && new String(file, StandardCharsets.ISO_8859_1).startsWith("OggS");
        }));
    }
}
