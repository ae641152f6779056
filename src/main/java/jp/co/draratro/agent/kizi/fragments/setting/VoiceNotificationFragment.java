/*
 * Shows a settings screen with a list of apps grouped by category, a reply-confirmation row and an
 * entry to a mail filter screen. When resumed with no data it hides the content, posts a delayed
 * loading overlay and restarts a loader whose per-category app lists are paired by index with
 * category titles from a string array. After loading, an AsyncTask sums the row heights off the UI
 * thread and fixes the ListView height to that total. A global layout listener then removes the
 * overlay once that task has finished. Row taps toggle app selection and push the whole
 * package-to-name map to the setting controller, while model events refresh the reply summary.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.debug.LeakWatchedFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.setting.UserSettingEvent;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.activities.EmailFilterSettingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Acts as its own loader callback and model event observer, so loader results and setting events
 * both arrive here.
 */
public class VoiceNotificationFragment extends LeakWatchedFragment
        implements LoaderManager.LoaderCallbacks<List<List<AppInfo>>>, ModelEventObserver {
    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationFragment.class);

    private SAgentVoiceNotificationActivity activity;
    /**
     * One list of apps per category, index-aligned with categories; it starts empty and is
     * replaced by the loader data, and an empty value in onResume triggers loading.
     */
    private List<List<AppInfo>> appLists;
    private List<SettingItem> categories;
    /**
     * Maps package name to app name for each selected app; after any change the whole map is
     * passed to the controller.
     */
    private Map<String, String> notificationAppMap;
    private boolean notificationFunction;

    private VoiceNotificationAdapter adapter;

    private SettingController controller;
    private UserSettingModel mUserSettingModel;
    private TextView replyText;
    private View mailFilterDivider;
    private View mailFilterView;
    private TextView replySummaryText;
    private ReplyConfirmDialog replyDialog;
    private LinearLayout loadingContainer;
    private LinearLayout replyLayout;
    private ListView appListView;
    private Handler mHandler;
    private View loadingView;
    private TextView otherAppEmptyText;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Created at the first load finish and dropped in onDestroyView; its FINISHED status is what
     * the layout listener waits for.
     */
    private MeasureListHeightTask measureTask;

    /**
     * Volatile because onDestroyView sets it on the UI thread while measureFixedListView reads it
     * on the AsyncTask thread to stop early.
     */
    volatile boolean forcedTermination = false;
    /**
     * Posted with a 300 ms delay from onResume and removed by clearLoadingView, so the overlay
     * only appears if loading and measuring outlast that delay.
     */
    private Runnable loadingViewRunnable = new Runnable() {
        @Override
        public void run() {
            mLogger.debug("LoadingViewRunnable run is called.");
            // onDestroyView nulls these fields, so a late run does nothing.
            if (loadingContainer == null || loadingView == null || replyLayout == null)
                return;
            // Detached first because addView rejects a view that still has a parent, as it would
            // if an earlier run left it attached.
            removeFromParent(loadingView);
            loadingContainer.addView(loadingView);
            // Moves the whole container down to the reply row's Y so the overlay starts where that
            // row sits; the content is INVISIBLE rather than GONE, so that Y is still laid out.
            loadingContainer.setTranslationY(replyLayout.getY());
        }
    };

    /**
     * Builds one SettingItem per string-array entry, keeping its order; onLoadFinished pairs entry
     * i with appLists.get(i).
     */
    private List<SettingItem> loadCategories() {
        String[] categoryStr = getResources().getStringArray(AppResource.ArrayRes.sagent_notification_recommend_app_category);
        List<SettingItem> categoryList = new ArrayList<>();

        for (String category : categoryStr) {
            categoryList.add(new SettingItem(category));
        }

        return categoryList;
    }

    /**
     * Picks one of two summary strings from the model's reply-confirm flag; it runs on resume and
     * on a matching setting event.
     */
    private void updateReplyConfirmText() {
        String text = "";
        if (mUserSettingModel.isCommConfirmReply()) {
            text = getResources().getString(AppResource.StringRes.sagent_dlg_repconf_item_conf);
        } else {
            text = getResources().getString(AppResource.StringRes.sagent_dlg_repconf_item_dontconf);
        }
        replySummaryText.setText(text);
    }

    /**
     * Runs on the AsyncTask thread and returns the sum of the measured heights of every adapter
     * row, each measured with the list width as an AT_MOST limit. For example, rows of 100, 120
     * and 80 px give 300. Returns 0 if forcedTermination becomes set partway through.
     */
    private int measureFixedListView() {
        mLogger.debug("[in]makeFixedListView");
        int totalHeight = 0;
        View listItem;
        final VoiceNotificationAdapter adapter = this.adapter;
        final int itemCount = adapter.getCount();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(appListView.getWidth(), View.MeasureSpec.AT_MOST);

        mLogger.debug("itemCount = {}", itemCount);
        adapter.setEnable(true);
        for (int index = 0; index < itemCount; index++) {
            // Checked before each row, so a destroyed view stops the loop within one row.
            if (forcedTermination) {
                mLogger.debug("mForcedTerminationAsyncTask = {}", forcedTermination);
                return 0;
            }

            // A fresh row each time, with no convert view and no parent, so no view is reused
            // between measurements.
            listItem = adapter.getView(index, null, null);
            // A height spec of 0 is UNSPECIFIED mode, so each row reports its full natural height.
            listItem.measure(widthMeasureSpec, 0);
            totalHeight += listItem.getMeasuredHeight();
            mLogger.debug("totalHeight={} listItem.getMeasuredHeight({})={}",
                    totalHeight, index, listItem.getMeasuredHeight());
        }
        adapter.setEnable(false);
        mLogger.debug("[out]makeFixedListView");

        return totalHeight;
    }

    /**
     * Removes the pending overlay post first so it cannot add the overlay after the container is
     * emptied, then shows the content again.
     */
    private void clearLoadingView() {
        mLogger.debug("clearLoadingViewRunnable");
        mHandler.removeCallbacks(loadingViewRunnable);
        loadingContainer.removeAllViews();
        setContentVisible(true);
    }

    /**
     * INVISIBLE keeps each view's space in the layout while the overlay is up; the reply click
     * handler also checks visibility, so taps on the hidden row do nothing.
     */
    private void setContentVisible(boolean value) {
        int visibility = (value) ? View.VISIBLE : View.INVISIBLE;

        appListView.setVisibility(visibility);
        appListView.setEnabled(value);
        replyLayout.setVisibility(visibility);
        replyLayout.setEnabled(value);
        otherAppEmptyText.setVisibility(visibility);
        otherAppEmptyText.setEnabled(value);
        mailFilterView.setVisibility(visibility);
        mailFilterView.setEnabled(value);

        replyText.setVisibility(visibility);
        mailFilterDivider.setVisibility(visibility);
    }

    /**
     * Detaches only ViewGroups from their parent; null, non-group views and groups without a
     * parent are left alone.
     */
    private void removeFromParent(View view) {
        if (view == null || !ViewGroup.class.isInstance(view)) {
            return;
        }
        ViewGroup group = ViewGroup.class.cast(view);
        ViewGroup parentGroup = (ViewGroup) group.getParent();

        if (parentGroup == null) {
            return;
        }
        mLogger.debug("removeViewParent");
        parentGroup.removeView(view);
    }

    private void bindActivity(Activity activity) {
        // The cast throws ClassCastException if the host is any other activity, so this fragment
        // needs SAgentVoiceNotificationActivity as its host.
        this.activity = SAgentVoiceNotificationActivity.class.cast(activity);
    }

    /**
     * Searches only the list at index 0, by exact package match, and returns false when no lists
     * are loaded; the click handler uses it to decide whether a toggle is saved.
     */
    private boolean hasAppPackage(String packageName) {
        boolean hasAppPackage = false;
        if (appLists.size() > 0) {
            List<AppInfo> systemAppInfoList = appLists.get(0);
            for (AppInfo appInfo : systemAppInfoList) {
                if (appInfo.getAppPackage().equals(packageName)) {
                    hasAppPackage = true;
                    break;
                }
            }
        }
        return hasAppPackage;
    }

    /**
     * Changes icon visibility on the current adapter and redraws it; the adapter must exist, so
     * this cannot run after onDestroyView.
     */
    public void updateListView(boolean isHidden) {
        mLogger.debug("updateListView({}) is called.", isHidden);
        adapter.setIconsHidden(isHidden);
        adapter.notifyDataSetChanged();
    }

    /**
     * Measures the rows off the UI thread, then on the UI thread sets the ListView height to the
     * total so all rows fit at once.
     */
    private class MeasureListHeightTask extends AsyncTask<Void, Integer, Integer> {
        boolean cancelled = false;

        @Override
        protected void onPreExecute() {
            cancelled = false;
            // Clears a stop flag that an earlier onDestroyView may have left set, since a new view
            // can run the task again.
            forcedTermination = false;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return measureFixedListView();
        }

        protected void onPostExecute(Integer result) {
            mLogger.debug("onPostExecute {}", result);
            // onDestroyView nulls the adapter, so a result that arrives after the view is gone is
            // dropped.
            if (adapter == null || appListView == null) {
                return;
            }

            ViewGroup.LayoutParams dimens = appListView.getLayoutParams();
            // Adds one divider between each pair of rows: 300 px of rows, 3 rows and 2 px dividers
            // give 300 + 2 * 2 = 304.
            dimens.height = result.intValue()
                    + (appListView.getDividerHeight() * (adapter.getCount() - 1));
            // New params request a layout, and the layout pass that follows lets the global layout
            // listener see the task as FINISHED and clear the overlay.
            appListView.setLayoutParams(dimens);
            adapter.notifyDataSetChanged();
        }

        /**
         * After cancel, AsyncTask calls this instead of onPostExecute, so the list height is left
         * unchanged.
         */
        protected void onCancelled() {
            super.onCancelled();
            cancelled = true;
        }
    }

    /**
     * From M on, the Context overload below does the binding and this one is also reached through
     * it, so it returns early there to avoid binding twice.
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        bindActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        // getActivity() is already set once super.onAttach returns, so the host can be bound here.
        super.onAttach(context);
        bindActivity(getActivity());
    }

    @Override
    public Loader<List<List<AppInfo>>> onCreateLoader(int id, Bundle args) {
        mLogger.debug("onCreateLoader is called.");
        // Built on each restartLoader call from onResume; forceLoad starts a fresh load every
        // time.
        VoiceNotificationLoader loader = new VoiceNotificationLoader(activity, mUserSettingModel);
        loader.forceLoad();
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLogger.debug("onCreateView is called.");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(AppResource.Layout.sagent_voice_notification, container, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        mLogger.debug("onDestroyView is called.");
        super.onDestroyView();
        // The overlay is cleared while loadingContainer is still set; measuring is stopped through
        // both the flag and cancel(true), because the loop checks only the flag.
        this.clearLoadingView();
        forcedTermination = true;
        if (this.measureTask != null) {
            this.measureTask.cancel(true);
            this.measureTask = null;
        }
        this.appListView.getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);

        // Nulled so late callbacks (the overlay runnable, onPostExecute and the reply click) see
        // null and do nothing.
        this.loadingContainer = null;
        this.replyLayout = null;
        this.replySummaryText = null;
        this.replyDialog = null;
        this.adapter = null;
        this.appLists = null;
        this.activity = null;
    }

    /**
     * Received only while registered, between onResume and onPause; any event type other than
     * REQUEST_UPDATE_COMM_CONFIRM is ignored.
     */
    public void onEvent(UserSettingEvent event) {
        checkNotNull(event);

        switch (event.getEventType()) {
            case REQUEST_UPDATE_COMM_CONFIRM:
                updateReplyConfirmText();
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<List<List<AppInfo>>> loader, List<List<AppInfo>> data) {
        mLogger.debug("onLoadFinished is called.");
        appLists = data;
        categories = loadCategories();
        notificationAppMap = mUserSettingModel.getNotificationAppList();
        int position = 0;
        for (SettingItem category : categories) {
            List<AppInfo> appInfoList = appLists.get(position);

            // The other-app category is found by comparing its title with a string resource; its
            // empty text is set from the real app count before the extra entry below is inserted.
            if (category.title.equals(activity.getResources().getString(AppResource.StringRes.sagent_appnotification_sub_otherapp))) {
                if (appInfoList.size() > 0) {
                    otherAppEmptyText.setVisibility(View.GONE);
                } else {
                    otherAppEmptyText.setVisibility(View.VISIBLE);
                }
                // Puts a blank AppInfo at the top of that category's list, adding one row; because
                // the size check ran first, this entry never hides the empty text.
                appInfoList.add(0, new AppInfo());
            }
            position++;
        }

        notificationFunction = mUserSettingModel.isNotificationFunction();
        // Replaces the empty adapter from onViewCreated, using the notification flag as the model
        // reports it now.
        adapter = new VoiceNotificationAdapter(activity, categories, appLists, notificationFunction);
        appListView.setAdapter(adapter);
        // Created only when none exists; onDestroyView sets it back to null for the next view.
        if (measureTask == null) {
            measureTask = new MeasureListHeightTask();
        }

        try {
            measureTask.execute();
        } catch (RejectedExecutionException e) {
            // A rejection from the executor is logged and otherwise ignored.
            mLogger.error("onLoadFinished : RejectedExecutionException occurred!");
        }
        mLogger.debug("onLoadFinished is called end.");
    }

    @Override
    public void onLoaderReset(Loader<List<List<AppInfo>>> loader) {
        mLogger.debug("onLoaderReset is called.");
    }

    @Override
    public void onPause() {
        mLogger.debug("onPause is called.");
        // Unregistered before super.onPause, so no setting event reaches the fragment once it
        // leaves the resumed state.
        ModelEventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        mLogger.debug("onResume is called.");
        super.onResume();
        ModelEventBus.register(this);
        // Refreshed right after registering to pick up any change made while no events were being
        // received.
        updateReplyConfirmText();
        // True on the first resume because onViewCreated installs empty lists, and after a destroy
        // because appLists is nulled; a resume with data already loaded skips the reload.
        if (appLists == null || appLists.isEmpty()) {
            // Order: the listener first, then the delayed overlay, then the load, then hiding the
            // content; the listener removes the overlay only after the measuring task finishes.
            this.appListView.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
            mHandler.postDelayed(loadingViewRunnable, 300);

            getLoaderManager().restartLoader(0, null, this);
            setContentVisible(false);
        }
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLogger.debug("onViewCreated is called.");
        controller = SettingController.class.cast(activity.getController(ControllerRegistry.ControllerType.SETTING));

        // Tied to the main looper so the overlay runnable runs on the UI thread.
        mHandler = new Handler(activity.getMainLooper());
        Toolbar toolbar = (Toolbar) view.findViewById(AppResource.Id.toolbar);
        TextView mTitleTextView = (TextView) toolbar.findViewById(AppResource.Id.title);
        mTitleTextView.setText(getResources().getString(AppResource.StringRes.sagent_appnotification_title));
        toolbar.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        if (savedInstanceState == null) {
            // Only on a fresh creation, so recreation from saved state does not add the preference
            // fragment again.
            activity.addPreferenceFragment();
        }
        // These views are looked up through the activity, not this fragment's view, so their ids
        // must be findable there when this runs, or later calls on them throw
        // NullPointerException.
        replyText = (TextView) activity.findViewById(AppResource.Id.sub_repconf);
        replyDialog = new ReplyConfirmDialog(activity);
        replyLayout = (LinearLayout) activity.findViewById(AppResource.Id.message_reply);
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the row is hidden during loading, after destroy, and while
                // the dialog is already showing.
                if (replyDialog != null && !replyDialog.isDialogShowing() && v.getVisibility() == View.VISIBLE) {
                    replyDialog.show();
                }
            }
        });
        replySummaryText = (TextView) activity.findViewById(AppResource.Id.message_reply_summary);

        mailFilterDivider = activity.findViewById(AppResource.Id.mail_filter_divider);
        mailFilterView = activity.findViewById(AppResource.Id.mail_filter);
        mailFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EmailFilterSettingActivity.class);
                startActivity(intent);
            }
        });

        LayoutInflater loadingViewInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so the overlay runnable can add it to loadingContainer later.
        loadingView = loadingViewInflater.inflate(AppResource.Layout.sagent_voicenotification_loading_view, null, false);
        loadingContainer = (LinearLayout) activity.findViewById(AppResource.Id.loading_view);
        appListView = (ListView) view.findViewById(AppResource.Id.app_listview);
        otherAppEmptyText = (TextView) view.findViewById(AppResource.Id.app_list_nothing_other);
        // Empty placeholders give the ListView an adapter before loading, and onResume sees the
        // empty appLists and starts the loader.
        notificationAppMap = new HashMap<>();
        appLists = new ArrayList<>();
        categories = new ArrayList<>();
        mUserSettingModel = (UserSettingModel) activity.getModel(ModelType.USER_SETTING);
        notificationFunction = mUserSettingModel.isNotificationFunction();
        adapter = new VoiceNotificationAdapter(activity, categories, appLists, notificationFunction);
        appListView.setAdapter(adapter);

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view2, int position2, long id) {
                TextView mTextView = (TextView) view2.findViewById(AppResource.Id.sagent_voicenotification_appNameText);
                if (mTextView == null) {
                    return;
                }

                // A row whose name text carries the select-other-app string as its tag opens the
                // app selection fragment instead of toggling.
                if (mTextView.getTag() != null &&
                        mTextView.getTag().equals(activity.getResources().getString(
                                AppResource.StringRes.sagent_setting_menu_selectotherapp))) {
                    activity.changeFragment(new VoiceAppSelectionFragment());
                } else {
                    CheckBox mCheckbox = (CheckBox) view2.findViewById(AppResource.Id.sagent_voicenotification_checkBox);
                    if (mCheckbox == null) {
                        return;
                    }
                    // The new state is the inverse of the checkbox's current one and drives every
                    // step below.
                    boolean select = !mCheckbox.isChecked();
                    mCheckbox.setChecked(select);
                    Drawable drawable = CompoundButtonCompat.getButtonDrawable(mCheckbox);
                    // Before Lollipop the button drawable is tinted by hand: the accent color only
                    // when the notification function is on and the row is now selected, the
                    // secondary color otherwise.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && drawable != null) {
                        drawable = DrawableCompat.wrap(drawable);
                        int drawableColor = (mUserSettingModel.isNotificationFunction() && select) ?
                                ContextCompat.getColor(activity, AppResource.ColorRes.sagent_local_accent_color_light) :
                                        ContextCompat.getColor(activity, AppResource.ColorRes.radio_button_secondary_color);
                        DrawableCompat.setTint(drawable, drawableColor);
                        mCheckbox.setButtonDrawable(drawable);
                    }

                    // The adapter is indexed by the row position; a null item ends the handling
                    // after the checkbox has already been flipped.
                    AppInfo appInfo = (AppInfo) adapter.getItem(position2);
                    if (appInfo == null) {
                        return;
                    }
                    // Saved only for packages found in the list at index 0; then every entry with
                    // the same package in all categories gets the same state, so duplicates stay
                    // in step.
                    if (hasAppPackage(appInfo.getAppPackage())) {
                        for (List<AppInfo> applist : appLists) {
                            for (AppInfo info : applist) {
                                if (info.getAppPackage() != null && info.getAppPackage().equals(
                                        appInfo.getAppPackage())) {
                                    info.setSelected(select);
                                }
                            }
                        }
                        // Keyed by package name, so selecting the same app twice keeps one entry,
                        // and the whole map is then sent to the controller.
                        if (select) {
                            notificationAppMap.put(appInfo.getAppPackage(), appInfo.getAppName());
                        } else {
                            notificationAppMap.remove(appInfo.getAppPackage());
                        }
                        controller.setNotificationAppList(notificationAppMap);
                    }
                }
            }
        };
        appListView.setOnItemClickListener(listener);

        this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass while registered; it acts only once the measuring task
                // is FINISHED, then clears the overlay and removes itself so it does not run
                // again, and with no task yet it waits.
                if (VoiceNotificationFragment.this.measureTask != null) {
                    if (AsyncTask.Status.FINISHED.equals(VoiceNotificationFragment.this.measureTask.getStatus())) {
                        VoiceNotificationFragment.this.clearLoadingView();
                        VoiceNotificationFragment.this.appListView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                }
            }
        };
    }
}
