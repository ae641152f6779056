package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.auth.google.GoogleAuthActivity;
import com.velnenor.eg.xea20.client.service.sco.ScoManager;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.AgentBindingHost;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.hostapp.xea20.features.anytimetalk.AnytimeTalkFeatureBridge;
import com.velnenor.stub.earphone.EarphoneStandIn;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Anytime Talk on the app's own Application: the app starts as on a phone (its agent stops at
 * the config that is not shipped), the user signs in with a Google account (handed on to
 * Firebase) and creates a group, and the earphone stand-in connects. The app starts once a
 * process, so each subclass holds one test (surefire gives each test class its own process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class, shadows = {EarphoneTestSupport.SleepingSystemClock.class,
        EarphoneTestSupport.PhoneMediaRecorder.class})
public abstract class AnytimeTalkAppTest {

    @ClassRule
    public static final AgentBindingHost HOST = new AgentBindingHost();

    protected Application mApp;

    protected AnytimeTalkVoiceController mController;

    protected EarphoneStandIn mEarphone;

    protected ServiceController<Xea20AccessoryService> mService;

    /** A device on which nobody is signed in to Firebase yet. */
    @Before
    public void setUp() throws Exception {
        FirebaseAuth.getInstance().signOut();
        mApp = RuntimeEnvironment.getApplication();
        AgentBindingHost.passAgentBinding();
        mController = Feature.get("hdl_feature_anytime_talk_voice", mApp);
    }

    /** Leaves no talk core behind for the next test: its sign-in receivers stay registered otherwise. */
    @After
    public void tearDown() throws Exception {
        if (mEarphone != null) {
            mEarphone.stop();
            EarphoneTestSupport.awaitLinkClosed();
            mService.destroy();
        }
        mController.release();
    }

    /** Runs the main looper until the reference is set. */
    protected static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no result arrived", result.get());
        return result.get();
    }

    /** Starts the talk core and signs Aiko in through the account chooser. */
    protected void signIn() throws Exception {
        final AtomicReference<InitCallback.ResultType> init = new AtomicReference<>();
        mController.init(init::set);
        assertEquals(InitCallback.ResultType.SUCCEEDED, await(init));
        signIn("Aiko");
    }

    /** Signs the named user in through the account chooser, once the talk core has started. */
    protected void signIn(String name) throws Exception {
        // The account chooser answers with this account.
        GoogleSignInApi.setSignedInAccount(new GoogleSignInAccount("google-id-token-" + name, name));
        final AtomicReference<String> signIn = new AtomicReference<>();
        assertTrue(mController.signIn(mApp.getString(R.string.default_web_rtc_client_id),
                (type, userId, userName) -> signIn.set(type + " " + userName)));
        Intent authIntent = shadowOf(mApp).getNextStartedActivity();
        Activity auth = Robolectric.buildActivity(GoogleAuthActivity.class, authIntent).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(auth).getNextStartedActivityForResult();
        shadowOf(auth).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        shadowOf(mApp).clearNextStartedActivities();
        assertEquals(SignInCallback.ResultType.PASSED + " " + name, await(signIn));
    }

    /** Signs the user out through the talk core and Google's sign-out screen. */
    protected void signOut() throws Exception {
        AtomicReference<Object> signedOut = new AtomicReference<>();
        assertTrue(mController.signOut(mApp.getString(R.string.default_web_rtc_client_id),
                (SignOutCallback) signedOut::set));
        launch(awaitNext(null));
        await(signedOut);
    }

    /**
     * Signs in by touch on the Google sign-in screen: Google's account screens sign the last
     * account out, then the account chooser answers with the named user's account.
     *
     * @return the intent of the screen that follows
     */
    protected Intent signInByTouch(Activity signIn, String name) throws Exception {
        Activity signOut = tap(signIn, signIn.findViewById(R.id.sign_in_button));
        Activity auth = launch(awaitNext(signOut));
        ShadowActivity.IntentForResult chooser;
        do {
            chooser = shadowOf(auth).getNextStartedActivityForResult();
        } while (chooser.requestCode < 0);
        GoogleSignInApi.setSignedInAccount(new GoogleSignInAccount("google-id-token-" + name, name));
        shadowOf(auth).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        shadowOf(mApp).clearNextStartedActivities();
        return awaitNext(signIn);
    }

    /** Signs Aiko in and has her create and join a group; returns its id. */
    protected String signInAndCreateGroup() throws Exception {
        signIn();
        return createGroup();
    }

    /** Has Aiko, signed in, create and join a group; returns its id. */
    protected String createGroup() throws Exception {
        final AtomicReference<String> joined = new AtomicReference<>();
        new AnytimeTalkGroupManager(mApp).createAndJoinGroup(UUID.randomUUID().toString(), "my_group",
                "Aiko", whenJoined(joined));
        String result = await(joined);
        String groupId = mController.getTargetGroupId();
        assertEquals(groupId + "/my_group/Aiko", result);
        return groupId;
    }

    /** A group callback that sets "group id/group name/user name" once joined, or the error. */
    protected static AnytimeTalkGroupManager.Callback whenJoined(final AtomicReference<String> joined) {
        return new AnytimeTalkGroupManager.Callback() {
            @Override
            public void doneJoinGroup(String groupId, String groupName, String userName) {
                joined.set(groupId + "/" + groupName + "/" + userName);
            }

            @Override
            public void doneLeaveAllGroup() {
            }

            @Override
            public void doneProtectGroup(String groupId) {
            }

            @Override
            public void onError(AnytimeTalkGroupManager.ErrorInfo errorInfo) {
                joined.set("error " + errorInfo.getErrorType());
            }
        };
    }

    /** Bonds and connects the earphone, and the phone's part for a talk is played. */
    protected void startEarphone() throws Exception {
        // The app asked for the headset profile at its start, before this phone's earphone
        // connected; a phone hands the proxy over once it is up, Robolectric never does, so the
        // app's SCO manager is released and asked for anew, as the talk bridge does.
        ScoManager.getInstance(mApp).release();
        mEarphone = EarphoneTestSupport.bondEarphone();
        EarphoneTestSupport.hostTalk();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mService = EarphoneTestSupport.startAccessoryService();
    }

    /**
     * Connects the earphone with Anytime Talk set up: the accessory service enables the talk
     * bridge, which brings the user online in the group.
     *
     * @return the bridge
     */
    protected AnytimeTalkFeatureBridge connectEarphone() throws Exception {
        AnytimeTalkSettings settings = new AnytimeTalkSettings(mApp);
        settings.setAnytimeTalkEnabled(true);
        settings.setAnytimeTalkSetupState(true);
        startEarphone();
        AnytimeTalkFeatureBridge bridge = (AnytimeTalkFeatureBridge) field(mService.get(), "mAnytimeTalkFeatureBridge");
        assertTrue(EarphoneTestSupport.await(bridge::isEnabled, 30));
        return bridge;
    }

    /** The shown view with the id in the group's tree, or null. */
    protected static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screen the intent names. */
    protected Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the view and goes to the screen that opens. */
    protected Activity tap(Activity screen, View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view);
        assertTrue(view.performClick());
        return launch(awaitNext(screen));
    }

    /** Waits for the screen that the one given (or null: the app) opens. */
    protected Intent awaitNext(Activity screen) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = screen != null ? shadowOf(screen).getNextStartedActivity() : null;
            if (next == null) {
                next = shadowOf(mApp).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError((screen != null ? screen.getClass().getSimpleName() : "the app")
                + " opened no screen");
    }

    protected static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
