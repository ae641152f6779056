/*
 * Lets the user remove saved filters in one batch; the screen needs at least one saved filter, and
 * with an empty list onCreate throws. onCreate loads the list into filterItems, which
 * getFilterItems hands out and the delete action edits in place, while an EmailFilterListFragment
 * in the container reports which rows are checked. Delete removes the checked positions, saves
 * what remains, returns RESULT_OK and finishes so the caller refreshes.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.kizi.fragments.setting.EmailFilterListFragment;
import jp.co.draratro.agent.kizi.misc.EmailFilterSettings;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity to edit the filter setting for the sender or the subject
 */

public class EmailFilterEditActivity extends ClientActivity {
    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterEditActivity.class);

    private EmailFilterSettings filterManager;
    private MenuItem deleteMenuItem;
    /**
     * The list returned by loadFilterList; since deletion removes by position, its indices must
     * line up with the fragment's checked array.
     */
    private List<EmailFilterItem> filterItems;
    private Toolbar mToolbar;

    private EmailFilterListFragment getEditFragment() {
        final FragmentManager m = getFragmentManager();
        final EmailFilterListFragment fragment = (EmailFilterListFragment) m.findFragmentById(AppResource.Id.container);
        Preconditions.checkNotNull(fragment);
        return fragment;
    }

    /**
     * Get the list of filter item
     * @return the list of filter item
     */
    public List<EmailFilterItem> getFilterItems() {
        return filterItems;
    }

    /**
     * Enable Delete Button on ActionBar
     */
    public void enableDeleteButton() {
        deleteMenuItem.setEnabled(true);
        // Alpha 255 is fully opaque; disableDeleteButton dims the icon to 66, about 26 percent.
        deleteMenuItem.getIcon().setAlpha(255);
    }

    /**
     * Disable Delete Button on ActionBar
     */
    public void disableDeleteButton() {
        deleteMenuItem.setEnabled(false);
        deleteMenuItem.getIcon().setAlpha(66);
    }

    /**
     * Update num display on ActionBar
     * @param count int
     */
    public void updateSelectedCount(int count) {
        final TextView tv = (TextView)mToolbar.findViewById(AppResource.Id.title);
        tv.setText(getString(AppResource.StringRes.sagent_mailfilter_select_num, String.valueOf(count)));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.sagent_emailfilter_edit_activity);

        filterManager = EmailFilterSettings.getInstance();
        filterManager.init(getApplicationContext(), (SettingController)getController(ControllerRegistry.ControllerType.SETTING));
        filterItems = filterManager.loadFilterList();
        // Guava's checkArgument throws IllegalArgumentException when the list is empty;
        // EmailFilterSettingActivity opens this screen only when the filter count is above zero.
        Preconditions.checkArgument(filterItems.size() > 0, "Email filter data is not exist.");

        mToolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
        final int white = 0xFFFFFFFF;
        // One white LightingColorFilter is shared by the close icon and the delete icon, turning
        // both white while keeping their alpha.
        final ColorFilter whiteFilter = new LightingColorFilter(white, white);
        final Drawable closeIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        closeIcon.setColorFilter(whiteFilter);
        mToolbar.setNavigationIcon(closeIcon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        mToolbar.inflateMenu(AppResource.MenuRes.sagent_emailfilter_edit_menu);
        deleteMenuItem = mToolbar.getMenu().findItem(AppResource.Id.action_delete);
        deleteMenuItem.getIcon().setColorFilter(whiteFilter);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                if (menuItem.getItemId() == AppResource.Id.action_delete) {
                    // Walks the flags from the last index down so each removal leaves the
                    // positions still to visit unchanged. Example: items [a, b, c] with flags
                    // [true, false, true] remove index 2 then 0, leaving [b]; going upward would
                    // remove a, shift c to index 1, and index 2 would then be out of range.
                    final boolean[] checkedItems = getEditFragment().getCheckedItems();
                    for (int i = checkedItems.length - 1; i >= 0; i--) {
                        if (checkedItems[i]) {
                            filterItems.remove(i);
                        }
                    }
                    // The list is saved even when no row was checked, and RESULT_OK makes
                    // EmailFilterSettingActivity refresh its list for request code 6602.
                    filterManager.saveFilterList(filterItems);
                    setResult(RESULT_OK);
                    finish();
                }
                // Returns true for every item, marking the click as handled.
                return true;
            }
        });

        // First creation only; after recreation getEditFragment finds the restored fragment.
        if (savedInstanceState == null) {
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final EmailFilterListFragment fragment = new EmailFilterListFragment();
            ft.add(AppResource.Id.container, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
