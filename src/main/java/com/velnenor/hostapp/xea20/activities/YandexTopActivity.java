/*
 * Top screen of the card setup, with a single setup button. The button either opens the market
 * page for the app named by R.string.yandex_package, or, when that app is installed, opens
 * KeyBehaviorActivity. The screen closes itself on resume whenever CardUtil says the card should
 * not be shown. It also closes on the toolbar Up button.
 */
package com.velnenor.hostapp.xea20.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.CardUtil;
import com.velnenor.hostapp.xea20.util.MarketUtil;

import java.util.List;

/**
 * The Activity class shows top screen of setting Yandex Card.
 */
public class YandexTopActivity extends AppCompatActivity {

    private boolean isInstalledYandexApp() {
        String yandexAppPackageName = getString(R.string.yandex_package);
        // Presence is tested by whether the package handles the VOICE_COMMAND action, not by
        // looking the package up directly.
        Intent intent = new Intent("android.intent.action.VOICE_COMMAND");

        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, MATCH_ALL also lists handlers that are not marked default.
            // Earlier versions only see default handlers.
            flags = PackageManager.MATCH_ALL;
        } else {
            flags = PackageManager.MATCH_DEFAULT_ONLY;
        }

        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, flags);
        for (ResolveInfo info : list) {
            // Returns on the first match. An empty result list gives false.
            if (info.activityInfo.packageName.equals(yandexAppPackageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yandex_top);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.yandex_setup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Installation is checked at each click, so installing the app from the market and
                // returning changes what the button does.
                if (!isInstalledYandexApp()) {
                    String packageName = getString(R.string.yandex_package);
                    MarketUtil.startMarketApp(YandexTopActivity.this, packageName);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(YandexTopActivity.this, KeyBehaviorActivity.class);
                    // The key type value is passed as is to KeyBehaviorActivity.
                    intent.putExtra("key_type", 13);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including when the screen first appears, so this screen never
        // stays visible when the card is hidden.
        if (!CardUtil.shouldShowYandexCard(this)) {
            finish();
        }
    }
}
