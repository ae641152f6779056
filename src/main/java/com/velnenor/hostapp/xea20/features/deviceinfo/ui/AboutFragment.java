/*
 * Shows an About list of version, battery and address rows, followed by rows that open the terms
 * of use, licences, service status and update history. While the fragment is started it listens
 * for device info changes, battery level changes and changes under the preferences content URI.
 * Each device info or battery change rebuilds every row through showDeviceInfo, which clears and
 * refills the adapter. Update availability is read asynchronously from the preferences provider,
 * and the result returns through CustomAsyncQueryHandler to checkQueryResult. Controllers are
 * fetched in onAttach and onCreate, and the adapter and query handler in onActivityCreated, so
 * onStart relies on all of these having run first.
 */
package com.velnenor.hostapp.xea20.features.deviceinfo.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.LicencesListActivity;
import com.velnenor.hostapp.xea20.activities.ServiceStatusActivity;
import com.velnenor.hostapp.xea20.activities.UpdateHistoryActivity;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.util.MarketUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.service.SmartEarUris;

/**
 * A fragment to display device and application version and
 * device battery level.
 */
public class AboutFragment extends ListFragment implements DeviceInfoListener {

    /**
     * The tag passed to HostAppLog is the class object itself, not a string.
     */
    private static final Class<AboutFragment> LOG_TAG = AboutFragment.class;

    /**
     * Token 0 is sent from onStart and can both set and clear mIsNeedUpdate; token 1 is sent when
     * the preferences URI changes and can only set it.
     */
    private static final int REQUEST_TOKEN_NEW_VERSION_AVAILABLE = 0;
    private static final int REQUEST_TOKEN_CHECK_NEW_VERSION_AVAILABLE = 1;

    private static final int EXIST_NEW_VERSION = 1;
    /**
     * Serves two roles: it is compared against the not-found index that getColumnIndex returns,
     * and it is the value reported when the column is missing, which never equals
     * EXIST_NEW_VERSION.
     */
    private static final int QUERY_ERROR = -1;

    private DeviceInfoController mDeviceController;
    private Context mContext;
    private DeviceInfo mDeviceInfo;
    private AboutAdapter mAdapter;
    private AccessoryController mAccessoryController;
    private BatteryController mBatteryController;
    /**
     * Set to true by any query result equal to EXIST_NEW_VERSION; only a token 0 result can reset
     * it to false.
     */
    private boolean mIsNeedUpdate;
    private CustomAsyncQueryHandler mCustomAsyncQueryHandler;

    /**
     * The Handler is bound to the thread that constructs the fragment, so onChange runs there. The
     * observer is registered in onStart and unregistered in onStop.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any change under the preferences URI triggers a fresh lookup, even if the changed
            // row is not the update flag.
            checkApplicationUpdate(REQUEST_TOKEN_CHECK_NEW_VERSION_AVAILABLE);
        }
    };

    private final BatteryLevelListener mBatteryLevelListener = new BatteryLevelListener() {

        @Override
        public void onChange(BatteryLevel batteryLevel) {
            // A battery change rebuilds the whole list rather than only the battery row.
            showDeviceInfo();
        }
    };

    /**
     * The type selects the row layout in AboutAdapter (only APPLICATION_VERSION gets the layout
     * with an update button) and the action in onListItemClick.
     */
    private enum AboutType {
        APPLICATION_VERSION, FIRMWARE_VERSION, TTS_VERSION, BATTERY_LEVEL, ADDRESS, TERMS_OF_USE,
        OPEN_SOURCE_LICENSE, SERVICE_STATUS, UPDATE_HISTORY
    }

    /**
     * summary stays null for single-line rows, and updateButton is set only for the application
     * version layout.
     */
    private static class ViewHolder {
        TextView title;
        TextView summary;
        Button updateButton;
    }

    private static class AboutItem {
        private String mTitle;
        private String mSummary;
        private AboutType mType;
        private boolean mClickable;

