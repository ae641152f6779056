/*
 * Lets the user pick which installed applications have their notifications read out, by toggling
 * each app's package name in the whitelist from
 * NotificationReadoutSettings.getApplicationWhitelist. ApplicationDataLoader loads the app map in
 * the background on every onStart. onLoadFinished hands the map to the adapter and rebuilds the
 * checked positions from the whitelist, so the whitelist is the source of truth and the
 * ItemChoiceHelper mirrors it. Item clicks and the select-all and deselect-all menu entries change
 * the whitelist, and each change invalidates the options menu so onPrepareOptionsMenu can
 * recompute which entries are usable.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnenor.hdl.uicomponents.widget.ItemChoiceHelper;
import com.velnenor.hdl.uicomponents.widget.ItemClickHelper;
import com.velnenor.hdl.uicomponents.widget.OffsetItemDecoration;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.notification.ApplicationDataLoader;
import com.velnenor.hostapp.xea20.activities.fragments.notification.ApplicationListAdapter;
import com.velnenor.hostapp.xea20.readout.notification.NotificationReadoutSettings;

import java.util.Map;

public class VoiceNotificationSettingsFragment extends Fragment
        implements
        LoaderManager.LoaderCallbacks<Map<String, NotificationReadoutSettings.AppItem>>,
        ItemClickHelper.OnItemClickListener {

    @SuppressWarnings("unused")
    private static final Class<?> LOG_TAG = VoiceNotificationSettingsFragment.class;

    private ApplicationListAdapter mAdapter;
    private ItemChoiceHelper mItemChoiceHelper;
    private RecyclerView mRecyclerView;
    private ItemClickHelper mItemClickHelper;
    private FrameLayout mFrameLayout;

    /**
     * Set only through setEnabled and false until then, which keeps both menu entries disabled.
     */
    private boolean mEnabled;
    private Drawable mDimDrawable;

    /**
     * The map exactly as the loader delivered it, without the adapter's header entry; null until
     * the first load finishes.
     */
    private Map<String, NotificationReadoutSettings.AppItem> mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mAdapter = new ApplicationListAdapter(getContext());
        mItemChoiceHelper = new ItemChoiceHelper(mAdapter);
        // Multiple choice mode
        mItemChoiceHelper.setChoiceMode(2);
        mAdapter.setItemChoiceHelper(mItemChoiceHelper);

        mItemClickHelper = new ItemClickHelper(this);

        // A color resource loaded as a drawable and laid over the whole list as a foreground mask
        // while the fragment is disabled.
        mDimDrawable = ContextCompat.getDrawable(getActivity(), R.color.disabled_view_mask_color);
    }

    @Override
    public Loader<Map<String, NotificationReadoutSettings.AppItem>> onCreateLoader(int id,
                                                                                   Bundle args) {
        return new ApplicationDataLoader(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.voice_notification_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_voice_notification_settings, container, false);
        // The layout root is the FrameLayout that receives the dim mask in setEnabled.
        mFrameLayout = (FrameLayout) view;
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        int medium = getResources().getDimensionPixelSize(R.dimen.settings_text_margin);
        OffsetItemDecoration decorator = new OffsetItemDecoration(getActivity());
        decorator.setHeaderOffset(medium);
        decorator.setFooterOffset(medium);
        decorator.addSeparatorViewType(ApplicationListAdapter.VIEW_TYPE_HEADER);
        mRecyclerView.addItemDecoration(decorator);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter makes the adapter drop its RecyclerView reference in
        // onDetachedFromRecyclerView. The adapter itself outlives the view and is attached again
        // in onViewCreated.
        mRecyclerView.setAdapter(null);
        mItemClickHelper.detachFromRecyclerView();

        mRecyclerView = null;
        mFrameLayout = null;

        super.onDestroyView();
    }

    @Override
    public boolean onItemClick(RecyclerView parent, RecyclerView.ViewHolder viewHolder, View v) {
        int position = viewHolder.getAdapterPosition();
        NotificationReadoutSettings.AppItem sd =
                mAdapter.get(viewHolder.getAdapterPosition());

        // The checked position and the whitelist change together so they stay in step. The menu is
        // then invalidated because the whitelist size decides which entries are enabled.
        if (mItemChoiceHelper.isItemChecked(position)) {
            mItemChoiceHelper.setItemChecked(position, false);
            NotificationReadoutSettings.getApplicationWhitelist().remove(sd.mPackageName);
        } else {
            mItemChoiceHelper.setItemChecked(position, true);
            NotificationReadoutSettings.getApplicationWhitelist().add(sd.mPackageName);
        }

        getActivity().invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, RecyclerView.ViewHolder viewHolder,
                                   View v) {
        return false;
    }

    @Override
    public boolean onItemTouch(RecyclerView parent, RecyclerView.ViewHolder viewHolder, View v,
                               MotionEvent e) {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Map<String, NotificationReadoutSettings.AppItem>> loader,
                               Map<String, NotificationReadoutSettings.AppItem> data) {
        mData = data;
        mAdapter.syncTo(data);
        // Choices are cleared first, because positions from the previous data set may no longer
        // point at the same apps.
        mItemChoiceHelper.clearChoices();

        for (String packageName : NotificationReadoutSettings.getApplicationWhitelist()) {
            NotificationReadoutSettings.AppItem appInfo = data.get(packageName);
            // Whitelisted packages missing from the loaded map, for example uninstalled apps, are
            // skipped but stay in the whitelist.
            if (appInfo != null) {
                mItemChoiceHelper.setItemChecked(mAdapter.indexOf(appInfo), true);
            }
        }

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Map<String, NotificationReadoutSettings.AppItem>> loader) {
        // Nothing to do at this moment
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = true;
        switch (item.getItemId()) {
            case R.id.menu_select_all:
                saveAllCheckedState(true);
                break;

            case R.id.menu_deselect_all:
                saveAllCheckedState(false);
                break;

            default:
                selected = super.onOptionsItemSelected(item);
                break;
        }
        return selected;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both entries stay disabled until the fragment is enabled and data has loaded. Otherwise,
        // with 10 loaded apps, a whitelist of 3 enables both entries, a whitelist of 10 disables
        // select-all and a whitelist of 0 disables deselect-all.
        if (!mEnabled || mData == null) {
            menu.findItem(R.id.menu_select_all).setEnabled(false);
            menu.findItem(R.id.menu_deselect_all).setEnabled(false);
        } else {
            int size = NotificationReadoutSettings.getApplicationWhitelist().size();
            menu.findItem(R.id.menu_select_all).setEnabled(size < mData.size());
            menu.findItem(R.id.menu_deselect_all).setEnabled(size > 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader returns the existing loader when there is one, so forceLoad is what makes
        // each start reload the app list instead of reusing the previous result.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setAdapter(mAdapter);
        mItemClickHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Needs the view to exist, since it touches mFrameLayout and mRecyclerView.
     * notifyDataSetChanged rebinds every row so each picks up the list's enabled state.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        mFrameLayout.setForeground(enabled ? null : mDimDrawable);
        mRecyclerView.setEnabled(enabled);
        mAdapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Selecting all adds every loaded package name. Deselecting clears the whole whitelist,
     * including packages not in the loaded map. The reload then lets onLoadFinished rebuild the
     * checks from the changed whitelist. Nothing happens before the first load.
     */
    private void saveAllCheckedState(boolean checked) {
        if (mData != null) {
            if (checked) {
                NotificationReadoutSettings.getApplicationWhitelist().addAll(mData.keySet());
            } else {
                NotificationReadoutSettings.getApplicationWhitelist().clear();
            }

            getLoaderManager().initLoader(0, null, this).forceLoad();
        }
    }
}
