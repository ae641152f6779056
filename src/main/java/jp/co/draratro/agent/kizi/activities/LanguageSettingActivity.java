/*
 * Shows the language settings screen after checking who launched it. getCallingActivity is
 * non-null only when the caller used startActivityForResult; then the caller's package must pass
 * TrustedAppChecker.isTrusted or isSignatureWhitelisted, or the activity finishes before building
 * any view. On first creation it adds a LanguageSettingFragment whose result listener is the
 * NotificationPresenter instance.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.kizi.fragments.setting.LanguageSettingFragment;
import jp.co.draratro.agent.kizi.misc.NotificationPresenter;
import jp.co.draratro.agent.service.security.TrustedAppChecker;

/**
 * The activity for language settings
 */

public class LanguageSettingActivity extends ClientActivity {
    private Toolbar mToolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.sagent_language_setting_activity);

        // Check trusted for calling Activity
        final ComponentName componentName = getCallingActivity();
        // A null component, as with a plain startActivity launch, skips the check entirely; the
        // screen closes only when the package fails both tests.
        if (componentName != null &&
                !TrustedAppChecker.isTrusted(this, componentName.getPackageName())) {
            if (!TrustedAppChecker.isSignatureWhitelisted(this, componentName.getPackageName())) {
                finish();
                // Returning right after finish keeps the toolbar and fragment from being set up
                // for a rejected caller.
                return;
            }
        }

        mToolbar = (Toolbar) findViewById(AppResource.Id.toolbar);

        final TextView tv = (TextView)mToolbar.findViewById(AppResource.Id.title);
        tv.setText(getResources().getString(AppResource.StringRes.sagent_setting_language_title));

        mToolbar.setNavigationIcon(AppResource.DrawableRes.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });


        if (savedInstanceState == null) {
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final LanguageSettingFragment fragment = new LanguageSettingFragment();
            // The listener is attached only to a newly created fragment; a fragment restored after
            // recreation does not get it from this code.
            fragment.setResultListener(NotificationPresenter.getInstance());
            ft.add(AppResource.Id.container, fragment);
            ft.commit();
        }
    }
}
