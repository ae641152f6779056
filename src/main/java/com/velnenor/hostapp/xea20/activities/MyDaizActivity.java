/*
 * Shows a screen with two buttons. One opens the voice notification settings activity from the
 * agent client library. The other opens KeyBehaviorActivity on the right long tap settings. The
 * toolbar's up action finishes the screen, and create, resume and destroy are each logged.
 */
package com.velnenor.hostapp.xea20.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;

/**
 * Activity displaying DAIZ features.
 */
public class MyDaizActivity extends AppCompatActivity {

    /**
     * Tag passed to every HostAppLog call in this activity.
     */
    private static final Class<?> CLASS_TAG = MyDaizActivity.class;

    /**
     * Launches the long tap key settings.
     */
    private void gotoLongTapSettings() {
        Intent intent = new Intent();
        intent.setClass(this, KeyBehaviorActivity.class);
        // right long tap
        intent.putExtra(KeyBehaviorActivity.EXTRA_KEY_TYPE, 13);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HostAppLog.d(CLASS_TAG, "onCreate");

        setContentView(R.layout.activity_my_daiz);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Button notificationSettings =
                (Button) findViewById(R.id.notification_read_out_settings_button);
        notificationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit intent to the library's voice notification activity, with no extras.
                Intent intent = new Intent(MyDaizActivity.this,
                        SAgentVoiceNotificationActivity.class);
                startActivity(intent);
            }
        });

        Button touchPadSettings =
                (Button) findViewById(R.id.touch_pad_settings_button);
        touchPadSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the long tap behavior screen, without passing through
                // KeyAssignmentActivity.
                gotoLongTapSettings();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HostAppLog.d(CLASS_TAG, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // Up navigation just closes this screen.
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HostAppLog.d(CLASS_TAG, "onResume");
    }
}
