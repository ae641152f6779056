/*
 * Lists the registered magic words and lets the user add new ones. onCreate sets up the shared
 * MagicwordSettings with the application context and the SETTING controller, builds the toolbar,
 * and adds a MagicwordSettingFragment on a fresh start. The add action opens MagicwordEditActivity
 * in new-item mode with request code 5555. When that screen returns, onActivityResult tells the
 * fragment to reload its list. Every resume starts a background thread that refreshes the
 * launchable packages held by the shared settings.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.kizi.fragments.setting.MagicwordSettingFragment;
import jp.co.draratro.agent.kizi.misc.MagicwordSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A screen for setting the magicword.
 */
public class MagicwordSettingActivity extends ClientActivity {
    private final Logger mLogger = LoggerFactory.getLogger(MagicwordSettingActivity.class);

    /**
     * This is set in onCreate from MagicwordSettings.getInstance and initialized there.
     * getMagicwordSettings exposes it to other code.
     */
    private MagicwordSettings controller;

    public MagicwordSettings getMagicwordSettings() {
        return controller;
    }

    public void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MagicwordSettingActivity.this);

        builder.setMessage(msg);

        builder.setPositiveButton(AppResource.StringRes.sagent_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * resultCode and data are ignored. The list reloads whenever the 5555 request comes back,
     * whether the edit screen saved, deleted or was left with back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case 5555:
                // getSettingFragment throws NullPointerException if the container holds no
                // fragment.
                getSettingFragment().refreshList();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.sagent_magicword_setting_activity);

        controller = MagicwordSettings.getInstance();
        // init gets the application context rather than this activity, plus the controller of type
        // SETTING, cast to SettingController. MagicwordEditActivity relies on this having run,
        // because it never calls init itself.
        controller.init(this.getApplicationContext(), (SettingController) getController(ControllerRegistry.ControllerType.SETTING));

        Toolbar toolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
        TextView title = (TextView) toolbar.findViewById(AppResource.Id.title);
        title.setText(this.getResources().getString(AppResource.StringRes.sagent_setting_magicword_title));

        toolbar.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(AppResource.MenuRes.sagent_magicword_menu);

        Menu menu = toolbar.getMenu();

        for (int i = 0; i < menu.size(); i++)
        {
            if (menu.getItem(i).getItemId() == AppResource.Id.action_add) {
                Drawable drawable = menu.getItem(i).getIcon();
                // SRC_IN with opaque white keeps the icon's shape, taken from its alpha, and fills
                // it with solid white.
                drawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
                break;
            }
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                if (id == AppResource.Id.action_add) {
                    // The count is checked before the editor opens. With 9 entries the editor
                    // opens; with 10 the max-10 error dialog appears instead.
                    int magicwordCount = controller.getMagicwordCount();

                    // at most 10 magicwords can be registered
                    if (magicwordCount < 10) {
                        Intent intent = new Intent(getApplicationContext(), MagicwordEditActivity.class);
                        // Passing -1 puts the edit screen into new-item mode. The key must match
                        // the one MagicwordEditActivity reads.
                        intent.putExtra("jp.co.draratro.agent.convoy.activities.EXTRA_MAGICWORD_SELECTED_POSITION", -1);
                        // The request code 5555 must match the case in onActivityResult, or the
                        // list will not reload after an edit.
                        startActivityForResult(intent, 5555);
                    } else {
                        showMessageDialog(getString(AppResource.StringRes.sagent_error_magicword_max10));
                    }
                }
                // This returns true for every item, so each click is treated as consumed, even for
                // ids it does not handle.
                return true;
            }
        });

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one.
        if (null == savedInstanceState) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            MagicwordSettingFragment mFragment = new MagicwordSettingFragment();
            transaction.add(AppResource.Id.container, mFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The refresh runs on a new thread so it stays off the UI thread. A new thread starts on
        // every resume, including each return from the edit screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                controller.refreshLaunchablePackages();
            }
        }
        ).start();
    }

    private MagicwordSettingFragment getSettingFragment() {
        MagicwordSettingFragment settingFragment = (MagicwordSettingFragment) getFragmentManager()
                .findFragmentById(AppResource.Id.container);
        // checkNotNull throws NullPointerException when the container has no fragment, for example
        // before the add transaction has run.
        Preconditions.checkNotNull(settingFragment);
        return settingFragment;
    }
}
