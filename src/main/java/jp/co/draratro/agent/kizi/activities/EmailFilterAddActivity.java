/*
 * Lets the user enter one filter word of a fixed type, sender or subject, chosen by an integer
 * extra in the launching intent. The word is read from the EmailFilterAddFragment in the
 * container, while the toolbar's add action does the work: it loads the saved filter list, rejects
 * a word already present with a dialog, and otherwise puts the new item first, saves the list,
 * sets RESULT_OK and finishes so the caller refreshes. enableAddButton and disableAddButton are
 * public for other code to toggle that action; both need onCreate to have inflated the menu first,
 * or they hit null fields.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.kizi.fragments.setting.EmailFilterAddFragment;
import jp.co.draratro.agent.kizi.misc.EmailFilterSettings;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity to add a filter setting for the sender or the subject
 */

public class EmailFilterAddActivity extends ClientActivity {
    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterAddActivity.class);

    /**
     * Set once in onCreate; checkNotNull there makes onCreate throw if fromCode returns null for
     * the code read, which is -1 when the extra is missing.
     */
    private EmailFilterSettings.FilterType filterType;
    private View addActionView;
    private MenuItem addMenuItem;

    /**
     * Looks up whatever fragment currently sits in the container; Guava's checkNotNull throws
     * NullPointerException if none is attached, for example before the first transaction has been
     * executed.
     */
    private EmailFilterAddFragment getFilterFragment() {
        final FragmentManager m = getFragmentManager();
        final EmailFilterAddFragment fragment = (EmailFilterAddFragment) m.findFragmentById(AppResource.Id.container);
        Preconditions.checkNotNull(fragment);
        return fragment;
    }

    /**
     * On API level 21 and above this returns at once; below it starts DummyActivity, which closes
     * itself after 1000 ms. Callers run it just before finish, so on older releases that
     * short-lived activity opens as this one closes.
     */
    private void showDummyActivity() {
        final int SDK_LOLLIPO = 21;

        if (Build.VERSION.SDK_INT >= SDK_LOLLIPO) {
            return;
        }

        final Intent intent = new Intent(EmailFilterAddActivity.this, DummyActivity.class);
        final int durationTime = 1000;
        intent.putExtra("jp.co.draratro.agent.kizi.activities.EXTRA_SAGENT_DURATION_TIME", durationTime);
        startActivity(intent);
    }

    /**
     * Get filter type (sender or subject)
     * @return type of filter (sender or subject)
     */
    public EmailFilterSettings.FilterType getFilterType() {
        return filterType;
    }

    /**
     * Enable + Button on ActionBar
     */
    public void enableAddButton() {
        addMenuItem.setEnabled(true);
        addActionView.setAlpha(1.0F);
    }

    /**
     * Disable + Button on ActionBar
     */
    public void disableAddButton() {
        addMenuItem.setEnabled(false);
        // 0.258 is about 66 out of 255, the same dimmed level EmailFilterSettingActivity gives its
        // edit action and close to the alpha 66 EmailFilterEditActivity uses for its delete icon.
        addActionView.setAlpha(0.258F);
    }

    /**
     * Shows a cancelable alert with the given text and one OK button whose listener is empty, so
     * OK or a tap outside just dismisses it; here it carries the duplicate-word message.
     */
    public void showMessageDialog(final String body) {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(body);
        b.setPositiveButton(AppResource.StringRes.sagent_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        b.setCancelable(true);
        final AlertDialog a = b.create();
        a.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showDummyActivity();
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.sagent_emailfilter_add_activity);

        final Intent intent = getIntent();
        // The extra holds FilterType.getCode() of SENDER or SUBJECT, as put by
        // EmailFilterSettingActivity; -1 is the fallback when it is missing.
        filterType = EmailFilterSettings.FilterType.fromCode(intent.getIntExtra("jp.co.draratro.agent.kizi.activities.EXTRA_EMAILFILTER_TYPE", -1));
        Preconditions.checkNotNull(filterType);

        final Toolbar toolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
        final Drawable icon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Multiply and add are both opaque white, so every color channel ends at 255 and the close
        // icon turns white while its alpha is left as drawn.
        icon.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF));
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // Added only on first creation; after recreation the restored fragment is the one
        // getFilterFragment finds.
        if (savedInstanceState == null) {
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final EmailFilterAddFragment fragment = new EmailFilterAddFragment();
            ft.add(AppResource.Id.container, fragment);
            ft.commit();
        }

        toolbar.inflateMenu(AppResource.MenuRes.sagent_emailfilter_add_menu);
        addMenuItem = toolbar.getMenu().findItem(AppResource.Id.action_add);
        // The item gets a custom action view, so taps are handled by the click listener on that
        // view, and its label is copied from the menu title further down.
        addMenuItem.setActionView(AppResource.Layout.sagent_options_menu);
        addActionView = addMenuItem.getActionView();
        addActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String word = getFilterFragment().getWord();
                // A null or empty word is only logged; nothing is saved and the activity stays
                // open.
                if (word != null && !word.equals("")) {
                    boolean overlap = false;
                    // init runs with the application context and the SETTING controller before
                    // loadFilterList, the same order EmailFilterSettingActivity and
                    // EmailFilterEditActivity use.
                    final EmailFilterSettings filterSettings = EmailFilterSettings.getInstance();
                    filterSettings.init(getApplicationContext(),
                            (SettingController)getController(ControllerRegistry.ControllerType.SETTING));
                    final List<EmailFilterItem> emailFilterItems = filterSettings.loadFilterList();
                    final EmailFilterItem item = new EmailFilterItem(filterType, word);
                    // The duplicate test uses EmailFilterItem.equals against a new item built from
                    // this type and word; the first match ends the scan.
                    for (EmailFilterItem i : emailFilterItems) {
                        if (i.equals(item)) {
                            overlap = true;
                            break;
                        }
                    }

                    if (overlap) {
                        final String dialogMessage =
                                getString(AppResource.StringRes.sagent_error_mailfilter_overlap);
                        showMessageDialog(dialogMessage);
                    } else {
                        // Index 0 puts the newest filter at the head of the saved list; the limit
                        // of 100 filters is checked by EmailFilterSettingActivity before it opens
                        // this screen, not here.
                        emailFilterItems.add(0, item);
                        filterSettings.saveFilterList(emailFilterItems);
                        showDummyActivity();
                        // RESULT_OK is what makes EmailFilterSettingActivity refresh its list for
                        // request code 6601.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    mLogger.error("No word!");
                }
            }
        });
        // The action view's text comes from the menu item's title defined in the menu resource.
        final TextView tv = (TextView)addActionView.findViewById(AppResource.Id.option_menu_title);
        tv.setText(addMenuItem.getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
