/*
 * Decides whether to show a closable first-page card for the My Daiz app and supplies it to the
 * loader. onStartLoading runs a chain of checks and creates the item at most once;
 * loadInBackground then hands back that item, or null if the checks never passed. Closing the card
 * stores a flag in default shared preferences, and the next check reads that flag so the card
 * stays hidden afterwards.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.velnenor.eg.xea20.client.util.SpotUtil;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.MyDaizActivity;
import com.velnenor.hostapp.xea20.cards.FirstRunCardPreferenceManager.FirstRunCardType;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

public class MyDaizCardLoader extends BaseFirstRunCardLoader {

    private static final Class<MyDaizCardLoader> LOG_TAG = MyDaizCardLoader.class;

    /**
     * Tap handler: opens MyDaizActivity in a new task, since the loader's context need not be an
     * Activity.
     */
    private Runnable mFirstCardTapRunnable = new Runnable() {
        @Override
        public void run() {
            Intent myDaizIntent = new Intent(getContext(), MyDaizActivity.class);
            myDaizIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(myDaizIntent);
        }
    };

    /**
     * Null until createCardItem runs; nothing here clears it afterwards, so it lives as long as
     * the loader.
     */
    private ClosableCardItem mClosableCardItem;

    /**
     * Records the close so later calls to shouldShowMyDaizCard return false.
     */
    private final ClosableCardItem.CloseButtonClickListener mCloseButtonClickListener =
            new ClosableCardItem.CloseButtonClickListener() {
                @Override
                public void onCloseButtonClicked() {
                    //closed my daiz small card
                    putMyDaizSmallCardClosedState(getContext(), true);
                }
            };

    public MyDaizCardLoader(final int viewType) {
        super(viewType);
    }

    /**
     * Reads the closed flag under the key from the string resource; it defaults to false, so the
     * card counts as open until it has been closed once.
     */
    private boolean getMyDaizSmallCardClosedState(Context context) {
        boolean isMyDaizSmallCardClosed = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key =
                context.getString(R.string.my_daiz_small_card_closed_preference_key);
        isMyDaizSmallCardClosed = pref.getBoolean(key, isMyDaizSmallCardClosed);
        return isMyDaizSmallCardClosed;
    }

    /**
     * apply writes to disk asynchronously but updates the in-memory value at once, so a read right
     * after this sees the new value.
     */
    private void putMyDaizSmallCardClosedState(Context context, boolean isMyDaizSmallCardClosed) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key =
                context.getString(R.string.my_daiz_small_card_closed_preference_key);
        pref.edit().putBoolean(key, isMyDaizSmallCardClosed).apply();
    }

    /**
     * Each gate must pass in order: voice assistant setup completed, language Japanese, card not
     * closed, and the package installed at or above a minimum version code. Any failing gate
     * leaves the result false.
     */
    private boolean shouldShowMyDaizCard(Context context) {
        boolean shouldShowMyDaizCard = false;
        TutorialSettingsManager tutorialManager = new TutorialSettingsManager(context);
        boolean isTutorialProgressCompleted = tutorialManager.isVoiceAssistantSetupProgressCompleted();
        if (isTutorialProgressCompleted) {
            boolean isLanguageJapanese = SpotUtil.isLanguageJapanese(context);
            if (isLanguageJapanese) {
                boolean isClosed = getMyDaizSmallCardClosedState(context);
                if (!isClosed) {
                    PackageManager pm = context.getPackageManager();
                    String packageName = context.getString(R.string.my_daiz_package_name);
                    // The minimum is parsed from a string resource before the lookup; the catch
                    // below handles only NameNotFoundException.
                    int myDaizMinVersionCode =
                            Integer.parseInt(context.getString(R.string.my_daiz_min_version_code));

                    try {
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                        HostAppLog.d(LOG_TAG, "shouldShowMyDaizCard version code="
                                + packageInfo.versionCode);
                        // For example, with a minimum of 10, an installed version code of 9 gives
                        // false and 10 or 11 gives true.
                        if (packageInfo.versionCode >= myDaizMinVersionCode) {
                            shouldShowMyDaizCard = true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        //Not installed
                        shouldShowMyDaizCard = false;
                        HostAppLog.d(LOG_TAG,
                                "shouldShowMyDaizCard My Daiz is not installed");
                    }
                }
            }
        }
        return shouldShowMyDaizCard;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (shouldShowMyDaizCard(getContext())) {
            createCardItem();
        }
    }

    /**
     * The null guard means repeated onStartLoading calls keep a single item and its listener.
     */
    protected void createCardItem() {

        if (mClosableCardItem == null) {
            mClosableCardItem = new ClosableCardItem(mViewType,
                    true,
                    R.string.host_strings_my_daiz_title_txt,
                    R.string.host_strings_my_daiz_card_description_txt,
                    R.drawable.card_p_mydaiz,
                    R.drawable.card_s_mydaiz,
                    mFirstCardTapRunnable,
                    FirstRunCardType.MY_DAIZ,
                    mCloseButtonClickListener,
                    false);
        }
    }

    @Override
    protected FirstRunCardType getFirstRunCardType() {
        return FirstRunCardType.MY_DAIZ;
    }

    /**
     * Returns whatever onStartLoading prepared; null when shouldShowMyDaizCard was false on every
     * start.
     */
    @Override
    protected FirstPageItem loadInBackground() {
        return mClosableCardItem;
    }
}
