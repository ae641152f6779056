package com.velnenor.hdl.uicomponents.switchtoolbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.velnenor.hdl.core.analytics.AnalyticsController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.R;

/**
 * A simple base Activity to be extended by activities containing one boolean
 * preference that wants to use an on/off switch for setting it. Enabling
 * this preference will add an on/off switch in the Toolbar of the activity.
 * The on/off-switch will appear pre-selected based on the set
 * preference (if true = on, else = off)
 *
 * The activity layout should contain the some of the following elements
 * Toolbars with the ids {@code R.id.toolbar_actionbar} and
 * {@code R.id.toolbar_switch}. The actionbar-toolbar will be the main action
 * bar for the activity.
 *
 * @see #onSwitchChanged(boolean)
 *
 */
public abstract class BaseToolbarSwitchActivity extends AppCompatActivity {

    private Toolbar mSwitchToolbar;
    private SwitchCompat mOnSwitch;

    /**
     * Sets the main switch checked or unchecked.
     * @param isChecked whether the switch should be checked or not.
     */
    protected void checkMainSwitch(boolean isChecked) {
        // Requires onCreate to have run; before that the switch is null.
        mOnSwitch.setChecked(isChecked);
    }

    /**
     * Get the layout ID of the activity xml file
     * @return The layout resource ID
     */
    protected abstract int getLayoutId();

    /**
     * Get the preference key for the switch this ToolbarSwitchActivity
     * should use.
     *
     * @return The preference key for the switch that the activity uses
     */
    protected abstract String getSwitchPreferenceKey();

    /**
     * Get ID of the style for the Switch in the toolbar.
     *
     * @return ID of a style
     */
    protected abstract int getSwitchStyle();

    /**
     * Get ID of the preference for the Switch in the toolbar
     *
     * @return ID to the preference
     */
    protected abstract int getSwitchPreferenceId();

    /**
     * Get default value of main switch preference.
     *
     * Default value is false.
     *
     * @return default state of switch
     */
    protected boolean getDefaultSwitchState() {
        return false;
    }

    /**
     * Called when the switch in the toolbar is disabled/enabled
     * @param isOn Whether the switch is enabled or not.
     */
    protected abstract void onSwitchChanged(boolean isOn);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        mSwitchToolbar = (Toolbar) findViewById(R.id.toolbar_switch);

        Context context = this;
        int themedId = getSwitchStyle();

        // A style ID of 0 means no custom style, so the switch is built with the activity's own
        // theme.
        if (themedId != 0) {
            context = new ContextThemeWrapper(context, themedId);
        }

        mOnSwitch = new SwitchCompat(context);
        mOnSwitch.setId(getSwitchPreferenceId());
        boolean isEnabled = prefs.getBoolean(getSwitchPreferenceKey(),
                getDefaultSwitchState());
        mOnSwitch.setChecked(isEnabled);
        // Subclasses receive the stored state once at creation, before the listener is attached,
        // so this initial call never writes the preference back.
        onSwitchChanged(isEnabled);

        // Every user toggle is persisted first, then the toolbar title is updated, then the
        // subclass is notified, so onSwitchChanged can read the new stored value.
        mOnSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        prefs.edit().putBoolean(
                                getSwitchPreferenceKey(), isChecked).apply();

                        mSwitchToolbar
                                .setTitle(isChecked ? R.string.uc_toolbar_switch_on
                                        : R.string.uc_toolbar_switch_off);

                        onSwitchChanged(isChecked);
                    }
                });

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                Gravity.END | Gravity.CENTER_VERTICAL);
        mOnSwitch.setLayoutParams(params);
        mSwitchToolbar.addView(mOnSwitch);
        // The listener does not fire for the initial setChecked above, so the title must be set
        // here once to match the loaded state.
        mSwitchToolbar
                .setTitle(mOnSwitch.isChecked() ? R.string.uc_toolbar_switch_on
                        : R.string.uc_toolbar_switch_off);

        // Tapping anywhere on the switch toolbar flips the switch, which goes through the same
        // listener as a direct tap.
        mSwitchToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkMainSwitch triggers the change listener, so the preference, title and
                // subclass are all updated from this path too.
                checkMainSwitch(!mOnSwitch.isChecked());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads the preference on each start so a value changed elsewhere is shown; if it
        // differs, the change listener runs and calls onSwitchChanged.
        checkMainSwitch(PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getSwitchPreferenceKey(),
                        getDefaultSwitchState()));

        final AnalyticsController analyticsController = (AnalyticsController)
                Feature.get("hostapp_feature_analytics", getApplicationContext());

        // The analytics feature may be absent, in which case no view is reported.
        if (analyticsController != null) {
            analyticsController.pushAppView(this);
        }
    }
}