        public AboutItem(AboutType type, String title, String summary, boolean clickable) {
            mType = type;
            mTitle = title;
            mSummary = summary;
            mClickable = clickable;
        }

        /**
         * Leaves the summary null, which makes getItemViewType return 0 and getView inflate the
         * single-line layout.
         */
        public AboutItem(AboutType type, String title, boolean clickable) {
            mType = type;
            mTitle = title;
            mClickable = clickable;
        }

        public String getSummary() {
            return mSummary;
        }

        public String getTitle() {
            return mTitle;
        }

        public AboutType getType() {
            return mType;
        }

        public boolean isClickable() {
            return mClickable;
        }
    }

    private class AboutAdapter extends ArrayAdapter<AboutItem> {
        private LayoutInflater mLayoutInflater;

        public AboutAdapter(Context context) {
            // The resource id passed to ArrayAdapter is not used for display, because getView
            // inflates its own layouts.
            super(context, android.R.layout.simple_list_item_1);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType can return (0, 1 and 2), or
            // the ListView could recycle a view into the wrong layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            AboutItem item = getItem(position);
            // Worked cases: TERMS_OF_USE with no summary gives 0, APPLICATION_VERSION with a
            // version string gives 1, and BATTERY_LEVEL gives 2. An empty summary also counts as
            // 0; for example, getTtsVersionText returns "" when the activity is gone.
            if (TextUtils.isEmpty(item.getSummary())) {
                return 0;
            }
            return item.getType() == AboutType.APPLICATION_VERSION ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AboutItem item = getItem(position);
            ViewHolder viewHolder;
            View view;
            // The layout is chosen only when a fresh view is inflated; a recycled view comes from
            // the same view type, so it has the layout the item needs.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if (TextUtils.isEmpty(item.getSummary())) {
                    view = mLayoutInflater.inflate(R.layout.material_preference_single_line,
                            parent, false);
                } else {
                    if (item.getType() == AboutType.APPLICATION_VERSION) {
                        view = mLayoutInflater.inflate(R.layout.material_preference_two_line_about,
                                parent, false);
                        viewHolder.updateButton = (Button) view.findViewById(R.id.updateBtn);
                    } else {
                        view = mLayoutInflater.inflate(R.layout.material_preference_two_line,
                                parent, false);
                    }
                    viewHolder.summary = (TextView) view.findViewById(android.R.id.summary);
                    viewHolder.summary.setText(item.getSummary());
                }
                viewHolder.title = (TextView) view.findViewById(android.R.id.title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // On every bind, the click listener is attached again and the button is then hidden.
            if (item.getType() == AboutType.APPLICATION_VERSION) {
                viewHolder.updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            MarketUtil.startMarketApp(activity, activity.getPackageName());
                        }
                    }
                });

                viewHolder.updateButton.setVisibility(View.GONE);
            }

            // The guard is needed because single-line holders have no summary view to write to.
            if (!TextUtils.isEmpty(item.getSummary())) {
                viewHolder.summary.setText(item.getSummary());
            }
            viewHolder.title.setText(item.getTitle());

            return view;
        }

        /**
         * Rows that are not clickable are disabled and ignore taps. Every row built in
         * showDeviceInfo passes true.
         */
        @Override
        public boolean isEnabled(int position) {
            AboutItem item = getItem(position);
            return item.isClickable();
        }
    }

    /**
     * Reads versionName for the app's own package. If the lookup fails, it falls back to the
     * unknown-information text. It requires mContext, which is set in initializeFragment.
     */
    private String getHostAppVersion() {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            HostAppLog.e(LOG_TAG, "getHostAppVersion: ", e);
            return getString(R.string.unknown_information);
        }
        return packInfo.versionName;
    }

    /**
     * Returns the installed character archive's display name in parentheses. For example, the
     * display name N gives "(N)". It returns "" when the fragment has no activity or no archive is
     * installed.
     */
    private String getDisplayNameText() {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }

        String archiveBaseName = CharacterSettingUtil.getInstalledArchiveBaseName(activity, null);
        if (archiveBaseName == null) {
            return "";
        }

        return "(" + new SpotCharacterWrapper(activity, archiveBaseName).getDisplayName() + ")";
    }

    /**
     * Checks whether a new version of the application is available.
     *
     * @param requestToken query identifier.
     */
    private void checkApplicationUpdate(int requestToken) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Selects the provider row whose key column is "new_version_available". The key is bound
        // through selectionArgs rather than concatenated into the selection.
        Uri uri = SmartEarUris.PreferencesUriFactory.getPreferencesUri(activity);
        String selection = "key = ?";
        String selectionArgs[] = {
                "new_version_available"
        };
        // The query runs on a worker thread, and onQueryComplete is delivered back on the thread
        // that created the handler. mCustomAsyncQueryHandler exists only after onActivityCreated,
        // which runs before onStart.
        mCustomAsyncQueryHandler.startQuery(requestToken, null, uri, null, selection, selectionArgs, null);
    }

    /**
     * Keeps the fragment only through a WeakReference, so a pending query does not hold a fragment
     * that has been torn down.
     */
    private static class CustomAsyncQueryHandler extends AsyncQueryHandler {

        WeakReference<AboutFragment> mFragment;

        public CustomAsyncQueryHandler(AboutFragment fragment) {
            // Needs an attached activity when constructed; the handler is created in
            // onActivityCreated, where that holds.
            super(fragment.getActivity().getContentResolver());
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            AboutFragment fragment = mFragment.get();
            try {
                // Only the first row is read. A null or empty cursor produces no callback, so
                // mIsNeedUpdate keeps its old value.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("value");
                    int value = QUERY_ERROR;
                    if (index != QUERY_ERROR) {
                        value = cursor.getInt(index);
                    }
                    if (fragment != null) {
                        fragment.checkQueryResult(token, value);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Traced cases: token 0 with result 1 sets mIsNeedUpdate and refreshes the list; token 0 with
     * result 0 clears it; token 1 with result 0 leaves it unchanged; any other token is only
     * logged.
     */
    private void checkQueryResult(int token, int result) {
        HostAppLog.d(LOG_TAG, "checkQueryResult token:" + token + ", result:"
                + result);
        switch (token) {
            case REQUEST_TOKEN_NEW_VERSION_AVAILABLE:
                if (getActivity() == null) {
                    return;
                }
                // fall through
            case REQUEST_TOKEN_CHECK_NEW_VERSION_AVAILABLE:
                boolean needUpdate = (result == EXIST_NEW_VERSION);
                if (!needUpdate) {
                    if (token == REQUEST_TOKEN_NEW_VERSION_AVAILABLE) {
                        mIsNeedUpdate = false;
                    }
                    return;
                }
                mIsNeedUpdate = true;
                // Rebinds the visible rows without rebuilding the item list.
                mAdapter.notifyDataSetChanged();
                break;
            default:
                HostAppLog.w(LOG_TAG, "token is inappropriate value");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, which clears the menu.
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            // Stays null if there is no activity yet; onStart and onStop check for that before
            // registering or unregistering.
            mBatteryController = (BatteryController) Feature.get("hostapp_feature_battery", getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up a ListView to display app information
        mAdapter = new AboutAdapter(mContext);
        // Created here rather than in onAttach because its constructor reads the activity's
        // content resolver.
        mCustomAsyncQueryHandler = new CustomAsyncQueryHandler(this);

        setListAdapter(mAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API level M the framework calls onAttach(Context), whose super call dispatches to
        // this method. The version check makes initializeFragment run once on every API level.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            initializeFragment(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeFragment(context);
    }

    /**
     * Stores the context for getHostAppVersion and the adapter, and looks up the device info and
     * accessory controllers by feature key.
     */
    private void initializeFragment(Context context) {
        mContext = context;
        mDeviceController = (DeviceInfoController) Feature.get("swap_feature_device_info", mContext);
        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", mContext);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        HostAppLog.d(LOG_TAG, "onDetach()");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the menu, so this screen shows no options.
        menu.clear();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A null item is ignored. The version, battery and address rows fall through to the
        // default case and do nothing.
        AboutItem aboutItem = (AboutItem) l.getItemAtPosition(position);
        if (aboutItem == null) {
            return;
        }

        switch (aboutItem.getType()) {
            case TERMS_OF_USE:
                openTermsOfUse();
                break;
            case OPEN_SOURCE_LICENSE:
                openLicences();
                break;
            case SERVICE_STATUS:
                openServiceStatus();
                break;
            case UPDATE_HISTORY:
                openUpdateHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // notifyForDescendants is true, so changes to any URI below the preferences URI also reach
        // the observer.
        getActivity().getContentResolver().registerContentObserver(
                SmartEarUris.PreferencesUriFactory.getPreferencesUri(getActivity()),
                true, mContentObserver);
        // The initial check uses token 0, so its result can also clear a stale mIsNeedUpdate.
        checkApplicationUpdate(REQUEST_TOKEN_NEW_VERSION_AVAILABLE);
        if (mDeviceController != null) {
            mDeviceController.registerListener(this);
        }
        if (mBatteryController != null) {
            mBatteryController.registerBatteryLevelListener(mBatteryLevelListener);
        }
        // getVersion shows unknown versions until mDeviceInfo is set by onChange.
        showDeviceInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDeviceController != null) {
            mDeviceController.unregisterListener(this);
        }
        if (mBatteryController != null) {
            mBatteryController.unregisterBatteryLevelListener(mBatteryLevelListener);
        }
        // Unregisters the observer registered in onStart, keeping the registration paired with the
        // started state.
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    private void openTermsOfUse() {
        // Opens the terms page with whichever app handles ACTION_VIEW for that URI.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.vendor.example/global-en/legal/terms-of-use-applications/")));
    }

    private void openServiceStatus() {
        // Uses getActivity(), so the fragment must be attached when a row is clicked.
        Intent serviceStatusIntent = new Intent(getActivity(), ServiceStatusActivity.class);
        getActivity().startActivity(serviceStatusIntent);
    }

    private void openLicences() {
        Intent licencesListIntent = new Intent(getActivity(), LicencesListActivity.class);
        getActivity().startActivity(licencesListIntent);
    }

    private void openUpdateHistory() {
        Intent updateHistoryIntent = new Intent(getActivity(), UpdateHistoryActivity.class);
        getActivity().startActivity(updateHistoryIntent);
    }

    /**
     * The DeviceInfoListener callback stores the new info and rebuilds the list, so the firmware
     * row reflects it.
     */
    @Override
    public void onChange(DeviceInfo deviceInfo) {
        updateDeviceInfo(deviceInfo);
    }

    /**
     * Show the current device information on a ListView
     */
    private void showDeviceInfo() {
        // create list items
        List<AboutItem> aboutList = new ArrayList<>();
        // The order of additions is the order of rows on screen. Rows with a summary come first
        // and are display-only.
        aboutList.add(new AboutItem(
                AboutType.APPLICATION_VERSION,
                getString(R.string.host_strings_option_about_application_version_txt),
                getHostAppVersion(),
                true));

        aboutList.add(new AboutItem(
                AboutType.FIRMWARE_VERSION,
                getString(R.string.host_strings_option_about_firmware_version_txt),
                getVersion(),
                true));

        aboutList.add(new AboutItem(
                AboutType.TTS_VERSION,
                getString(R.string.host_strings_option_about_voice_data_version_title_txt),
                getTtsVersionText(),
                true));

        aboutList.add(new AboutItem(
                AboutType.BATTERY_LEVEL,
                getString(R.string.host_strings_option_about_battery_txt),
                getBatteryLevel(),
                true));

        aboutList.add(new AboutItem(
                AboutType.ADDRESS,
                getString(R.string.host_strings_option_about_address_txt),
                getAddress(),
                true));

        // Rows without a summary use the single-line layout, and only these types have actions in
        // onListItemClick.
        aboutList.add(new AboutItem(
                AboutType.TERMS_OF_USE,
                getString(R.string.host_strings_option_about_terms_of_use_txt),
                true));

        aboutList.add(new AboutItem(
                AboutType.OPEN_SOURCE_LICENSE,
                getString(R.string.host_strings_option_about_open_resource_licenses_txt),
                true));

        aboutList.add(new AboutItem(
                AboutType.SERVICE_STATUS,
                getString(R.string.host_strings_option_about_service_status_txt),
                true));

        aboutList.add(new AboutItem(
                AboutType.UPDATE_HISTORY,
                getString(R.string.host_strings_update_history_title_txt),
                true));

        // add them to our ListView adapter and update the UI
        mAdapter.clear();
        // ArrayAdapter notifies on change by default, so clear and addAll each trigger a redraw.
        mAdapter.addAll(aboutList);
    }

    /**
     * Shows the last accessory's address only when that address is non-null and the accessory is
     * connected. Otherwise it shows the unknown-information text.
     */
    private String getAddress() {
        AccessoryAddress address = mAccessoryController.getLastAccessory().getAddress();
        if (address != null
                && mAccessoryController.getLastAccessory().isConnected()) {
            return address.toString();
        } else {
            return getString(R.string.unknown_information);
        }
    }

    /**
     * A version of 0 or less is shown as unknown. Otherwise the display-name suffix is appended
     * with no space; for example, version 3 with name N gives "3(N)".
     */
    private String getTtsVersionText() {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }

        DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", activity);
        long ttsVersion = dataSetup.getTtsVersion();
        return (ttsVersion <= 0)
                ? getString(R.string.unknown_information)
                : Long.toString(ttsVersion) + getDisplayNameText();
    }

    /**
     * Both sides start as the unknown text and are replaced only while connected and when the
     * level is not -1. For example, slave 80 and master -1 give "80%" and the unknown text. They
     * are passed to the format string slave first, then master.
     */
    private String getBatteryLevel() {
        String masterBatteryLevel = getString(R.string.unknown_information);
        String slaveBatteryLevel = getString(R.string.unknown_information);

        if (mAccessoryController.getLastAccessory().isConnected()) {
            if (!Integer.toString(mBatteryController.getBatteryLevel().slave)
                    .equals(Integer.toString(-1))) {
                slaveBatteryLevel = Integer.toString(mBatteryController.getBatteryLevel().slave)
                        + "%";
            }
            if (!Integer.toString(mBatteryController.getBatteryLevel().master)
                    .equals(Integer.toString(-1))) {
                masterBatteryLevel = Integer.toString(mBatteryController.getBatteryLevel().master)
                        + "%";
            }
        }

        return getString(R.string.host_strings_about_battery_level,
                slaveBatteryLevel, masterBatteryLevel);

    }

    /**
     * The loop keeps only the last element of getVersions. For example, versions [A, B] show B. A
     * null mDeviceInfo or an empty list leaves both sides unknown.
     */
    private String getVersion() {
        DevicePartVersion devicePartVersion = null;

        if (mDeviceInfo != null) {
            for (DevicePartVersion part : mDeviceInfo.getVersions()) {
                devicePartVersion = part;
            }
        }
        String slaveVersion = getString(R.string.unknown_information);
        String masterVersion = getString(R.string.unknown_information);
        if (mAccessoryController.getLastAccessory().isConnected() && devicePartVersion != null) {
            if (devicePartVersion.getSlaveVersion() != null) {
                slaveVersion = devicePartVersion.getSlaveVersion();
            }

            if (devicePartVersion.getMasterVersion() != null) {
                masterVersion = devicePartVersion.getMasterVersion();
            }
        }

        // Fills the format string with the slave version first, then the master version, matching
        // getBatteryLevel.
        return getString(R.string.host_strings_about_firmware_version, slaveVersion, masterVersion);
    }

    /**
     * Called from onChange; it replaces the cached info before the rebuild reads it in getVersion.
     */
    private void updateDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        showDeviceInfo();
    }
}
