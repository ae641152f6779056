package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.auth.google.GoogleAuthActivity;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Anytime Talk setup: the talk core starts, the user signs in with a Google account (handed on to
 * Firebase) and creates a group, which the group manager then joins under the user's name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class AnytimeTalkGroupSetupTest {

    /** Runs the main looper until the reference is set. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no result arrived", result.get());
        return result.get();
    }

    @Test
    public void signedInUserCreatesAndJoinsAGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnytimeTalkVoiceController controller = Feature.get("hdl_feature_anytime_talk_voice", app);

        final AtomicReference<InitCallback.ResultType> init = new AtomicReference<>();
        controller.init(init::set);
        assertEquals(InitCallback.ResultType.SUCCEEDED, await(init));

        // The account chooser answers with this account.
        GoogleSignInApi.setSignedInAccount(new GoogleSignInAccount("google-id-token-aiko", "Aiko"));
        final AtomicReference<SignInCallback.ResultType> signIn = new AtomicReference<>();
        final AtomicReference<String> displayName = new AtomicReference<>();
        assertTrue(controller.signIn(app.getString(R.string.default_web_rtc_client_id),
                (type, userId, name) -> {
                    displayName.set(name);
                    signIn.set(type);
                }));
        Intent authIntent = shadowOf(app).getNextStartedActivity();
        Activity auth = Robolectric.buildActivity(GoogleAuthActivity.class, authIntent).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(auth).getNextStartedActivityForResult();
        shadowOf(auth).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(SignInCallback.ResultType.PASSED, await(signIn));
        assertEquals("Aiko", displayName.get());

        final AtomicReference<String> joined = new AtomicReference<>();
        new AnytimeTalkGroupManager(app).createAndJoinGroup("group-1", "my_group", "Aiko",
                new AnytimeTalkGroupManager.Callback() {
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
                });
        String result = await(joined);
        List<Group> groups = controller.getGroups();
        assertEquals(1, groups.size());
        assertEquals(groups.get(0).getId() + "/my_group/Aiko", result);
    }
}
