/*
 * Shows a checkable list of apps and saves the user's picks as soon as they change. An
 * AppListLoader is restarted on every resume, and if its result has not arrived after 300 ms a
 * loading footer is added. The pending footer post and the footer itself are both dropped when the
 * load finishes or the fragment pauses. The finished list, less this app's own package, goes to a
 * new adapter. Tapping a row flips its checkbox, updates a package-to-name map from the user
 * setting model and passes the whole map to the setting controller. onAttach must come before
 * onViewCreated, which uses the bound activity and model, and onViewCreated before onResume, which
 * uses the handler it creates.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceAppSelectionFragment extends LeakWatchedFragment implements
        LoaderManager.LoaderCallbacks<List<AppInfo>> {
    private final Logger mLogger = LoggerFactory.getLogger(VoiceAppSelectionFragment.class);

    private TextView emptyView;
    private ListView appListView;
    private AppListAdapter adapter;
    /**
     * Rows shown by the adapter. It starts empty in onViewCreated and is replaced by the loader's
     * list in onLoadFinished, and each AppInfo's selected flag is kept in step with its checkbox.
     */
    private List<AppInfo> appList;
    /**
     * Package name to app name for every checked app; the whole map goes to the setting controller
     * on each change.
     */
    private Map<String, String> selectedApps;
    private SettingController settingController;
    private SAgentVoiceNotificationActivity activity;
    private UserSettingModel mUserSettingModel;
    private View loadingView;
    /**
     * Bound to the main looper, so the delayed footer runnable touches the list on the UI thread.
     */
    private Handler mHandler;

    /**
     * Throws ClassCastException if the host is not a SAgentVoiceNotificationActivity. The model
     * read here is later used by the loader and to seed the selection map.
     */
    private void bindActivity(Activity activity) {
        this.activity = SAgentVoiceNotificationActivity.class
                .cast(activity);
        mUserSettingModel = (UserSettingModel) this.activity.getModel(ModelType.USER_SETTING);
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // From API 23 on, onAttach(Context) does the binding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        bindActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindActivity(getActivity());
    }

    @Override
    public Loader<List<AppInfo>> onCreateLoader(int loaderId, Bundle bundle) {
        mLogger.debug("onCreateLoader is called.");
        // AppListLoader does not override onStartLoading, so without forceLoad the background load
        // would never start.
        AppListLoader loader = new AppListLoader(this.activity, mUserSettingModel);
        loader.forceLoad();
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLogger.debug("onCreateView is called.");
        View result = inflater.inflate(AppResource.Layout.sagent_voice_notification_other_app_selection,
                container, false);
        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        result.setFocusableInTouchMode(true);
        result.requestFocus();
        result.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent) {
                // A back key event replaces this screen with VoiceNotificationFragment and is
                // consumed, so the activity's own back handling does not run.
                if (paramInt == KeyEvent.KEYCODE_BACK) {
                        activity.changeFragment(new VoiceNotificationFragment());
                    return true;
                }
                return false;
            }
        });
        return result;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and dropping these references lets the view, activity and model be
        // released once the view is gone; they are set again on the next attach and view creation.
        appListView.setAdapter(null);
        appListView = null;
        emptyView = null;
        settingController = null;
        activity = null;
        mUserSettingModel = null;
        selectedApps = null;
        appList = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(
            Loader<List<AppInfo>> loader, List<AppInfo> data) {
        mLogger.debug("onLoadFinished is called.");
        // The footer is only present if the 300 ms delay ran out before the load finished.
        if (appListView.getFooterViewsCount() > 0) {
            appListView.removeFooterView(loadingView);
        }
        // Cancels a footer that is still pending: a load that finishes after 200 ms never shows
        // the footer, while one taking 500 ms shows it for its last 200 ms.
        mHandler.removeCallbacks(showFooterRunnable);
        appList = data;
        // Leave this application itself out of the list.
        String myAppPackage = this.activity.getPackageName();
        AppInfo targetItem = new AppInfo();
        // If several entries share this package, only the last one found is removed.
        for (AppInfo app : appList) {
            if (app.getAppPackage().equals(myAppPackage)) {
                targetItem = app;
            }
        }
        if (targetItem != null) {
            appList.remove(targetItem);
        }
        // A new adapter is needed because the old one keeps the list it was built with, not the
        // loader's list.
        adapter = new AppListAdapter(this.activity, AppResource.Layout.sagent_voicenotification_list_row, appList);
        appListView.setAdapter(adapter);

        // An empty result swaps the list for the empty-state text.
        if (appList == null || appList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            appListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            appListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AppInfo>> loader) {
    }

    @Override
    public void onPause() {
        // Removing the footer and cancelling its pending post keeps neither alive past this pause;
        // onResume inflates a fresh footer and restarts the load.
        if (appListView.getFooterViewsCount() > 0) {
            appListView.removeFooterView(loadingView);
        }
        mHandler.removeCallbacks(showFooterRunnable);
        super.onPause();
    }

    private Runnable showFooterRunnable = new Runnable() {
        @Override
        public void run() {
            // Added as a non-selectable footer, so a tap on it does not reach the item click
            // listener.
            appListView.addFooterView(loadingView, null, false);
        }
    };

    @Override
    public void onResume() {
        mLogger.debug("onResume is called.");
        super.onResume();
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated anew on each resume with no parent, ready to be added as a list footer.
        loadingView = inflater.inflate(AppResource.Layout.sagent_voicenotification_loading_view, null, false);

        // Show the loading footer only if loading takes longer than a moment.
        mHandler.postDelayed(showFooterRunnable, 300);
        // restartLoader drops any existing loader with id 0 and calls onCreateLoader again, so the
        // list is reloaded each time the fragment resumes.
        getLoaderManager().restartLoader(0, null, this);
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLogger.debug("onViewCreated is called.");
        settingController = (SettingController) this.activity.getController(ControllerRegistry.ControllerType.SETTING);

        // Starts empty, so the list shows no rows until the first load finishes.
        appList = new ArrayList<AppInfo>();
        mHandler = new Handler(this.activity.getMainLooper());

        Toolbar actionBarCustom = (Toolbar) view.findViewById(AppResource.Id.toolbar);
        TextView titleTextView = (TextView) actionBarCustom.findViewById(AppResource.Id.title);
        titleTextView.setText(this.getResources().getString(AppResource.StringRes.sagent_setting_title_selectotherapp));
        actionBarCustom.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
        actionBarCustom.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeFragment(new VoiceNotificationFragment());
            }
        });

        selectedApps = new HashMap<>();
        // The map returned by the model is the one the click handler below edits.
        selectedApps = mUserSettingModel.getNotificationAppList();

        appListView = (ListView) view.findViewById(AppResource.Id.app_listview);
        adapter = new AppListAdapter(this.activity, AppResource.Layout.sagent_voicenotification_list_row, appList);
        appListView.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(AppResource.Id.app_list_nothing);

        appListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View clickView,
                                    int position, long id) {

                CheckBox mCheckBox = (CheckBox) clickView.findViewById(AppResource.Id.sagent_voicenotification_checkBox);
                // The new state is the inverse of what the row's checkbox shows, so the checkbox
                // decides what a tap means.
                boolean checked = !mCheckBox.isChecked();
                mCheckBox.setChecked(checked);

                AppInfo selectItem = adapter.getAppItem(position);
                if (selectItem != null) {
                    if (checked) {
                        selectedApps.put(selectItem.getAppPackage(), selectItem.getAppName());
                    } else {
                        selectedApps.remove(selectItem.getAppPackage());
                    }
                    // The full map is sent on each tap; with two apps checked and then one
                    // unchecked, the controller gets a one-entry map.
                    settingController.setNotificationAppList(selectedApps);
                    // Storing the state on the AppInfo lets getView set the right checkbox when a
                    // row view is reused for this position.
                    appList.get(position).setSelected(checked);
                }
            }
        });
    }

    /**
     * Reads rows from the list reference it was built with, so it has to be rebuilt whenever the
     * fragment swaps in a new list.
     */
    private static class AppListAdapter extends ArrayAdapter {
        Context mContext;
        final LayoutInflater mLayoutInflater;
        final List<AppInfo> appList;

        public AppListAdapter(Context context, int resource, List<AppInfo> objects) {
            super(context, resource, objects);
            mContext = context;
            appList = objects;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns null if there is no context or package manager or the lookup throws, for example
         * when the package is not installed; a null icon leaves the row's image empty.
         */
        private Drawable loadAppIcon(String packageName) {
            Drawable icon = null;
            if (mContext != null) {
                PackageManager pm = mContext.getPackageManager();
                if (pm != null) {
                    try {
                        icon = pm.getApplicationIcon(packageName);
                    } catch (Exception e) {
                    }
                }
            }
            return icon;
        }

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return getAppItem(position);
        }

        @Override
        public View getView(int position, View contextView, ViewGroup group) {
            // A recycled row is reused when given, so every field, the checkbox included, is set
            // on each call to overwrite what the previous position left there.
            View result = contextView;
            if (result == null) {
                result = mLayoutInflater.inflate(AppResource.Layout.sagent_voicenotification_list_row, group, false);
            }
            TextView appName = (TextView) result.findViewById(AppResource.Id.sagent_voicenotification_appNameText);
            appName.setText(appList.get(position).getAppName());
            ImageView appIcon = (ImageView) result.findViewById(AppResource.Id.sagent_voicenotification_appImageView);
            appIcon.setImageDrawable(loadAppIcon(appList.get(position).getAppPackage()));
            CheckBox appSelected = (CheckBox) result.findViewById(AppResource.Id.sagent_voicenotification_checkBox);
            appSelected.setChecked(appList.get(position).isSelected());
            return result;
        }

        public AppInfo getAppItem(int position) {
            return appList.get(position);
        }
    }
}
