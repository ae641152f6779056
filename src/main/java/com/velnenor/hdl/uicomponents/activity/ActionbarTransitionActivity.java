package com.velnenor.hdl.uicomponents.activity;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.View;
import android.view.Window;

import com.velnenor.hdl.uicomponents.R;

import java.util.List;

/**
 * Base class for implementing an activity with a custom animated transition between panels.
 *
 * <p>The activity has a toolbar as action bar and the provided abstract methods allow
 * for a simple implementation within the sub classes.
 */
public abstract class ActionbarTransitionActivity extends AppCompatActivity {

    /**
     * Alpha values for the slide-in: 0 is fully transparent and 1 fully opaque. The duration is in
     * milliseconds.
     */
    private static final int ALPHA_TRANSPARENT = 0;
    private static final int ALPHA_VISIBLE = 1;
    private static final int ANIMATION_DURATION = 500;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this block runs ahead of
        // super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Fade the content while keeping the system bars out of the transition.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Fade f = new Fade();
            f.excludeTarget(android.R.id.statusBarBackground, true);
            f.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(f);
            getWindow().setExitTransition(f);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Set up the action bar with a custom color and title and enables up navigation.
     *
     * @param isTransitionActivity true to show the action bar content directly.
     *                             false to show it after the enter transition animation.
     */
    protected void setUpActionBar(boolean isTransitionActivity) {
        // Call after the layout holding R.id.toolbar_actionbar is set; otherwise the toolbar
        // lookup returns null.
        addActionBar();

        if (isTransitionActivity) {
            addActionBarContent();
        } else {
            setUpAnimation();
        }
    }

    private void addActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, getActionBarColor())));
    }

    private void addActionBarContent() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getActionBarTitle());
    }

    private void clearActionBarContent() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(null);
    }

    protected abstract int getActionBarColor();

    protected abstract String getActionBarTitle();

    protected abstract int getTransitionStringResId();

    /**
     * Pops the fragment back stack if it has entries, otherwise finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    private void setUpAnimation() {
        // The title and up arrow stay hidden until the shared toolbar has finished moving, then
        // reappear with the content.
        clearActionBarContent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // This name must match the one the starting activity gave its shared toolbar, or no shared
        // element transition runs.
        ViewCompat.setTransitionName(toolbar, getString(getTransitionStringResId()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementEnd(List<String> sharedElementNames,
                                               List<View> sharedElements,
                                               List<View> sharedElementSnapshots) {
                    addActionBarContent();
                    slideInContent();
                }
            });
        } else {
            // Without shared element transitions the content is shown and slid in right away.
            addActionBarContent();
            slideInContent();
        }
    }

    private void slideInContent() {
        View content = findViewById(R.id.content);
        if (content != null) {
            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);
            // Starts one screen height below its place, e.g. 1920 px down on a 1920 px tall
            // display, then moves up to 0 over 500 ms while fading in. Missing content is skipped.
            content.setTranslationY(screenSize.y);
            content.setAlpha(ALPHA_TRANSPARENT);
            content.animate()
                    .translationY(0)
                    .alpha(ALPHA_VISIBLE)
                    .setDuration(ANIMATION_DURATION)
                    .start();
        }
    }
}
