/*
 * Shows a two-tab screen, left and right, that lists which command is assigned to each tap gesture
 * and opens KeyBehaviorActivity with a numeric key type when a row is tapped. The activity
 * connects a ViewPager to an adapter that makes one LeftRightFragment per position. It restores
 * the last viewed tab from the default shared preferences and saves it again in onDestroy. Each
 * fragment reads its position from its arguments, inflates the matching layout and fills the
 * titles and assignment texts from the tap settings objects. It refreshes them on every resume,
 * and also when the reset menu action has reset all key settings.
 */
package com.velnenor.hostapp.xea20.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.LeftLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightDoubleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightTripleTapSettings;
import com.velnenor.hostapp.xea20.util.KeySettingsUtil;

/**
 * Activity class for Key Assignment.
 */
public class KeyAssignmentActivity extends AppCompatActivity {
    /**
     * Page index of the left tab; it is also the fragment argument that LeftRightFragment compares
     * to pick the left layout.
     */
    private static final int POSITION_LEFT = 0;

    private static final int POSITION_RIGHT = 1;

    /**
     * Page count returned by the adapter, so 0 and 1 are the only positions it serves.
     */
    private static final int POSITION_COUNT = 2;

    /**
     * Set in onCreate and read by resetKeySettings and onDestroy, so both rely on onCreate having
     * run first.
     */
    private ViewPager mViewPager;

