/*
 * Drives the host app's home screen: it picks the header art from the earbud wearing state, the
 * place type and any installed character plugin, shows connection and battery status, and builds
 * the card list through a chain of card loaders. Controllers come from the Feature registry in
 * onCreate. Their listeners are registered in onResume and removed in onPause, and each listener
 * calls one of the base class refresh hooks (onConnectionStateChanged, onBatteryStateChanged,
 * onHeaderChanged). mIsActivityForeground is set at the end of onResume and cleared in onPause,
 * and it decides whether a late-arriving server notice is shown. The floating action button opens
 * the history activity behind a circular reveal, guarded by a clicked flag that onResume clears.
 */
package com.velnenor.hostapp.xea20.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageLoader;
import com.velnenor.hdl.uicomponents.firstpage.SimpleCardItem;
import com.velnenor.hdl.uicomponents.firstpage.SingleButtonCardItem;
import com.velnenor.hdl.uicomponents.firstpage.UiStatus;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;
import com.velnenor.hostapp.xea20.activities.AboutActivity;
import com.velnenor.hostapp.xea20.activities.FloatingActionButtonAnimation;
import com.velnenor.hostapp.xea20.activities.Xea20SettingsListActivity;
import com.velnenor.hostapp.xea20.base.BaseFirstPageActivity;
import com.velnenor.hostapp.xea20.cards.AnytimeTalkCardItem;
import com.velnenor.hostapp.xea20.cards.AnytimeTalkCardLoader;
import com.velnenor.hostapp.xea20.cards.ClosableCardItem;
import com.velnenor.hostapp.xea20.cards.FirstRunCardItem;
import com.velnenor.hostapp.xea20.cards.FirstRunCardPreferenceManager;
import com.velnenor.hostapp.xea20.cards.HowToUseCardLoader;
import com.velnenor.hostapp.xea20.cards.MyDaizCardLoader;
import com.velnenor.hostapp.xea20.cards.UpdateHistoryCardLoader;
import com.velnenor.hostapp.xea20.cards.VoiceAssistantCardLoader;
import com.velnenor.hostapp.xea20.cards.YandexCardLoader;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.data.DataSetupUtil;
import com.velnenor.hostapp.xea20.data.ui.dialog.DataUpdateDialogCreator;
import com.velnenor.hostapp.xea20.features.fota.ui.FotaButtonCard;
import com.velnenor.hostapp.xea20.features.fota.ui.FotaCardLoader;
import com.velnenor.hostapp.xea20.features.fota.ui.FotaProgressCard;
import com.velnenor.hostapp.xea20.location.LocationController;
import com.velnenor.hostapp.xea20.pluginapp.util.PluginUtil;
import com.velnenor.hostapp.xea20.remoteconfig.RemoteConfigUtil;
import com.velnenor.hostapp.xea20.settings.SettingsCardItem;
import com.velnenor.hostapp.xea20.settings.SettingsCardLoader;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.useraction.UserActionController;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;
import com.velnenor.hostapp.xea20.util.HostAppStateUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.service.SmartEarUris;

/**
 * The first page for the host app.
 */
public class Xea20FirstPageActivity extends BaseFirstPageActivity {

    /**
     * Request code passed to startIntentSenderForResult when the companion device chooser is
     * launched; onActivityResult logs the result only when it sees this code.
     */
    private static final int SELECT_DEVICE_REQUEST_CODE = 42;
    /**
     * Duration shared by both circular reveals: the mask shrinking when the page opens and the
     * mask growing when the floating action button is tapped.
     */
    private static final long DURATION_CIRCULAR_REVEAL_ANIMATION_MILLS = 400L;
    /**
     * Delay in milliseconds between the end of the button's reveal, when the history activity is
     * started, and hiding the mask view again.
     */
    private static final long DURATION_HIDE_MASK_VIEW = 500L;

    private static final Class<Xea20FirstPageActivity> LOG_TAG = Xea20FirstPageActivity.class;

    /**
     * Static, so every instance of this activity shares one UiStatus; onResume enables it each
     * time the page comes to the front.
     */
    private static final UiStatus mUiStatus = new UiStatus();

    private ImageView mBatteryIcon;
    private TextView mBatteryText;
    private TextView mBluetoothText;
    private ImageView mBluetoothIcon;
    private Drawable mOverflowIcon;

    private ConnectionController mConnectionController;
    private BatteryController mBatteryController;
    private DataSetup mDataSetup;
    private UserActionController mUserActionController;
    private LocationController mLocationController;
    private Toolbar mToolbar;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mIsFloatingActionButtonClicked;
    private AnytimeTalkSettings mAnytimeTalkSettings;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private FloatingActionButtonAnimation mFloatingActionButtonAnimation;
    private FirstRunCardPreferenceManager mAnytimeTalkFirstRunCardPreferenceManager;
    private boolean mIsActivityForeground;
    /**
     * The Handler is bound to the looper of the thread that constructs the activity, which for an
     * activity is the main thread, so onChange and the header redraw it triggers run there.
     */
    private final PreferencesContentObserver mObserver = new PreferencesContentObserver(new Handler(
            Looper.myLooper()));

    /**
     * Factor for DecelerateInterpolator; a value above the default of 1 makes the ease-out
     * stronger, so each reveal slows down more sharply near its end.
     */
    private static final float DECELERATE_INTERPOLATOR_FACTOR = 2.0f;

