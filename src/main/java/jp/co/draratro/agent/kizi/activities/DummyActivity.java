/*
 * Opens with no layout and closes itself after a delay in milliseconds read from the launching
 * intent, falling back to 500 when the extra is absent; EmailFilterAddActivity launches it with
 * 1000.
 */
package jp.co.draratro.agent.kizi.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dummy activity that finishes itself after the given duration
 */
public class DummyActivity extends AppCompatActivity {
    private final Logger mLogger = LoggerFactory.getLogger(DummyActivity.class);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Determine duration by extra value
        final int durationTime = getIntent().getIntExtra("jp.co.draratro.agent.kizi.activities.EXTRA_SAGENT_DURATION_TIME", 500);
        mLogger.debug("durationTime:{}", durationTime);

        // Invoke handler
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DummyActivity.this.finish();
            }
        }, durationTime);
    }
}
