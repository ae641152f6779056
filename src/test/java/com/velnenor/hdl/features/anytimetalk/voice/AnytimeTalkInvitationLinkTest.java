package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkJoinGroupActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkReceiveInvitationActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkInviteByAppsFragment;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J37: the invitation link the group's owner shares, tapped on the invited user's phone, opens the
 * invitation screen; the user joins, signing in on the way, and is a member of the group.
 */
public class AnytimeTalkInvitationLinkTest extends AnytimeTalkAppTest {

    @Test
    public void tappedInvitationLinkOpensTheInvitationAndJoins() throws Exception {
        // Aiko creates the group and its invitation link, then this phone passes to Bob.
        String groupId = signInAndCreateGroup();
        // The link for the first guest, as the app chooser of her invitation screen makes it for
        // the packages of its list; the invitation text reads the one for this app.
        AtomicReference<Uri> link = new AtomicReference<>();
        mController.createMessagingUrl(mController.getString(mApp.getString(R.string.anytime_talk_att_oobe_dynamic_link_domain)),
                BarcodeUtil.getQueryKeyValue(mApp, mController), groupId, AnytimeTalkVoiceController.GUEST_ID_START,
                Arrays.asList(mApp.getResources().getStringArray(R.array.invitation_supported_package_names)),
                AnytimeTalkInviteByAppsFragment.URL_VALIDITY_TERM_MS,
                new UrlEventCallback() {
                    @Override
                    public void onSuccess(ResultType resultType, Uri uri) {
                    }

                    @Override
                    public void onSuccess(ResultType resultType, Map<String, Uri> results) {
                        link.set(results.get(mApp.getString(R.string.package_xea20)));
                    }

                    @Override
                    public void onError(ResultType resultType) {
                        link.set(Uri.parse("error:" + resultType));
                    }
                });
        await(link);
        signOut();

        // Bob taps the link.
        Intent tapped = new Intent(Intent.ACTION_VIEW, link.get()).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = mApp.getPackageManager().resolveActivity(tapped, 0);
        assertEquals(AnytimeTalkReceiveInvitationActivity.class.getName(), handler.activityInfo.name);
        ActivityController<AnytimeTalkReceiveInvitationActivity> invitation = Robolectric.buildActivity(
                AnytimeTalkReceiveInvitationActivity.class,
                tapped.setComponent(new ComponentName(mApp, handler.activityInfo.name))).setup();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity signIn = tap(invitation.get(), invitation.get().findViewById(R.id.join_button));
        Intent back = signInByTouch(signIn, "Bob");
        // The invitation screen is open on top of its task and takes the intent itself.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, handler.activityInfo.launchMode);
        invitation.newIntent(back);
        Activity join = launch(awaitNext(invitation.get()));
        assertEquals(AnytimeTalkJoinGroupActivity.class, join.getClass());

        assertTrue(EarphoneTestSupport.await(() -> mController.getGroup(groupId) != null
                && mController.getGroupUsers(groupId).size() == 2, 30));
        assertEquals("Bob", mController.getMyUserInfo(groupId).getDisplayName());
    }
}
