/*
 * Shows the LingXi introduction screen. Its setup button opens the address from the lingxi_url
 * string when no supported LingXi is installed, and otherwise starts KeyBehaviorActivity with
 * "key_type" set to 13. After either branch the screen finishes, so going back skips it.
 */
package com.velnenor.hostapp.xea20.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.d;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.readout.ReadoutUtil;

public class LingxiTopActivity extends d {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingxi_top);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        android.support.v7.app.a actionBar = getSupportActionBar();
        // getSupportActionBar may be null, so the up arrow is enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View setupButton = findViewById(R.id.lingxi_setup_button);
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ReadoutUtil.isSupportedLingXiInstalled(LingxiTopActivity.this)) {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(getString(R.string.lingxi_url)));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(LingxiTopActivity.this, KeyBehaviorActivity.class);
                    intent.putExtra("key_type", 13);
                    startActivity(intent);
                }

                // Runs after both branches, so the screen closes whether the store page or the key
                // setup was opened.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
