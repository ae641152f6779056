package jp.co.draratro.agent.kizi.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.DebugSettingActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceCommandsActivity;
import jp.co.draratro.agent.kizi.activities.AboutInfoActivity;
import jp.co.draratro.agent.kizi.activities.SettingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Home screen: routes toolbar menu items to other screens and pads the placeholder by the status
 * bar height.
 */
public class HomeFragment extends Fragment {

    private final Logger mLogger = LoggerFactory.getLogger(HomeFragment.class);
    private Toolbar mToolbar;
    private View placeholderView;
    private android.view.ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * デバッグ設定のメニュー項目を非表示・無効にする。
     */
    private void hideDebugSettingItem() {
        // Stops at the first matching item. A menu without the debug item is left unchanged.
        for (int i = 0; i < mToolbar.getMenu().size(); i++) {
            if (mToolbar.getMenu().getItem(i).getItemId() == AppResource.Id.menu_item_debug_setting) {
                mToolbar.getMenu().getItem(i).setVisible(false);
                mToolbar.getMenu().getItem(i).setEnabled(false);
                break;
            }
        }
    }

    /**
     * Creates and returns the view hierarchy associated with the fragment.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.  The
     *                           fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given
     *                           here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is attached by the fragment machinery,
        // not here.
        View v = inflater.inflate(AppResource.Layout.sagent_placeholder, container, false);
        return v;
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given
     *                           here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mToolbar = (Toolbar) view.findViewById(AppResource.Id.toolbar);
        mToolbar.inflateMenu(AppResource.MenuRes.sagent_menu);
        // Has to run after inflateMenu; before it the menu is empty and the debug item would stay
        // visible.
        hideDebugSettingItem();
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent;
                int id = menuItem.getItemId();
                if (id == AppResource.Id.menu_item_howto) {
                    intent = new Intent(getActivity(), SAgentVoiceCommandsActivity.class);
                    startActivity(intent);
                    return true;

                } else if (id == AppResource.Id.menu_item_setting) {
                    Intent agentSettingInternalLaunch = new Intent(getActivity(), SettingActivity.class);
                    // Tells SettingActivity which screen opened it. The key is a literal and has
                    // to match the key the activity reads.
                    agentSettingInternalLaunch.putExtra("jp.co.draratro.agent.kizi.activities.EXTRA_SAGENT_SETTING_START", HomeFragment.class.getName());
                    startActivity(agentSettingInternalLaunch);
                    return true;

                } else if (id == AppResource.Id.menu_item_about) {
                    intent = new Intent(getActivity(), AboutInfoActivity.class);
                    startActivity(intent);
                    return true;

                } else if (id == AppResource.Id.menu_item_accuweather) {
                    // Opens the site in whatever app handles ACTION_VIEW. startActivity throws
                    // ActivityNotFoundException if none is installed.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://accuweather.com/"));
                    startActivity(intent);
                    return true;

                } else if (id == AppResource.Id.menu_item_debug_setting) {
                    // The item is hidden and disabled in onViewCreated, so this branch needs it
                    // made visible and enabled again first.
                    Intent agentDebugSettingInternalLaunch = new Intent(getActivity(), DebugSettingActivity.class);
                    startActivity(agentDebugSettingInternalLaunch);
                    return true;
                }
                // Unknown ids are still reported as handled, so the click goes no further.
                return true;
            }
        });

        placeholderView = view.findViewById(AppResource.Id.placeholder_view);
        // Kept in a field so the listener can remove itself after the first layout pass.
        // setPadding requests another layout, which would fire it again on every pass otherwise.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                placeholderView.setPadding(0, SAgentHistoryFragment.getStatusBarHeight(getActivity()), 0, 0);
                placeholderView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        };
        placeholderView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
