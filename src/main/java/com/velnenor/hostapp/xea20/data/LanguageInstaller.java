package com.velnenor.hostapp.xea20.data;

import android.content.Context;

/**
 * LanguageInstaller class.
 * This supports language setup.
 */
public class LanguageInstaller {
    /**
     * Download 100% progress.
     */
    public static final int DOWNLOAD_A_HUNDRED_PERCENT = 100;
    /**
     * Divisor for converting a ratio to percent, e.g. 0.37 times 100.0 gives 37.
     */
    public static final double DENOMINATOR_A_HUNDRED = 100.0D;

    private final LanguageSetup mLanguageSetup;

    public LanguageInstaller(final Context context) {
        mLanguageSetup = new LanguageSetup(context);
    }

    /**
     * Close setup function.
     */
    public void close() {
        // All three stages are closed whatever stage is running.
        mLanguageSetup.closeDataDownloader();
        mLanguageSetup.closeDataUpdater();
        mLanguageSetup.closeLanguageSelector();
    }

    /**
     * Get the percentage progress at language setup.
     *
     * @return percentage progress
     */
    public int getProgressLevel() {
        return mLanguageSetup.getProgressLevel();
    }

    /**
     * Whether language setup is completed.
     *
     * @return Whether language setup is completed
     */
    public boolean isCompleted() {
        return mLanguageSetup.isCompletedLanguageSetup();
    }

    /**
     * Set language setup completion flag.
     *
     * @param bool
     *            completion flag
     */
    public void setCompleted(final boolean bool) {
        mLanguageSetup.setCompletedLanguageSetup(bool);
    }

    /**
     * Start language setup.
     * Callback is called during the process and after the completion.
     *
     * @param listener
     *            listener for language setup
     */
    public void start(final LanguageSetupListener listener) {
        // The completion flag is cleared before starting, so a stale true from a previous run is
        // not reported.
        this.setCompleted(false);
        mLanguageSetup.setListener(listener);
        mLanguageSetup.startLanguageSetupProcess();
    }

    /**
     * Stop language setup.
     */
    public void stop() {
        mLanguageSetup.stopLanguageSetupProcess();
    }
}
