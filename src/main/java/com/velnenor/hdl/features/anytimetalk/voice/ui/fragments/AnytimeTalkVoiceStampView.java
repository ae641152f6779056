/*
 * Holds the title view, the two progress bars and the three buttons of one voice-stamp panel, so
 * they can be passed to AnytimeTalkVoiceStampUIBehavior as one argument. Each field is set once in
 * the constructor and only read through getters. A null title is allowed, and the behavior then
 * skips the subtitle.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AnytimeTalkVoiceStampView {

    private TextView mTitleView;
    private ProgressBar mRecordingProgressBar;
    private ProgressBar mPlayingProgressBar;
    private Button mPositiveBtn;
    private ImageView mRecordingBtn;
    private ImageView mPlayBtn;

    /**
     * None of the arguments is checked; the behavior uses every view except the title without a
     * null check.
     */
    public AnytimeTalkVoiceStampView(TextView titleView,
                                     ProgressBar recordingProgressBar,
                                     ProgressBar playingProgressBar,
                                     Button positiveBtn,
                                     ImageView recordingBtn,
                                     ImageView playBtn) {
        mTitleView = titleView;
        mRecordingProgressBar = recordingProgressBar;
        mPlayingProgressBar = playingProgressBar;
        mPositiveBtn = positiveBtn;
        mRecordingBtn = recordingBtn;
        mPlayBtn = playBtn;
    }

    public ImageView getPlayBtn() {
        return mPlayBtn;
    }

    public ProgressBar getPlayingProgressBar() {
        return mPlayingProgressBar;
    }

    public Button getPositiveBtn() {
        return mPositiveBtn;
    }

    public ImageView getRecordingBtn() {
        return mRecordingBtn;
    }

    public ProgressBar getRecordingProgressBar() {
        return mRecordingProgressBar;
    }

    public TextView getTitleView() {
        return mTitleView;
    }
}
