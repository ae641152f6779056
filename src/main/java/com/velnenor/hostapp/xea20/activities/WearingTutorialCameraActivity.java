/*
 * Shows a full-screen camera preview with a wearing-guide figure so the user can check how the
 * device sits. The step index comes from the launching intent and selects which figure appears.
 * Like the other setup screens, it brackets its visible time with SetupState startSetup and
 * finishSetup, and sets the continue flag when the user leaves by Back or Up.
 */
package com.velnenor.hostapp.xea20.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.ViewUtil;

/**
 * The WearingTutorialCameraActivity shows camera view for wearing Xea20.
 */
public class WearingTutorialCameraActivity extends AppCompatActivity {

    private static final Class<WearingTutorialCameraActivity> LOG_TAG
            = WearingTutorialCameraActivity.class;
    /**
     * Used when the intent carries no "key_type_index". It makes the right-wear figure appear.
     */
    private static final int ILLEGAL_INDEX = -1;
    private int mTypeIndex;

    private void setWearingGuideImage() {
        ImageView imageView = (ImageView) findViewById(R.id.wearing_guide_image);
        // Index 0 selects the figure_guide_wear_left drawable. Any other value, including the -1
        // default, selects figure_guide_wear_right.
        if (mTypeIndex == 0) {
            imageView.setImageResource(R.drawable.figure_guide_wear_left);
        } else {
            imageView.setImageResource(R.drawable.figure_guide_wear_right);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SetupState.getInstance(this).setShouldContinueSetup(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wearing_tutorial_camera);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTypeIndex = getIntent().getIntExtra("key_type_index", ILLEGAL_INDEX);
        // The camera preview is set up once per creation, while the guide image and brightness are
        // reapplied on every resume.
        ViewUtil.setupCameraView(this, (SurfaceView) findViewById(R.id.camera_view), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up does the same as Back: it sets the continue flag and then closes this screen.
            SetupState.getInstance(this).setShouldContinueSetup(true);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SetupState.getInstance(this).finishSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetupState.getInstance(this).startSetup();
        setWearingGuideImage();
        // Screen brightness is raised to maximum on each resume.
        ViewUtil.maxScreenBrightness(this);
    }
}