    /**
     * Returns the stored last viewed page, or the right page when nothing has been saved yet, so a
     * first launch opens on the right tab.
     */
    private int getCurrentPage() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String key = getString(R.string.pref_key_key_assignment_last_view_page);
        return sp.getInt(key, POSITION_RIGHT);
    }

    /**
     * Clears every stored key setting, then asks the adapter for the fragment at each position and
     * has it redraw its rows. This makes the labels show the reset values at once instead of
     * waiting for the next resume.
     */
    private void resetKeySettings() {
        KeySettingsUtil.resetAllKeySettings(this);

        LeftRightPagerAdapter adapter = (LeftRightPagerAdapter) mViewPager.getAdapter();
        LeftRightFragment rightFragment =
                (LeftRightFragment) adapter.instantiateItem(mViewPager, POSITION_RIGHT);
        if (rightFragment != null) {
            rightFragment.updateAssignedItems();
        }
        LeftRightFragment leftFragment =
                (LeftRightFragment) adapter.instantiateItem(mViewPager, POSITION_LEFT);
        if (leftFragment != null) {
            leftFragment.updateAssignedItems();
        }
    }

    /**
     * Writes under the same preference key that getCurrentPage reads; apply queues the write
     * without blocking the UI thread.
     */
    private void saveCurrentPage(int position) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String key = getString(R.string.pref_key_key_assignment_last_view_page);
        sp.edit().putInt(key, position).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_key_assignment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        LeftRightPagerAdapter pageAdapter = new LeftRightPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(pageAdapter);
        // Restores the last viewed page; the tab strip attached below follows the pager's current
        // item.
        mViewPager.setCurrentItem(getCurrentPage());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.key_assignment_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Saves the visible page before teardown so the next onCreate reopens it through
        // getCurrentPage.
        saveCurrentPage(mViewPager.getCurrentItem());
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // Up navigation just closes this screen.
                finish();
                return true;
            }
            // The reset action also refreshes both pages in place, not only the stored settings.
            case R.id.action_assignment_reset: {
                resetKeySettings();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }

        }
    }

    /**
     * Fixed two-page adapter: position 0 is the left fragment and position 1 the right one, each
     * built by newInstance with its position.
     */
    private class LeftRightPagerAdapter extends FragmentPagerAdapter {

        LeftRightPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return POSITION_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return LeftRightFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 and 1 get no title.
            switch (position) {
                case POSITION_LEFT: {
                    return getString(R.string.host_strings_left_txt);
                }
                case POSITION_RIGHT: {
                    return getString(R.string.host_strings_right_txt);
                }
                default: {
                    return null;
                }
            }
        }
    }

    /**
     * Simple fragment for displaying left and right key assignment settings.
     */
    public static class LeftRightFragment extends Fragment {
        /**
         * Bundle key for the page position; newInstance writes it and onCreateView reads it.
         */
        private static final String ARG_POSITION = "position";

        /**
         * Cached in onCreateView; updateAssignedItems uses it to choose which rows to refresh.
         * Until onCreateView runs it stays 0, the left position.
         */
        private int mPosition;

        /**
         * Inflates the left page, fills its single hold row and wires that row to the behavior
         * screen.
         */
        private View createLeftView(LayoutInflater inflater, ViewGroup container) {
            View root = inflater.inflate(R.layout.frag_key_assignment_left, container, false);

            setLeftAssignedItems(root);

            View holdView = root.findViewById(R.id.left_hold_setting);
            holdView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // left long tap
                    gotoKeyBehaviorActivity(23);
                }
            });

            return root;
        }

        /**
         * Inflates the right page, fills its four rows and gives each row a click handler. Key
         * types 10 to 13 here are the values KeyBehaviorActivity maps to its right-hand fragments.
         */
        private View createRightView(LayoutInflater inflater, ViewGroup container) {
            View root = inflater.inflate(R.layout.frag_key_assignment_right, container, false);

            setRightAssignedItems(root);

            View singleTapView = root.findViewById(R.id.single_tap_setting);
            singleTapView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // right single tap
                    gotoKeyBehaviorActivity(10);
                }
            });

            View doubleTapView = root.findViewById(R.id.double_tap_setting);
            doubleTapView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // right double tap
                    gotoKeyBehaviorActivity(11);
                }
            });

            View tripleTapView = root.findViewById(R.id.triple_tap_setting);
            tripleTapView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // right triple tap
                    gotoKeyBehaviorActivity(12);
                }
            });

            View holdView = root.findViewById(R.id.hold_setting);
            holdView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // right long tap
                    gotoKeyBehaviorActivity(13);
                }
            });
            return root;
        }

        /**
         * Returns the command's summary, or the not-assigned text when the command or its summary
         * is null. Both strings come from getActivity, so the fragment must be attached.
         */
        private String getCommandString(BaseTapSettings.AbstractCommand command) {
            String notAssigned = getActivity().getString(R.string.host_strings_key_not_assigned_txt);
            if (command == null) {
                return notAssigned;
            }

            String commandDescription = command.getSummary(getActivity());
            if (commandDescription == null) {
                return notAssigned;
            }

            return commandDescription;
        }

        /**
         * Sends the key type as an int extra; KeyBehaviorActivity's switch on that value picks the
         * settings fragment and title.
         */
        private void gotoKeyBehaviorActivity(int keyType) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), KeyBehaviorActivity.class);
            intent.putExtra(KeyBehaviorActivity.EXTRA_KEY_TYPE, keyType);
            startActivity(intent);
        }

        /**
         * Holds the root view, the two title colors and the customizable suffix, so
         * setRightAssignedItems resolves them once for its four setupItem calls.
         */
        private static class ItemConstants {
            private final View mRootView;

            private final int mNormalTitleColor;

            private final int mDisableTitleColor;

            private final String mCustomizable;

            private ItemConstants(Context context, View rootView) {
                mRootView = rootView;
                mNormalTitleColor = ContextCompat.getColor(context, R.color.text_c1_primary_color);
                mDisableTitleColor = ContextCompat.getColor(
                        context, R.color.text_c3_disabled_and_hint_color);
                mCustomizable = context.getString(R.string.host_strings_key_customizable_txt);
            }
        }

        /**
         * Factory used by the adapter; the position is stored in the arguments bundle so it stays
         * available when the FragmentManager re-creates the fragment.
         */
        public static LeftRightFragment newInstance(int position) {
            LeftRightFragment fragment = new LeftRightFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Reads the left long tap settings and fills the left hold title and assignment row from
         * its active command.
         */
        private void setLeftAssignedItems(View rootView) {
            LeftLongTapSettings settings = new LeftLongTapSettings(getActivity());

            ItemConstants itemConstants = new ItemConstants(getActivity(), rootView);
            setupItem(itemConstants,
                    R.id.left_hold_title,
                    R.id.left_hold_assign,
                    R.string.host_strings_key_tap_and_hold_txt,
                    settings.getActiveCommand());
        }

        /**
         * Builds one settings object per right gesture and fills the rows in layout order: single,
         * double, triple, then hold.
         */
        private void setRightAssignedItems(View rootView) {
            RightSingleTapSettings
                    singleSettings = new RightSingleTapSettings(getActivity());
            RightDoubleTapSettings
                    doubleSettings = new RightDoubleTapSettings(getActivity());
            RightTripleTapSettings
                    tripleSettings = new RightTripleTapSettings(getActivity());
            RightLongTapSettings
                    longSettings = new RightLongTapSettings(getActivity());

            ItemConstants itemConstants = new ItemConstants(getActivity(), rootView);
            setupItem(itemConstants,
                    R.id.single_tap_title,
                    R.id.single_tap_assign,
                    R.string.host_strings_key_single_tap_txt,
                    singleSettings.getActiveCommand());
            setupItem(itemConstants,
                    R.id.double_tap_title,
                    R.id.double_tap_assign,
                    R.string.host_strings_key_double_tap_txt,
                    doubleSettings.getActiveCommand());
            setupItem(itemConstants,
                    R.id.triple_tap_title,
                    R.id.triple_tap_assign,
                    R.string.host_strings_key_triple_tap_txt,
                    tripleSettings.getActiveCommand());
            setupItem(itemConstants,
                    R.id.hold_title,
                    R.id.hold_assign,
                    R.string.host_strings_key_tap_and_hold_txt,
                    longSettings.getActiveCommand());
        }

        /**
         * Sets the title to the gesture name, a space and the customizable suffix, in the normal
         * color when a command exists and the disabled color when it is null. For a null command
         * the title is greyed and the assignment row reads the not-assigned text from
         * getCommandString.
         */
        private void setupItem(ItemConstants itemConstants,
                @IdRes int titleId,
                @IdRes int assignId,
                @StringRes int assignTypeId,
                BaseTapSettings.AbstractCommand command) {
            TextView tv = (TextView) itemConstants.mRootView.findViewById(titleId);
            tv.setText(getString(assignTypeId) + " " + itemConstants.mCustomizable);
            tv.setTextColor(command != null ? itemConstants.mNormalTitleColor
                    : itemConstants.mDisableTitleColor);
            ((TextView) itemConstants.mRootView.findViewById(assignId)).setText(
                    getCommandString(command));
        }

        /**
         * Refills the rows of this page's existing view through getView, so it depends on
         * onCreateView having already produced that view.
         */
        private void updateAssignedItems() {
            if (mPosition == POSITION_RIGHT) {
                setRightAssignedItems(getView());
                return;
            }
            if (mPosition == POSITION_LEFT) {
                setLeftAssignedItems(getView());
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Any position other than the right one falls through to the left layout.
            mPosition = getArguments().getInt(ARG_POSITION);

            if (mPosition == POSITION_RIGHT) {
                return createRightView(inflater, container);
            } else {
                return createLeftView(inflater, container);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Redraws on each resume so changes made in KeyBehaviorActivity show when the user
            // comes back.
            updateAssignedItems();
        }
    }

}
