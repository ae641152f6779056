/*
 * Main mail filter screen, with a preference fragment in the function_switch area, an
 * EmailFilterFragment list in the container, a toolbar edit action and a floating action button.
 * Tapping the button while fewer than 100 filters exist reveals a chooser with sender and subject
 * rows plus an overlay view; each row opens EmailFilterAddActivity with that type under request
 * code 6601, and the edit action opens EmailFilterEditActivity under 6602. When either returns
 * RESULT_OK, onActivityResult asks the list fragment to refresh. filterManager is initialized and
 * loaded in onCreate before any handler can query it.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.kizi.fragments.setting.EmailFilterFragment;
import jp.co.draratro.agent.kizi.fragments.setting.EmailFilterPrefsFragment;
import jp.co.draratro.agent.kizi.misc.EmailFilterSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity to set of the mail filter
 */

public class EmailFilterSettingActivity extends ClientActivity {
    /**
     * Set only when the activity starts without saved state; refreshFunctionSwitch looks the
     * fragment up by id rather than reading this field.
     */
    private EmailFilterPrefsFragment functionSwitchFragment;
    private EmailFilterSettings filterManager;

    private View settingsRoot;
    private View settingsBox;
    private View senderRow;
    private View subjectRow;
    /**
     * Custom action view of the edit menu item; enableEditAction and disableEditAction toggle its
     * enabled flag and set its alpha to 1.0 or 0.258.
     */
    private View editActionView;
    private MenuItem editMenuItem;
    /**
     * Overlay shown together with the chooser; it is assigned at the end of onCreate and is
     * non-null by the time the click handlers and onPause use it, since they run after onCreate
     * returns.
     */
    private View disableView;
    private FloatingActionButton fab;
    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterSettingActivity.class);

    private void enableEditAction() {
        editActionView.setEnabled(true);
        editActionView.setAlpha(1.0F);
    }

    private void disableEditAction() {
        editActionView.setEnabled(false);
        editActionView.setAlpha(0.258F);
    }

    /**
     * Initialize views on this activity
     */
    public void initViews() {
        fab = (FloatingActionButton) findViewById(AppResource.Id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With 99 saved filters the chooser opens; at 100 or more the limit message is
                // shown instead.
                final int maxFilterCount = 100;

                if (filterManager.getFilterCount() >= maxFilterCount) {
                    final String dialogMessage =
                            getString(AppResource.StringRes.sagent_error_mailfilter_max100);
                    showMessageDialog(dialogMessage);
                } else {
                    // Makes the chooser visible, then hides the button and shows the overlay.
                    showSettingsRoot();
                    showFabHideRoot();
                }
            }
        });

        settingsRoot = findViewById(AppResource.Id.ss_root);
        // A tap on the chooser root first sets it INVISIBLE, then hideFabShowRoot sets it GONE,
        // hides the overlay and shows the button again.
        settingsRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideSettingsRoot();
                hideFabShowRoot();
            }
        });

        settingsBox = findViewById(AppResource.Id.ss_box);
        senderRow = findViewById(AppResource.Id.ss_row_sender);
        senderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(
                        EmailFilterSettingActivity.this.getApplicationContext(), EmailFilterAddActivity.class);
                intent.putExtra("jp.co.draratro.agent.kizi.activities.EXTRA_EMAILFILTER_TYPE", EmailFilterSettings.FilterType.SENDER.getCode());

                // Both rows share request code 6601; EmailFilterAddActivity sets RESULT_OK only
                // after saving a new word.
                startActivityForResult(intent, 6601);
            }
        });

        subjectRow = findViewById(AppResource.Id.ss_row_subject);
        subjectRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(
                        EmailFilterSettingActivity.this.getApplicationContext(), EmailFilterAddActivity.class);
                intent.putExtra("jp.co.draratro.agent.kizi.activities.EXTRA_EMAILFILTER_TYPE", EmailFilterSettings.FilterType.SUBJECT.getCode());

                startActivityForResult(intent, 6601);
            }
        });
    }

    /**
     * Refresh the state of function switch
     */
    public void refreshFunctionSwitch() {
        final FragmentManager fm = getFragmentManager();
        final EmailFilterPrefsFragment fragment = (EmailFilterPrefsFragment)
                fm.findFragmentById(AppResource.Id.function_switch);
        setEditEnabled(fragment.isChecked());
    }

    /**
     * Show the floating action button and hide the root of settings and the disable view
     */
    public void hideFabShowRoot() {
        fab.show();
        settingsRoot.setVisibility(View.GONE);
        disableView.setVisibility(View.GONE);
    }

    /**
     * Hide the floating action button and show the disable view
     */
    public void showFabHideRoot() {
        fab.hide();
        disableView.setVisibility(View.VISIBLE);
    }

    /**
     * Show the root of settings
     */
    public void showSettingsRoot() {
        settingsRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the root of settings
     */
    public void hideSettingsRoot() {
        // INVISIBLE keeps the chooser's layout space, unlike the GONE used by hideFabShowRoot.
        settingsRoot.setVisibility(View.INVISIBLE);
    }

    /**
     * Get the filter settings
     * @return filter manager
     */
    public EmailFilterSettings getFilterManager() {
        return filterManager;
    }

    /**
     * Reflect change state
     * @param isChecked true | false : Checked or Not
     */
    public void setEditEnabled(final boolean isChecked) {
        if (isChecked && filterManager.getFilterCount() > 0) {
            enableEditAction();
        } else {
            disableEditAction();
        }
    }

    /**
     * Cancelable alert whose OK button does nothing beyond dismissing it; here it carries the
     * 100-filter limit message.
     */
    public void showMessageDialog(final String body) {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(body);
        b.setPositiveButton(
                AppResource.StringRes.sagent_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
        b.setCancelable(true);
        final AlertDialog a = b.create();
        a.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both request codes refresh the list fragment on RESULT_OK; any other result, such as
        // RESULT_CANCELED after back or the close button, leaves the list as it is.
        switch (requestCode) {
            case 6601:
            case 6602:
                if (resultCode == RESULT_OK) {
                    final FragmentManager fm = getFragmentManager();
                    final EmailFilterFragment fragment = (EmailFilterFragment)
                            fm.findFragmentById(AppResource.Id.container);
                    fragment.refreshList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.sagent_emailfilter_activity_with_fab);

        // Initialized with the application context and the SETTING controller and loaded before
        // the toolbar and listeners below are set up.
        filterManager = EmailFilterSettings.getInstance();
        filterManager.init(getApplicationContext(), (SettingController)getController(ControllerRegistry.ControllerType.SETTING));
        filterManager.loadFilterList();

        final Toolbar toolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
        final TextView tv = (TextView)toolbar.findViewById(AppResource.Id.title);
        tv.setText(AppResource.StringRes.sagent_mailfilter_title);

        toolbar.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // Only on first creation; after recreation the framework restores the preference fragment
        // itself.
        if (savedInstanceState == null) {
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();

            functionSwitchFragment = new EmailFilterPrefsFragment();
            ft.add(AppResource.Id.function_switch, functionSwitchFragment);
            ft.commit();
        }

        toolbar.inflateMenu(AppResource.MenuRes.sagent_emailfilter_menu);
        editMenuItem = toolbar.getMenu().findItem(AppResource.Id.action_edit);
        editMenuItem.setActionView(AppResource.Layout.sagent_options_menu);
        editActionView = editMenuItem.getActionView();
        editActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int count = filterManager.getFilterCount();
                // With no filters the tap is only logged, so the edit screen, which requires a
                // non-empty list, is never opened with nothing to show.
                if (count == 0) {
                    mLogger.error("No item!");
                } else {
                    final Intent intent =
                            new Intent(EmailFilterSettingActivity.this.getApplicationContext(),
                                    EmailFilterEditActivity.class);
                    startActivityForResult(intent, 6602);
                }
            }
        });
        final TextView tmp = (TextView)editActionView.findViewById(AppResource.Id.option_menu_title);
        tmp.setText(editMenuItem.getTitle());

        // Runs after the edit action exists and before disableView is assigned.
        initViews();

        // The list fragment is likewise added only on first creation; onActivityResult later finds
        // it by the container id.
        if (savedInstanceState == null) {
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final EmailFilterFragment fragment = new EmailFilterFragment();
            ft.add(AppResource.Id.container, fragment);
            ft.commit();
        }

        disableView = findViewById(AppResource.Id.disable_view);
    }

    @Override
    protected void onPause() {
        mLogger.debug("onPause is called.");
        super.onPause();
        // On leaving the screen the button is hidden, the overlay shown and the chooser made
        // INVISIBLE, in that order.
        showFabHideRoot();
        hideSettingsRoot();
    }

    @Override
    protected void onResume() {
        mLogger.debug("onResume is called.");
        super.onResume();
    }
}
