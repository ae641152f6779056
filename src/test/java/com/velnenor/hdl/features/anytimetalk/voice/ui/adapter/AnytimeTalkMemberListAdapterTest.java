package com.velnenor.hdl.features.anytimetalk.voice.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.GuestIdComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Anytime Talk member list shows the members the talk core reports, one row each, with the
 * own row in bold; a member reported again replaces its row.
 */
@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkMemberListAdapterTest {

    @Test
    public void showsMembersFromTheTalkCore() {
        Context context = RuntimeEnvironment.getApplication();
        AnytimeTalkMemberListAdapter adapter = new AnytimeTalkMemberListAdapter(context,
                AnytimeTalkMemberListAdapter.ListType.SIMPLE);

        AnytimeTalkMemberListAdapter.ListItem me = new AnytimeTalkMemberListAdapter.ListItem(
                new UserInfo("u1", "Aiko", OnlineState.ONLINE, true, 1));
        me.mIsMyself = true;
        adapter.setItem(me);
        adapter.setItem(new AnytimeTalkMemberListAdapter.ListItem(
                new UserInfo("u3", "Chika", OnlineState.OFFLINE, false, 3)));
        adapter.setItem(new AnytimeTalkMemberListAdapter.ListItem(
                new UserInfo("u2", "Ben", OnlineState.OFFLINE, false, 2)));
        adapter.setItem(new AnytimeTalkMemberListAdapter.ListItem(
                new UserInfo("u2", "Ben", OnlineState.ONLINE, false, 2)));
        adapter.sort(new GuestIdComparator());

        assertEquals(3, adapter.getCount());
        FrameLayout parent = new FrameLayout(context);
        assertEquals("Aiko", nameOf(adapter.getView(0, null, parent)));
        assertEquals("Ben", nameOf(adapter.getView(1, null, parent)));
        assertEquals("Chika", nameOf(adapter.getView(2, null, parent)));
        assertEquals(OnlineState.ONLINE, adapter.getItem(1).mUserInfo.getOnlineState());

        TextView own = (TextView) adapter.getView(0, null, parent).findViewById(R.id.member_name);
        assertTrue((own.getTypeface().getStyle() & Typeface.BOLD) != 0);
    }

    private static String nameOf(View row) {
        return ((TextView) row.findViewById(R.id.member_name)).getText().toString();
    }
}