    /**
     * View-type keys for the cards. Each loader in onCreateLoader is built with one of these, and
     * getViewHolderFactories maps the same key to the factory that inflates that card, so a value
     * must stay unique and match in both places.
     */
    private static final int SIMPLE_CARD_ITEM_VIEW_TYPE = 4;
    private static final int SINGLE_BUTTON_CARD_ITEM_VIEW_TYPE = 3;
    private static final int SETTINGS_CARD_ITEM_VIEW_TYPE = 8;
    private static final int UPDATE_HISTORY_CARD_ITEM_VIEW_TYPE = 13;
    private static final int USER_SURVEY_CARD_ITEM_VIEW_TYPE = 14;
    private static final int ANYTIME_TALK_CARD_ITEM_VIEW_TYPE = 23;
    private static final int HOW_TO_USE_CARD_ITEM_VIEW_TYPE = 24;
    private static final int VOICE_ASSISTANT_CARD_ITEM_VIEW_TYPE = 15;
    private static final int VOICE_COMMAND_CARD_ITEM_VIEW_TYPE = 18;
    private static final int YANDEX_CARD_ITEM_VIEW_TYPE = 16;
    private static final int MY_DAIZ_CARD_ITEM_VIEW_TYPE = 26;

    /**
     * Maps each card view type to the factory for its view holder. Several types share a factory
     * class: update history, the two closable partner cards and their kind all use
     * ClosableCardViewHolderFactory, while how-to-use, voice assistant and voice command use
     * FirstRunCardViewHolderFactory. The FOTA cards supply their own keys through getViewType, so
     * those must not collide with the constants above.
     */
    @Override
    protected SparseArray<ViewHolderFactory> getViewHolderFactories() {
        SparseArray<ViewHolderFactory> sparseArray = new SparseArray<>();

        sparseArray.put(SIMPLE_CARD_ITEM_VIEW_TYPE, new SimpleCardItem.SimpleCardItemViewHolderFactory());
        sparseArray.put(SINGLE_BUTTON_CARD_ITEM_VIEW_TYPE, new SingleButtonCardItem.SingleButtonCardItemViewHolderFactory());

        sparseArray.put(FotaButtonCard.getViewType(), new FotaButtonCard.FotaButtonCardItemViewHolderFactory());
        sparseArray.put(FotaProgressCard.getViewType(), new FotaProgressCard.FotaProgressCardItemViewHolderFactory());

        sparseArray.put(SETTINGS_CARD_ITEM_VIEW_TYPE, new SettingsCardItem.SettingsButtonCardViewHolderFactory());
        sparseArray.put(UPDATE_HISTORY_CARD_ITEM_VIEW_TYPE, new ClosableCardItem.ClosableCardViewHolderFactory());
        sparseArray.put(HOW_TO_USE_CARD_ITEM_VIEW_TYPE, new FirstRunCardItem.FirstRunCardViewHolderFactory());
        sparseArray.put(VOICE_ASSISTANT_CARD_ITEM_VIEW_TYPE, new FirstRunCardItem.FirstRunCardViewHolderFactory());
        sparseArray.put(YANDEX_CARD_ITEM_VIEW_TYPE, new ClosableCardItem.ClosableCardViewHolderFactory());
        sparseArray.put(ANYTIME_TALK_CARD_ITEM_VIEW_TYPE, new AnytimeTalkCardItem.AnytimeTalkCardViewHolderFactory());
        sparseArray.put(MY_DAIZ_CARD_ITEM_VIEW_TYPE, new ClosableCardItem.ClosableCardViewHolderFactory());
        sparseArray.put(VOICE_COMMAND_CARD_ITEM_VIEW_TYPE, new FirstRunCardItem.FirstRunCardViewHolderFactory());

        return sparseArray;
    }

    @Override
    protected int getHeaderTitleResId() {
        return R.string.app_name;
    }

    /**
     * Chooses the big header drawable from two inputs: where the user is and which earbuds are
     * worn. Both sides worn gives the full image, only the right side gives the right variant, and
     * anything else, including the left side alone, gives the none variant.
     */
    @Override
    protected int getHeaderImageResId() {
        boolean isRightMainWearing = this.mUserActionController.isRightWearing();
        boolean isLeftWearing = this.mUserActionController.isLeftWearing();

        LocationController.PlaceType placeType = this.mLocationController.getPlaceType();
        boolean dailyAssistDesignatedLocationSet = DailyAssistSettingsUtil.isEnabledDailyAssist(this);
        boolean shouldTriggerIntelligence = DailyAssistSettingsUtil.isEnabledIntelligenceTriggerTiming(this);

        // Location only counts when both daily assist and intelligence trigger timing are enabled;
        // otherwise the place is treated as OTHER and the default app_main images are used.
        if (!dailyAssistDesignatedLocationSet || !shouldTriggerIntelligence) {
            placeType = LocationController.PlaceType.OTHER;
        }

        // Example: place HOME with both settings on, right not worn and left worn, skips both
        // checks in the HOME branch and returns card_main_home_none.
        switch (placeType) {
            case HOME:
                if (isRightMainWearing && isLeftWearing) {
                    return R.drawable.card_main_home;
                }

                if (isRightMainWearing) {
                    return R.drawable.card_main_home_right;
                }

                return R.drawable.card_main_home_none;
            case WORKPLACE:
                if (isRightMainWearing && isLeftWearing) {
                    return R.drawable.card_main_office;
                }

                if (isRightMainWearing) {
                    return R.drawable.card_main_office_right;
                }

                return R.drawable.card_main_office_none;
            default:
                if (isRightMainWearing && isLeftWearing) {
                    return R.drawable.app_main;
                }

                if (isRightMainWearing) {
                    return R.drawable.app_main_right;
                }

                return R.drawable.app_main_none;
        }
    }

