package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.velnenor.anytimetalk.core.MemberPhone;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkSettingsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkSettingsAdapter;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.Test;

/**
 * J41: on the talk settings screen the group's owner removes a member, deletes the group and
 * signs out; a member's sign-out leaves the group to the others.
 */
public class AnytimeTalkSettingsTest extends AnytimeTalkAppTest {

    @Test
    public void memberSignsOutThenOwnerRemovesAMemberDeletesTheGroupAndSignsOut() throws Exception {
        // Aiko creates the group and ken joins; then this phone passes to Bob, who joins by its QR
        // code (the join screen joins by the scanned group id).
        String first = signInAndCreateGroup();
        MemberPhone ken = new MemberPhone(first, "ken");
        signOut();
        signIn("Bob");
        AtomicReference<String> joined = new AtomicReference<>();
        new AnytimeTalkGroupManager(mApp).joinToGroup(first, "Bob", whenJoined(joined));
        assertEquals(first + "/my_group/Bob", await(joined));
        connectEarphone();
        assertTrue(EarphoneTestSupport.await(() -> mController.getGroupUsers(first).size() == 3, 30));
        String bob = mController.getMyUserInfo(first).getId();

        // Bob signs out from the talk settings: his entries go, the group stays for Aiko and ken.
        Activity settings = launch(new Intent(mApp, AnytimeTalkSettingsActivity.class));
        assertTrue(shadowOf(settings).clickMenuItem(R.id.action_sign_out));
        confirm(settings, "sign_out_confirmation_dialog");
        launch(awaitNext(settings));
        // Signed out, the app goes back to its first page.
        assertEquals(Xea20FirstPageActivity.class.getName(), awaitNext(null).getComponent().getClassName());
        Map<?, ?> group = ken.readGroup();
        assertNotNull(group);
        Map<?, ?> members = (Map<?, ?>) group.get("members");
        assertEquals(2, members.size());
        assertTrue(members.containsKey(ken.getAccessId()));
        assertFalse(members.containsKey(bob) || ((Map<?, ?>) group.get("access_ids")).containsKey(bob));

        // Aiko signs in again and creates a group of her own, and ken joins it.
        signIn("Aiko");
        String groupId = createGroup();
        MemberPhone kenAgain = new MemberPhone(groupId, "ken");
        assertTrue(EarphoneTestSupport.await(() -> mController.getGroupUsers(groupId).size() == 2, 30));

        // Remove member: ken's row is checked and the selection deleted.
        settings = launch(new Intent(mApp, AnytimeTalkSettingsActivity.class));
        assertTrue(shadowOf(settings).clickMenuItem(R.id.action_remove_member));
        tapRow(settings, item -> item instanceof AnytimeTalkMemberListAdapter.ListItem
                && "ken".equals(((AnytimeTalkMemberListAdapter.ListItem) item).mUserInfo.getDisplayName()));
        assertTrue(shadowOf(settings).clickMenuItem(R.id.anytime_talk_option_menu_delete));
        confirm(settings, "remove_user_confirmation_dialog");
        assertTrue(EarphoneTestSupport.await(() -> mController.getGroupUsers(groupId).size() == 1, 30));
        settings.onBackPressed();

        // Joining another group deletes this one.
        tapRow(settings, item -> item instanceof AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem
                && ((AnytimeTalkSettingsAdapter.AnytimeTalkSettingsItem) item).getType()
                == AnytimeTalkSettingsAdapter.SettingsType.JOIN_NEW_GROUP);
        confirm(settings, AnytimeTalkSettingsActivity.DIALOG_TAG_DELETE_CURRENT_GROUP);
        assertTrue(EarphoneTestSupport.await(() -> mController.getGroup(groupId) == null, 30));
        assertNull(kenAgain.readGroup());

        // Sign out, through Google's sign-out screen.
        settings = launch(new Intent(mApp, AnytimeTalkSettingsActivity.class));
        assertTrue(shadowOf(settings).clickMenuItem(R.id.action_sign_out));
        confirm(settings, "sign_out_confirmation_dialog");
        launch(awaitNext(settings));
        assertTrue(EarphoneTestSupport.await(() -> new AnytimeTalkSettings(mApp).getGoogleAccount() == null, 30));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Taps the first row of the settings list whose item matches, once there is one. */
    private static void tapRow(Activity settings, Predicate<Object> matches) throws Exception {
        ListView list = settings.findViewById(android.R.id.list);
        AtomicInteger row = new AtomicInteger(-1);
        assertTrue(EarphoneTestSupport.await(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (matches.test(list.getItemAtPosition(i))) {
                    row.set(i);
                    return true;
                }
            }
            return false;
        }, 10));
        list.setSelection(row.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.performItemClick(list.getChildAt(row.get() - list.getFirstVisiblePosition()),
                row.get(), list.getItemIdAtPosition(row.get())));
    }

    /** Answers the dialog with OK. */
    private static void confirm(Activity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
