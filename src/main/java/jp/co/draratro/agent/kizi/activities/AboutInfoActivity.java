/*
 * Shows the about screen: it sets the layout, puts a localized title into the toolbar's title text
 * view, makes the toolbar's navigation button finish the activity, and on first creation places an
 * AboutInfoFragment in the container view.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.kizi.fragments.setting.AboutInfoFragment;

/**
 * The activity for the information of Kizi
 */


public class AboutInfoActivity extends ClientActivity {
    private Toolbar mToolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.Layout.sagent_about_info_activity);

        mToolbar = (Toolbar) findViewById(AppResource.Id.toolbar);
        final TextView tv = (TextView)mToolbar.findViewById(AppResource.Id.title);
        tv.setText(getResources().getString(AppResource.StringRes.sagent_about_title));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // A null bundle marks a first creation; after recreation the fragment manager restores the
        // existing fragment itself, so adding again here would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final AboutInfoFragment fragment = new AboutInfoFragment();
            ft.add(AppResource.Id.container, fragment);
            ft.commit();
        }

    }
}