    /**
     * Every state except DISCONNECTED, INCOMPLETE_CONNECTION included, shows the connected icon;
     * the text below does tell the incomplete state apart.
     */
    @Override
    protected int getConnectionStateImageResId() {
        if (this.getConnectionState() != ConnectionController.ConnectionState.DISCONNECTED) {
            return R.drawable.host_connected_icon;
        }

        return R.drawable.host_disconnected_icon;
    }

    @Override
    protected int getConnectionStateTextResId() {
        // Only CONNECTED and INCOMPLETE_CONNECTION have their own text; any other state, present
        // or future, shows the disconnected text.
        switch (this.getConnectionState()) {
            case CONNECTED:
                return R.string.host_strings_status_connected_txt;
            case INCOMPLETE_CONNECTION:
                return R.string.host_strings_status_incomplete_connected_txt;
            default:
                return R.string.host_strings_status_disconnected_txt;
        }
    }

    @Override
    protected String getBatteryLevelText(int batteryLevel) {
        return this.getSdicBatteryLevelText(batteryLevel);
    }

    @Override
    protected int getBatteryLevel() {
        // Only the master field of the controller's BatteryLevel is shown as the single battery
        // value.
        return this.mBatteryController.getBatteryLevel().master;
    }

    @Override
    protected int getBatteryLevelImageResId() {
        return R.drawable.battery_level;
    }

    @Override
    protected int getFloatingActionButtonIconResId() {
        return R.drawable.icn_history;
    }

    /**
     * Registered in onResume and removed in onPause, so battery refreshes happen only while the
     * page is in front.
     */
    private final BatteryLevelListener mBatteryLevelListener = new BatteryLevelListener() {
        @Override
        public void onChange(BatteryLevel batteryLevel) {
            Xea20FirstPageActivity.this.onBatteryStateChanged();
        }
    };

