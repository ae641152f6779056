/*
 * Hosts a collapsing app bar header, a floating action button with a ripple twin, a full-screen
 * mask and a list, and leaves every resource, text and animation choice to subclasses through
 * abstract hooks. onCreate wires the views and starts the loader; list items come back through
 * onLoadFinished and go to the adapter, and the loader is restarted on each onStart. The status
 * methods and visibility setters post to the UI thread, so subclasses may call them from any
 * thread once onCreate has run. mIsCollapsed is written by the app bar offset listener and read by
 * the scrolling list through isAppBarCollapsed.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.R;

import java.util.List;

public abstract class FirstPageActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<FirstPageItem>>,
        ScrollFeedbackRecyclerView.FeedbackCallback {

    /**
     * Boolean intent extra; when true on a fresh launch, the mask-view entry animation runs after
     * the first layout.
     */
    public static final String EXTRA_REQUEST_SHOWING_ANIMATION = "extraRequestShowingAnimation";

    /**
     * Loader id shared by initLoader in onCreate and restartLoader in onStart, so both address the
     * same loader.
     */
    protected static final int FIRST_PAGE_LOADER = 1;

    /**
     * Inclusive bounds for a battery level shown as a value; anything outside them is shown as the
     * unknown-status string.
     */
    private static final int MIN_BATTERY_REMAINING_LV = 0;

    private static final int MAX_BATTERY_REMAINING_LV = 100;

    private ImageView mHeaderImage;

    private ImageView mConnectionStateImage;

    private TextView mConnectionStateText;

    private ImageView mBatteryLevelImage;

    private TextView mBatteryLevelText;

    private FloatingActionButton mFloatingActionButton;

    private FloatingActionButton mFloatingActionButtonRipple;

    private View mMaskView;

    private AppBarLayout mAppBarLayout;

    /**
     * True once the app bar is scrolled fully off; it starts false, so the offset listener treats
     * the bar as expanded until it sees a full collapse.
     */
    private boolean mIsCollapsed;

    private Toolbar mToolbar;

    private RecyclerView mRecyclerView;

    private FirstPageAdapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Runs once, after the mask view's first layout, so the subclass animation sees measured
     * sizes; removing itself first keeps later layout passes from restarting the animation.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mMaskViewOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            mMaskView.getViewTreeObserver().removeOnGlobalLayoutListener(mMaskViewOnGlobalLayoutListener);

            handleStartFirstPageWithAnimation(mFloatingActionButton, mMaskView);
        }
    };

    /**
     * Same one-shot pattern for the list's first layout, which starts the button and ripple
     * animation; unlike the mask listener, it is registered on every onCreate.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mRecyclerViewOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(mRecyclerViewOnGlobalLayoutListener);

            handleStartFloatingActionButtonAnimation(mFloatingActionButton, mFloatingActionButtonRipple);
        }
    };

    /**
     * Posted to the UI thread so it can be called from any thread; INVISIBLE keeps the mask's
     * layout space.
     */
    protected void hideMaskView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean isAppBarCollapsed() {
        return mIsCollapsed;
    }

    /**
     * Rereads the level from the subclass on each call. Example: level 57 sets image level 57 and
     * shows getBatteryLevelText(57); level -1 or 101 shows the unknown-status string instead.
     */
    protected void onBatteryStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int level = getBatteryLevel();

                mBatteryLevelImage.setImageResource(getBatteryLevelImageResId());
                mBatteryLevelImage.setImageLevel(level);

                // Out-of-range values are treated as an unknown status; only the valid branch
                // makes the text visible.
                if (level < MIN_BATTERY_REMAINING_LV || level > MAX_BATTERY_REMAINING_LV) {
                    mBatteryLevelText.setText(R.string.host_strings_unknown_battery_status_txt);
                } else {
                    mBatteryLevelText.setVisibility(View.VISIBLE);
                    mBatteryLevelText.setText(getBatteryLevelText(level));
                }
            }
        });
    }

    /**
     * Both hooks are read when the posted runnable runs, so any state they depend on must already
     * be updated by then.
     */
    protected void onConnectionStateChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionStateImage.setImageResource(getConnectionStateImageResId());
                mConnectionStateText.setText(getConnectionStateTextResId());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views below are looked up in this layout, so it must be set before any findViewById
        // call.
        setContentView(R.layout.activity_first_page);

        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(getHeaderTitleResId());
        setSupportActionBar(mToolbar);

        mAppBarLayout = (AppBarLayout)findViewById(R.id.appbar_layout);
        // Sets the elevation only when the state changes: the mIsCollapsed checks return early
        // while the state holds, so repeated offset callbacks during a scroll do no work.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                float newTargetElevation;
                // Example: with a total scroll range of 300 px, an offset of -300 counts as
                // collapsed and raises the elevation to the toolbar dimension; any offset from
                // -299 to 0 counts as expanded and sets it to 0.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (mIsCollapsed) {
                        return;
                    }

                    mIsCollapsed = true;
                    newTargetElevation =
                            getResources().getDimensionPixelSize(R.dimen.toolbar_elevation);

                } else {
                    if (!mIsCollapsed) {
                        return;
                    }

                    mIsCollapsed = false;
                    newTargetElevation = 0;
                }

                appBarLayout.setTargetElevation(newTargetElevation);
            }
        });

        mMaskView = findViewById(R.id.mask_view);
        mFloatingActionButton = (FloatingActionButton)findViewById(R.id.floating_action_button);
        mFloatingActionButton.setImageResource(getFloatingActionButtonIconResId());
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass receives both the button and the mask so it can animate between
                // them.
                handleFloatingActionButtonClicked(mFloatingActionButton, mMaskView);
            }
        });

        mFloatingActionButtonRipple = (FloatingActionButton)findViewById(R.id.floating_action_button_ripple);

        final Intent intent = getIntent();

        // A missing intent and a missing extra both mean no animation.
        boolean requestAnimation = false;
        if (intent != null) {
            requestAnimation = intent.getBooleanExtra(EXTRA_REQUEST_SHOWING_ANIMATION, false);
        }

        // If the activity is being re-initialized after previously being shut down
        // then savedInstanceState is not null
        final boolean isRestoringInstance = (savedInstanceState != null);

        // The entry animation runs only on a fresh launch that asked for it; after a restore, or
        // without the extra, the mask is hidden at once.
        if (requestAnimation && !isRestoringInstance) {
            mMaskView.getViewTreeObserver().addOnGlobalLayoutListener(mMaskViewOnGlobalLayoutListener);

        } else {
            hideMaskView();
        }

        mRecyclerView = (RecyclerView)findViewById(R.id.activity_main_list);

        // For performance gain: changes in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // Registered on every creation, restores included, so the button animation runs whenever
        // the list is first laid out.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(mRecyclerViewOnGlobalLayoutListener);

        // The subclass's map from view type to factory decides which view holder each item's type
        // creates.
        mAdapter = new FirstPageAdapter(this, getViewHolderFactories());
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mHeaderImage = (ImageView)findViewById(R.id.activity_header_bg_image);
        mConnectionStateImage = (ImageView)findViewById(R.id.connected_image);
        mConnectionStateText = (TextView)findViewById(R.id.connected_text);
        mBatteryLevelImage = (ImageView)findViewById(R.id.battery_battery_status_image);
        mBatteryLevelText = (TextView)findViewById(R.id.battery_battery_status_text);

        // Connects this activity as the callbacks for the loader id; onCreateLoader itself must
        // come from the subclass.
        getLoaderManager().initLoader(FIRST_PAGE_LOADER, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    protected void onHeaderChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHeaderImage.setImageResource(getHeaderImageResId());
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<List<FirstPageItem>> loader, List<FirstPageItem> items) {
        // Hands the list to the adapter as is; the adapter keeps the reference and rebinds every
        // row.
        mAdapter.setItems(items);
    }

    @Override
    public void onLoaderReset(Loader<List<FirstPageItem>> loader) {
        // Called when the loader is reset, so the adapter drops its references to the old items.
        mAdapter.clearItems();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarting on every start creates a new loader through onCreateLoader, so items are
        // loaded fresh each time the activity becomes visible.
        getLoaderManager().restartLoader(FIRST_PAGE_LOADER, null, this);
    }

    /**
     * Hides with GONE, so the button also gives up its layout space, and applies the same
     * visibility to the ripple button.
     */
    protected void setActionButtonVisibility(final boolean newVisibilityFlag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFloatingActionButton.setVisibility((newVisibilityFlag) ? View.VISIBLE : View.GONE);
                // Already on the UI thread here, so the nested runOnUiThread applies the ripple
                // change immediately.
                setRippleButtonVisibility(newVisibilityFlag);
            }
        });
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Part of the feedback contract the scrolling list uses to re-expand the app bar.
        mAppBarLayout.setExpanded(expanded);
    }

    /**
     * Has no effect if called before onCreate has looked up the header image, because the field is
     * still null then.
     */
    protected void setOnHeadrClickListener(View.OnClickListener listener) {
        if (mHeaderImage != null) {
            mHeaderImage.setOnClickListener(listener);
        }
    }

    protected void setRippleButtonVisibility(final boolean newVisibilityFlag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFloatingActionButtonRipple.setVisibility(
                        newVisibilityFlag ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected void showMaskView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Resource ids and texts supplied by the subclass, all read when the matching view is set up
     * or refreshed.
     */
    protected abstract int getBatteryLevelImageResId();

    /**
     * Any value outside 0 to 100 is displayed as an unknown status.
     */
    protected abstract int getBatteryLevel();

    protected abstract String getBatteryLevelText(int level);

    protected abstract int getConnectionStateImageResId();

    protected abstract int getConnectionStateTextResId();

    protected abstract int getFloatingActionButtonIconResId();

    protected abstract int getHeaderImageResId();

    protected abstract int getHeaderTitleResId();

    /**
     * Called on every button click with the button and the mask view.
     */
    protected abstract void handleFloatingActionButtonClicked(View actionButton, View maskView);

    /**
     * Invoked by this class once after the mask's first layout, when the launch asked for the
     * animation and nothing is being restored.
     */
    protected abstract void handleStartFirstPageWithAnimation(View actionButton, View maskView);

    /**
     * Invoked by this class once per creation, after the list's first layout.
     */
    protected abstract void handleStartFloatingActionButtonAnimation(View actionButton, View rippleButton);

    /**
     * Read once in onCreate; each key must match the view type of the items being shown, or the
     * adapter throws when creating a holder.
     */
    protected abstract SparseArray<ViewHolderFactory> getViewHolderFactories();
}