    /**
     * A connection change refreshes the status row and invalidates the options menu so
     * onPrepareOptionsMenu re-evaluates the reconnect item. It also recomputes the button
     * animation and the action button visibility, since both depend on whether the state is
     * DISCONNECTED.
     */
    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener
            = new ConnectionController.ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(
                ConnectionController.ConnectionState oldState,
                ConnectionController.ConnectionState newState) {
            Xea20FirstPageActivity.this.onConnectionStateChanged();
            Xea20FirstPageActivity.this.invalidateOptionsMenu();
            Xea20FirstPageActivity.this.updateFloatingActionButtonAnimation();
            Xea20FirstPageActivity.this.updateActionButtonVisibility();
        }
    };

    /**
     * Both wearing listeners ignore the passed flag, because the header is chosen from both sides
     * together and onHeaderChanged reads them again from the controller.
     */
    private final UserActionController.WearingStateListener mRightWearingStateListener
            = new UserActionController.WearingStateListener() {
        @Override
        public void onWearingStateChanged(boolean isWearing) {
            Xea20FirstPageActivity.this.onHeaderChanged();
        }
    };

    private final UserActionController.WearingStateListener mLeftWearingStateListener
            = new UserActionController.WearingStateListener() {
        @Override
        public void onWearingStateChanged(boolean isWearing) {
            Xea20FirstPageActivity.this.onHeaderChanged();
        }
    };

    /**
     * The new place type is not used here; getHeaderImageResId reads it back from the
     * LocationController when the header is redrawn.
     */
    private final LocationController.PlaceChangeListener mPlaceChangeListener
            = new LocationController.PlaceChangeListener() {
        @Override
        public void onPlaceChanged(LocationController.PlaceType placeType) {
            Xea20FirstPageActivity.this.onHeaderChanged();
        }
    };

    /**
     * Tapping the header asks the last known accessory to connect. Nothing happens when Bluetooth
     * is off or when the last accessory is not an SdicAccessory.
     */
    private final View.OnClickListener mHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mBluetoothAdapter.isEnabled()) {
                return;
            }
            AccessoryController accessoryController = (AccessoryController) Feature.get("hdl_feature_accessory",
                    Xea20FirstPageActivity.this);
            Accessory accessory = accessoryController.getLastAccessory();
            if (accessory instanceof SdicAccessory) {
                accessory.connect();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataUpdateDialogCreator.clean();

        HostAppLog.d(LOG_TAG, "onCreate");

        Xea20AccessoryService.startAccessoryService(this, false);

        this.mDataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", this);

        this.mConnectionController = (ConnectionController) Feature.get("hostapp_feature_connection", this);
        this.mBatteryController = (BatteryController) Feature.get("hostapp_feature_battery", this);
        this.mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", this);
        this.mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", this);
        // Created here, so createAnytimeTalkInstance, which only fills in missing helpers, keeps
        // this instance.
        this.mAnytimeTalkSettings = new AnytimeTalkSettings(this);

        // With notifyForDescendants false, only changes to this exact preferences URI (or its
        // ancestors) reach the observer. The registration is undone in onDestroy.
        this.getContentResolver().registerContentObserver(
                SmartEarUris.PreferencesUriFactory.getPreferencesUri(this), false, this.mObserver);

        this.mLocationController = (LocationController) Feature.get("hostapp_feature_location", this);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(
                Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = bluetoothManager.getAdapter();

        // The system enable prompt is started with startActivity, so its result is not awaited and
        // the rest of onCreate goes on while Bluetooth may still be off.
        if (!this.mBluetoothAdapter.isEnabled()) {
            this.requestEnableBluetooth();
        }

        this.mBatteryIcon = (ImageView) this.findViewById(R.id.battery_battery_status_image);
        this.mBatteryText = (TextView) this.findViewById(R.id.battery_battery_status_text);
        this.mBluetoothIcon = (ImageView) this.findViewById(R.id.connected_image);
        this.mBluetoothText = (TextView) this.findViewById(R.id.connected_text);
        this.mToolbar = (Toolbar) this.findViewById(R.id.toolbar_actionbar);

        // The overflow icon is wrapped once so the DrawableCompat tint calls in the header
        // colouring methods act on it. It stays null when the toolbar has no overflow icon.
        if (this.mToolbar.getOverflowIcon() != null) {
            this.mOverflowIcon = DrawableCompat.wrap(this.mToolbar.getOverflowIcon());
        }

        // The header tap handler depends on mBluetoothAdapter, which is set just above.
        this.setOnHeadrClickListener(this.mHeaderClickListener);

        this.createAnytimeTalkInstance();
        this.checkRemoteConfig();
    }

    /**
     * Builds the card loaders in display order: FOTA, update history, the remote-talk card when it
     * belongs on top, how-to-use, voice assistant, two closable cards, the remote-talk card when
     * it belongs lower down, and settings. The handler on the main looper is handed to
     * FirstPageLoader together with the loader list.
     */
    @Override
    public Loader<List<FirstPageItem>> onCreateLoader(int i, Bundle bundle) {
        final Handler handler = new Handler(this.getMainLooper());

        final List<FirstPageItemLoader> loaderList = new ArrayList<>();

        loaderList.add(new FotaCardLoader(this));
        loaderList.add(new UpdateHistoryCardLoader(UPDATE_HISTORY_CARD_ITEM_VIEW_TYPE));
        // The remote-talk card goes near the top once its first-run card is no longer shown and
        // its setup is complete; the opposite check further down places it just before the
        // settings card instead.
        if (this.shouldDisplayAnytimeTalkCardOnUpperPlace()) {
            loaderList.add(new AnytimeTalkCardLoader(ANYTIME_TALK_CARD_ITEM_VIEW_TYPE));
        }
        loaderList.add(new HowToUseCardLoader(HOW_TO_USE_CARD_ITEM_VIEW_TYPE));
        loaderList.add(new VoiceAssistantCardLoader(VOICE_ASSISTANT_CARD_ITEM_VIEW_TYPE));
        loaderList.add(new MyDaizCardLoader(MY_DAIZ_CARD_ITEM_VIEW_TYPE));
        loaderList.add(new YandexCardLoader(YANDEX_CARD_ITEM_VIEW_TYPE));
        if (!this.shouldDisplayAnytimeTalkCardOnUpperPlace()) {
            loaderList.add(new AnytimeTalkCardLoader(ANYTIME_TALK_CARD_ITEM_VIEW_TYPE));
        }
        // The settings card opens Xea20SettingsListActivity and is labelled with the device
        // settings string.
        loaderList.add(new SettingsCardLoader(
                R.string.host_strings_device_settings_txt,
                new Intent(Xea20FirstPageActivity.this, Xea20SettingsListActivity.class),
                SETTINGS_CARD_ITEM_VIEW_TYPE));

        return new FirstPageLoader(this.getApplicationContext(), handler, loaderList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.overflow_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        HostAppLog.d(LOG_TAG, "onDestroy");
        // Undoes the registration made in onCreate so the resolver stops calling into a destroyed
        // activity.
        this.getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    /**
     * Redraws the header. If no character is installed, or its archive base name is null or empty,
     * the base header and default colours are used. Otherwise the header image and the icon and
     * text colours come from that character's archive. It is called from onResume, the wearing and
     * place listeners and the preferences observer.
     */
    @Override
    protected void onHeaderChanged() {
        String archivePath = null;
        SpotCharacterWrapper characterWrapper
                = CharacterSettingUtil.getInstalledSpotCharacterWrapper(this);
        if (characterWrapper != null) {
            archivePath = characterWrapper.getArchiveBaseName();
        }
        HostAppLog.d(LOG_TAG, "onHeaderChanged archiveName:" + archivePath);

        if (TextUtils.isEmpty(archivePath)) {
            super.onHeaderChanged();
            this.setDefaultColorIconAndTextOnBigHeader();
            return;
        }

        this.setPluginHeader(archivePath);
        this.tintIconAndTextOnBigHeader(archivePath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reconnect does not connect directly; it reports ACCESSORY_DISCONNECTED to the connection
        // controller, which handles the resolution.
        if (item.getItemId() == R.id.action_reconnect) {
            this.mConnectionController.notifyRequestResolve(
                    ConnectionController.ResolveType.ACCESSORY_DISCONNECTED);
            return true;
        }

        if (item.getItemId() == R.id.action_about) {
            this.startActivity(new Intent(Xea20FirstPageActivity.this, AboutActivity.class));
            return true;
        }

        // The user guide address is read from a string resource and opened with ACTION_VIEW in
        // whatever app handles that URI.
        if (item.getItemId() == R.id.action_guides) {
            this.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(this.getString(R.string.host_strings_option_user_guide_url_txt))));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Mirrors the registrations made in onResume so none of these listeners fire while the page is
     * paused. Clearing the foreground flag makes a server notice that arrives now get dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        HostAppLog.d(LOG_TAG, "onPause");

        this.mConnectionController.unregisterConnectionChangedListener(
                this.mConnectionStateChangeListener);

        this.mBatteryController.unregisterBatteryLevelListener(this.mBatteryLevelListener);
        this.mUserActionController.unregisterRightWearingStateListener(
                this.mRightWearingStateListener);
        this.mUserActionController.unregisterLeftWearingStateListener(
                this.mLeftWearingStateListener);
        this.mLocationController.unregisterPlaceChangeListener(this.mPlaceChangeListener);
        this.mIsActivityForeground = false;
    }

    /**
     * The reconnect item is shown only when DISCONNECTED and enabled only while the Bluetooth
     * adapter is on. invalidateOptionsMenu in the connection listener makes this run again after
     * each change.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_reconnect);
        ConnectionController.ConnectionState connectionState = getConnectionState();
        if (item != null) {
            item.setVisible(connectionState == ConnectionController.ConnectionState.DISCONNECTED);
            item.setEnabled(this.mBluetoothAdapter.isEnabled());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        HostAppLog.d(LOG_TAG, "onResume");

        // Companion device association is attempted only on API 29 (Q) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.associateWithDevice();
        }

        // The dialog is offered only when DataSetupUtil says the data should be updated, and
        // createDataUpdateDialog also skips if another data dialog is already current.
        if (DataSetupUtil.shouldUpdateData(this)) {
            this.createDataUpdateDialog();
        }

        mUiStatus.setEnabled(true);

        // Listeners are registered first, then the three refresh calls below pull the current
        // state once, so changes made while the page was paused are still shown.
        this.mConnectionController.registerConnectionChangedListener(
                this.mConnectionStateChangeListener);
        this.mBatteryController.registerBatteryLevelListener(this.mBatteryLevelListener);
        this.mUserActionController.registerRightWearingStateListener(
                this.mRightWearingStateListener);
        this.mUserActionController.registerLeftWearingStateListener(
                this.mLeftWearingStateListener);
        this.mLocationController.registerPlaceChangeListener(this.mPlaceChangeListener);

        this.onConnectionStateChanged();
        this.onBatteryStateChanged();
        this.onHeaderChanged();

        this.updateActionButtonVisibility();
        this.updateFloatingActionButtonAnimation();
        // Cleared so the floating action button works again after returning from the history
        // activity; handleFloatingActionButtonClicked sets it to block a second tap.
        this.mIsFloatingActionButtonClicked = false;

        // Checked on every resume, so the download screen is launched again each time until the
        // preference no longer reads 1.
        if (this.isMustDownloadLanguageData()) {
            this.startSAgentActivityForTtsDownload();
        }

        // Signs out when setup was never completed but an account is still stored and the voice
        // controller is ready, clearing a sign-in left over from an unfinished setup.
        if (!this.mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()
                && this.mAnytimeTalkSettings.getGoogleAccount() != null
                && this.mAnytimeTalkVoiceController.isInitialized()) {
            this.signOutAnytimeTalk();
        }

        // Records the first-launch time only while HostAppStateUtil still reports a first launch.
        if (HostAppStateUtil.isHostAppFirstLaunch(this)) {
            HostAppStateUtil.putHostAppFirstLaunchTime(this);
        }
        // Set last, so a server notice arriving during the calls above is not shown.
        this.mIsActivityForeground = true;
    }

    /**
     * Replaces the animation helper on each call. updateFloatingActionButtonAnimation returns
     * early while it is null, and the click handler uses it. The expand animation starts only when
     * the helper reports it enabled.
     */
    @Override
    protected void handleStartFloatingActionButtonAnimation(View floatingActionButton, View alphaView) {
        this.mFloatingActionButtonAnimation
                = new FloatingActionButtonAnimation(this, floatingActionButton, alphaView);

        if (this.mFloatingActionButtonAnimation.isFloatingActionButtonAnimationEnable()) {
            this.mFloatingActionButtonAnimation.startFloatingActionButtonExpandAnimation();
        }
    }

    /**
     * Shrinks a circular mask into the centre of targetView. The centre and radius use coordinates
     * relative to the parent, and the radius is the distance from the parent's top-left corner to
     * that centre. Example: left 100, right 300, top 400, bottom 600 gives a centre of (200, 500)
     * and a radius of sqrt(40000 + 250000), about 538. Before Lollipop there is no circular
     * reveal, so the mask is hidden at once.
     */
    @Override
    protected void handleStartFirstPageWithAnimation(final View targetView, final View maskView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int maskViewCenterX = (targetView.getLeft() + targetView.getRight()) / 2;
            int maskViewCenterY = (targetView.getTop() + targetView.getBottom()) / 2;

            int revealViewSize = (int) Math.sqrt(Math.pow(maskViewCenterX, 2)
                    + Math.pow(maskViewCenterY, 2));

            Animator animator = ViewAnimationUtils.createCircularReveal(maskView, maskViewCenterX, maskViewCenterY, revealViewSize, 0);
            animator.setDuration(DURATION_CIRCULAR_REVEAL_ANIMATION_MILLS);
            animator.setInterpolator(new DecelerateInterpolator(DECELERATE_INTERPOLATOR_FACTOR));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Xea20FirstPageActivity.this.hideMaskView();
                }
            });
            animator.start();
        } else {
            this.hideMaskView();
        }
    }

    /**
     * Opens the history activity. From Lollipop on, the mask grows from the button's centre out to
     * the same distance-based radius used on opening; it is shown when the animation starts, and
     * at the end the activity is launched and the mask is hidden 500 ms later. Either way, the
     * button's own animation is then disabled and stopped and the ripple button hidden.
     */
    @Override
    protected void handleFloatingActionButtonClicked(View targetView, final View maskView) {
        // Ignores further taps until onResume clears the flag, so one tap cannot start the history
        // activity twice.
        if (this.mIsFloatingActionButtonClicked) {
            return;
        }

        this.mIsFloatingActionButtonClicked = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = (targetView.getLeft() + targetView.getRight()) / 2;
            int cy = (targetView.getTop() + targetView.getBottom()) / 2;

            int radius = (int) Math.sqrt(Math.pow(cx, 2) + Math.pow(cy, 2));

            final Runnable animationEndRunnable = new Runnable() {
                @Override
                public void run() {
                    Xea20FirstPageActivity.this.startHistoryActivity();
                    // Zero transition animations leave the circular reveal as the only visible
                    // transition into the history activity.
                    Xea20FirstPageActivity.this.overridePendingTransition(0, 0);
                }
            };

            Animator animator = ViewAnimationUtils.createCircularReveal(maskView, cx, cy, 0, radius);
            animator.setDuration(DURATION_CIRCULAR_REVEAL_ANIMATION_MILLS);
            animator.setInterpolator(new DecelerateInterpolator(DECELERATE_INTERPOLATOR_FACTOR));
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Xea20FirstPageActivity.this.showMaskView();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    Xea20FirstPageActivity.this.runOnUiThread(animationEndRunnable);

                    // The mask is hidden only after a delay, once the history activity has been
                    // started.
                    maskView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Xea20FirstPageActivity.this.hideMaskView();
                        }
                    }, DURATION_HIDE_MASK_VIEW);
                }
            });
            animator.start();
        } else {
            this.startHistoryActivity();
        }

        this.mFloatingActionButtonAnimation.setFloatingActionButtonAnimationEnable(false);
        this.mFloatingActionButtonAnimation.stopFloatingActionButtonAnimation();
        this.setRippleButtonVisibility(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser's result is only logged; no other request code is handled.
        if (requestCode == SELECT_DEVICE_REQUEST_CODE) {
            HostAppLog.d(LOG_TAG, "onActivityResult " + resultCode);
        }
    }

    private void requestEnableBluetooth() {
        this.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /**
     * Loads the header image for the current wearing state from the plugin archive's
     * density-specific drawable folder. If the file is missing or cannot be decoded to a bitmap,
     * the base class header is used instead. The bitmap is set on the UI thread.
     */
    private void setPluginHeader(String archiveName) {
        String fileName = this.getHeaderFileName();

        String filePath = PluginUtil.getDownloadedFilePath(this,
                archiveName, PluginUtil.getDrawableDirByDensityDpi(this), fileName);

        final Bitmap bitmap = PluginUtil.loadBitmapFromStorage(filePath);
        if (bitmap == null) {
            super.onHeaderChanged();
            return;
        }

        final ImageView iv = (ImageView) this.findViewById(R.id.activity_header_bg_image);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Reads one row, keyed must_download_language_data, from the preferences content provider. The
     * result is true only when a row exists, its value column is present and that value is 1; a
     * null cursor, no row or no column all give false. The cursor is closed in finally even if
     * reading throws.
     */
    private boolean isMustDownloadLanguageData() {
        boolean isMustDownload = false;
        final String[] selectionValue = {"must_download_language_data"};
        Cursor cursor = this.getContentResolver().query(
                SmartEarUris.PreferencesUriFactory.getPreferencesUri(this),
                null, "key = ?", selectionValue, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("value");
                if (columnIndex != -1) {
                    isMustDownload = cursor.getInt(columnIndex) == 1;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isMustDownload;
    }

    /**
     * Both battery text helpers end in the same formatted string, with the level passed as the
     * format argument of the remaining-battery resource.
     */
    private String getSdicBatteryLevelText(int batteryLevel) {
        return this.getBasicBatteryLevelText(batteryLevel);
    }

    private String getBasicBatteryLevelText(int batteryLevel) {
        return this.getString(R.string.host_strings_battery_remaining_txt, batteryLevel);
    }

    /**
     * Restores the default look: clears the icon colour filters, sets the battery text, Bluetooth
     * text and toolbar title to the theme's textColorPrimaryInverse, and removes the overflow icon
     * tint by setting a null tint list. It runs on the UI thread.
     */
    private void setDefaultColorIconAndTextOnBigHeader() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Xea20FirstPageActivity.this.mBatteryIcon.clearColorFilter();
                Xea20FirstPageActivity.this.mBatteryText.setTextColor(PluginUtil.getDefaultThemeColor(
                        Xea20FirstPageActivity.this, android.R.attr.textColorPrimaryInverse));
                Xea20FirstPageActivity.this.mBluetoothIcon.clearColorFilter();
                Xea20FirstPageActivity.this.mBluetoothText.setTextColor(PluginUtil.getDefaultThemeColor(
                        Xea20FirstPageActivity.this, android.R.attr.textColorPrimaryInverse));
                int textColor
                        = PluginUtil.getDefaultThemeColor(Xea20FirstPageActivity.this, android.R.attr.textColorPrimaryInverse);
                Xea20FirstPageActivity.this.mToolbar.setTitleTextColor(textColor);
                DrawableCompat.setTintList(Xea20FirstPageActivity.this.mOverflowIcon, null);
            }
        });
    }

    /**
     * Colours the header from the character archive's colours file in its values folder. If the
     * file yields no settings, the default colours are applied instead. Text falls back to the
     * theme's inverse primary colour when its attribute is absent. The icons are tinted only when
     * containsColor confirms the icon attribute, and their tint is cleared otherwise.
     */
    private void tintIconAndTextOnBigHeader(String archiveName) {
        String colorsFilePath = PluginUtil.getDownloadedFilePath(this,
                archiveName, this.getString(R.string.values_directory_name),
                this.getString(R.string.colors_file_name));
        final PluginUtil.PluginSettings pluginSetting = PluginUtil.getSettings(colorsFilePath);
        if (pluginSetting == null) {
            this.setDefaultColorIconAndTextOnBigHeader();
            return;
        }

        final String colorIconOnBigHeaderAttrName
                = this.getString(R.string.color_icon_on_big_header_attribute_name);
        final String colorTextOnBigHeaderAttrName
                = this.getString(R.string.color_text_on_big_header_attribute_name);
        // The one-argument getColor has no fallback, which is why containsColor is checked again
        // on the UI thread before this value is used.
        final int iconColor = pluginSetting.getColor(colorIconOnBigHeaderAttrName);

        final int textColor = pluginSetting.getColor(colorTextOnBigHeaderAttrName,
                PluginUtil.getDefaultThemeColor(this, android.R.attr.textColorPrimaryInverse));
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Xea20FirstPageActivity.this.mBatteryText.setTextColor(textColor);
                Xea20FirstPageActivity.this.mBluetoothText.setTextColor(textColor);
                Xea20FirstPageActivity.this.mToolbar.setTitleTextColor(textColor);

                if (pluginSetting.containsColor(colorIconOnBigHeaderAttrName, iconColor)) {
                    Xea20FirstPageActivity.this.mBatteryIcon.setColorFilter(iconColor);
                    Xea20FirstPageActivity.this.mBluetoothIcon.setColorFilter(iconColor);
                    DrawableCompat.setTint(Xea20FirstPageActivity.this.mOverflowIcon, iconColor);
                } else {
                    Xea20FirstPageActivity.this.mBatteryIcon.clearColorFilter();
                    Xea20FirstPageActivity.this.mBluetoothIcon.clearColorFilter();
                    DrawableCompat.setTintList(Xea20FirstPageActivity.this.mOverflowIcon, null);
                }
            }
        });
    }

    private ConnectionController.ConnectionState getConnectionState() {
        return this.mConnectionController.getConnectionState();
    }

    /**
     * Uses the same wearing rule as getHeaderImageResId: both sides worn selects the full header
     * file, right only selects the right-wear file, and anything else selects the un-worn file.
     */
    private String getHeaderFileName() {
        boolean isRightMainWearing = this.mUserActionController.isRightWearing();
        boolean isLeftWearing = this.mUserActionController.isLeftWearing();

        int fileNameId;
        if (isRightMainWearing && isLeftWearing) {
            fileNameId = R.string.big_header_file_name;
        } else if (isRightMainWearing) {
            fileNameId = R.string.big_header_right_wear_file_name;
        } else {
            fileNameId = R.string.big_header_un_wear_file_name;
        }

        return this.getString(fileNameId);
    }

    /**
     * The action button shows only while not DISCONNECTED and after the voice assistant tutorial
     * step is complete.
     */
    private void updateActionButtonVisibility() {
        TutorialSettingsManager manager = new TutorialSettingsManager(this);
        boolean isEnable = (this.getConnectionState() != ConnectionController.ConnectionState.DISCONNECTED)
                && (manager.isVoiceAssistantSetupProgressCompleted());
        this.setActionButtonVisibility(isEnable);
    }

    /**
     * The connection state and tutorial manager are captured before posting to the UI thread. The
     * runnable stops the animation when disconnected or when the tutorial is incomplete. Otherwise
     * it restarts the expand animation only if it is still enabled, which a button tap turns off.
     */
    private void updateFloatingActionButtonAnimation() {
        final ConnectionController.ConnectionState connection = this.getConnectionState();
        final TutorialSettingsManager tutorialSettingsManager = new TutorialSettingsManager(
                Xea20FirstPageActivity.this);
        if (this.mFloatingActionButtonAnimation == null) {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((connection == ConnectionController.ConnectionState.DISCONNECTED)
                        || !tutorialSettingsManager.isVoiceAssistantSetupProgressCompleted()) {
                    Xea20FirstPageActivity.this.mFloatingActionButtonAnimation.stopFloatingActionButtonAnimation();
                    return;
                }

                if (mFloatingActionButtonAnimation.isFloatingActionButtonAnimationEnable()) {
                    Xea20FirstPageActivity.this.mFloatingActionButtonAnimation.startFloatingActionButtonExpandAnimation();
                }
            }
        });
    }

    private void startHistoryActivity() {
        this.startActivity(new Intent(Xea20FirstPageActivity.this, SAgentActivity.class));
    }

    /**
     * Fetches the server notice and quietly stops at each failed step: not fetched, no data,
     * expired, or no content chosen for a null argument. The dialog is posted to the UI thread and
     * shown only if the page is in front at that moment; otherwise the notice is dropped and not
     * retried.
     */
    private void checkRemoteConfig() {
        final Activity activity = this;
        RemoteConfigUtil.fetchServerNotice(activity,
                new RemoteConfigUtil.ServerNoticeCallback() {
                    @Override
                    public void onFetchComplete(boolean isFetched, RemoteConfigUtil.ServerNoticeData data) {
                        if (!isFetched) {
                            return;
                        }
                        if (data == null) {
                            return;
                        }
                        if (data.isExpired()) {
                            return;
                        }

                        final RemoteConfigUtil.ServerNoticeData.Content content = data.selectContent(null);
                        if (content == null) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsActivityForeground) {
                                    RemoteConfigUtil.showServerNoticeDialog(activity, content);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Fills in missing helpers first, so neither read below runs on a null field. The result is
     * true only when the first-run card is no longer shown and setup is complete.
     */
    private boolean shouldDisplayAnytimeTalkCardOnUpperPlace() {
        if (this.mAnytimeTalkFirstRunCardPreferenceManager == null
                || this.mAnytimeTalkSettings == null) {
            this.createAnytimeTalkInstance();
        }
        return !mAnytimeTalkFirstRunCardPreferenceManager.isDisplayFirstRunCard()
                && this.mAnytimeTalkSettings.isAnytimeTalkSetupCompleted();
    }

    /**
     * Signs out using the client id from resources. On SIGN_OUT_SUCCEEDED the cached group list,
     * the stored account and the sign-in state are cleared; other results are only logged. A false
     * return from signOut is only logged.
     */
    private void signOutAnytimeTalk() {
        final String clientId = getString(R.string.default_web_rtc_client_id);

        final SignOutCallback callback = new SignOutCallback() {
            @Override
            public void onResult(SignOutCallback.ResultType resultType) {
                HostAppLog.d(LOG_TAG, "signOut result = " + resultType);
                if (resultType == SignOutCallback.ResultType.SIGN_OUT_SUCCEEDED) {
                    AnytimeTalkGroupItem.clearList();
                    Xea20FirstPageActivity.this.mAnytimeTalkSettings.setGoogleAccount(null);
                    Xea20FirstPageActivity.this.mAnytimeTalkSettings.setAnytimeTalkGoogleSignInState(false);
                }
            }
        };

        if (!this.mAnytimeTalkVoiceController.signOut(clientId, callback)) {
            HostAppLog.d(LOG_TAG, "signOut failed");
        }
    }

    /**
     * Creates each helper only if it is still null, so repeated calls keep the existing instances.
     */
    private void createAnytimeTalkInstance() {
        if (mAnytimeTalkFirstRunCardPreferenceManager == null) {
            this.mAnytimeTalkFirstRunCardPreferenceManager = new FirstRunCardPreferenceManager(
                    this, FirstRunCardPreferenceManager.FirstRunCardType.ANYTIME_TALK);
        }
        if (this.mAnytimeTalkSettings == null) {
            this.mAnytimeTalkSettings = new AnytimeTalkSettings(this);
        }
    }

    /**
     * Skips when DataUpdateDialogCreator already reports a dialog type other than NONE. A
     * downloadable total of 0 bytes selects WAITING_CHECKED_DATA and any other size selects
     * CONFIRM_DATA_UPDATE; for example 0L gives the waiting dialog. Nothing is shown when create
     * returns null.
     */
    private void createDataUpdateDialog() {
        DataUpdateDialogCreator.DialogType currentDialogType
                = DataUpdateDialogCreator.getCurrentDialogType();
        HostAppLog.d(LOG_TAG, "createDataUpdateDialog currentDialogType: " + currentDialogType);
        if (currentDialogType != DataUpdateDialogCreator.DialogType.NONE) {
            return;
        }

        long archiveSize = this.mDataSetup.getDownloadableArchivesTotalSize();
        HostAppLog.d(LOG_TAG, "createDataUpdateDialog archiveSize=" + archiveSize);
        DataUpdateDialogCreator.DialogType nextDialogType = archiveSize == 0L
                ? DataUpdateDialogCreator.DialogType.WAITING_CHECKED_DATA
                : DataUpdateDialogCreator.DialogType.CONFIRM_DATA_UPDATE;
        Dialog dialog = DataUpdateDialogCreator.create(this, nextDialogType);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Makes sure the last accessory is associated through CompanionDeviceManager. Its address
     * string is compared with each stored association; if none matches, a single-device request
     * filtered on that address is sent. When a device is found the chooser is launched with
     * SELECT_DEVICE_REQUEST_CODE, and failures are only logged.
     */
    private void associateWithDevice() {
        final AccessoryController accessoryController = (AccessoryController) Feature.get("hdl_feature_accessory",
                Xea20FirstPageActivity.this);
        AccessoryAddress addr = accessoryController.getLastAccessory().getAddress();
        // With no address recorded for the last accessory there is nothing to associate, so the
        // method returns.
        if (addr == null) {
            HostAppLog.d(LOG_TAG, "associateWithDevice. No Last-Accessory registered. skip association.");
            return;
        }
        String addressStr = addr.toString();
        HostAppLog.d(LOG_TAG, "associateWithDevice. Last accessory:" + addressStr);

        CompanionDeviceManager deviceManager = getSystemService(CompanionDeviceManager.class);

        boolean associated = false;
        for (String device : deviceManager.getAssociations()) {
            HostAppLog.d(LOG_TAG, "associated device:" + device);
            if (addressStr.equals(device)) {
                HostAppLog.d(LOG_TAG, "Accessory is already associated. addr:" + addressStr);
                associated = true;
                break;
            }
        }

        if (!associated) {
            HostAppLog.d(LOG_TAG, "Request associate with accessory. addr:" + addressStr);
            BluetoothDeviceFilter deviceFilter = new BluetoothDeviceFilter.Builder().setAddress(addressStr).build();
            AssociationRequest pairingRequest = new AssociationRequest.Builder()
                    .addDeviceFilter(deviceFilter)
                    .setSingleDevice(true)
                    .build();
            // A null handler makes the callbacks run on the calling thread's looper, which is the
            // main thread here because this runs from onResume.
            deviceManager.associate(pairingRequest,
                    new CompanionDeviceManager.Callback() {
                        @Override
                        public void onDeviceFound(IntentSender chooserLauncher) {
                            HostAppLog.d(LOG_TAG, "associationRequest onDeviceFound " + chooserLauncher.toString());
                            try {
                                startIntentSenderForResult(chooserLauncher, SELECT_DEVICE_REQUEST_CODE,
                                        null, 0, 0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(CharSequence error) {
                            HostAppLog.d(LOG_TAG, "associationRequest onFailure " + error);
                        }
                    }, null);
        }
    }

    /**
     * Launches SAgentActivity in a new task with a start-up notification extra. onResume calls it
     * whenever isMustDownloadLanguageData returns true.
     */
    private void startSAgentActivityForTtsDownload() {
        Intent intent = new Intent(Xea20FirstPageActivity.this, SAgentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP", 258);
        startActivity(intent);
    }

    /**
     * Watches the preferences URI registered in onCreate. Any change redraws the whole header,
     * without checking which key changed.
     */
    private final class PreferencesContentObserver extends ContentObserver {

        PreferencesContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Xea20FirstPageActivity.this.onHeaderChanged();
        }
    }
}
