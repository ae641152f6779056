/*
 * Process-wide singleton that shows the running talk time in a TextView. A CountUpTimer ticks once
 * per second. Each tick formats the elapsed milliseconds into the view. From ten minutes on, it
 * marks the talk as auto-disconnected on the voice controller, changes the text color and notifies
 * the observer. All view work goes through runOnUiThread() to the main Looper, and ticks are
 * skipped while no view is set or the view has been collected. Set the view and observer before
 * start().
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.animation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Talking Timer Animation.
 */
public class TalkingTimerAnimation {

    private static final Class<TalkingTimerAnimation> LOG_TAG = TalkingTimerAnimation.class;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 10 * 60 * 1000 = 600000 ms, the ten-minute talk limit.
     */
    private static final long MAX_MY_TALK_TIME = 10 * 60 * 1000;

    private static final long PERIOD = 1000;

    /**
     * Created on the first getInstance() call and kept for the life of the process, together with
     * the context it was given.
     */
    private static TalkingTimerAnimation mTalkingTimerAnimation;

    public interface TalkingTimerObserver {

        void onTalkTimeLimit();
    }

    private TalkingTimerObserver mTalkingTimerObserver;

    /**
     * Held weakly so the instance does not keep a view alive.
     */
    private WeakReference<TextView> mTalkingTime = new WeakReference<TextView>(null);

    private SimpleDateFormat mDateFormat;

    /**
     * Makes start() do nothing while the timer is already running.
     */
    private boolean mIsPlaying = false;

    private final Context mContext;
    
    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    /**
     * the Talking Timer Animation.
     */
    private CountUpTimer mCountUpTimer = new CountUpTimer(PERIOD) {

        @Override
        public void onTick(final long millisUntilFinished) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TextView view = mTalkingTime.get();
                    if (view != null) {
                        view.setText(mDateFormat.format(millisUntilFinished));
                        // limited to 10 minutes
                        if (millisUntilFinished >= MAX_MY_TALK_TIME) {
                            mAnytimeTalkVoiceController.setLastTalkAutoDisconnected(true);
                            view.setTextColor(ContextCompat.getColor(mContext,
                                    R.color.anytime_talk_talk_time_limit_color));
                            // The observer must be set before the limit is reached, since it is
                            // called without a null check.
                            mTalkingTimerObserver.onTalkTimeLimit();
                        }
                    }
                }
            });
        }
    };
    
    private void runOnUiThread(Runnable runnable) {
        // Runs the task at once when already on the main Looper's thread, and posts it otherwise.
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * constructor.
     *
     * @param context
     *            the application context.
     */
    private TalkingTimerAnimation(Context context) {
        mContext = context;
        // The format pattern comes from a resource, and the English locale keeps the output from
        // varying with the device locale.
        mDateFormat = new SimpleDateFormat(mContext.getString(R.string.anytime_talk_talk_timer_format), Locale.ENGLISH);
        // UTC makes an elapsed-millisecond value format as a plain duration: 65000 shows as 1
        // minute 5 seconds, with no local offset added.
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice",
                mContext);
    }

    /**
     * Singleton.
     * 
     * @param context
     *            the application context.
     * @return  the instance of itself.
     */
    public synchronized static TalkingTimerAnimation getInstance(Context context) {
        // Later calls get the existing instance, and their context is ignored.
        if (mTalkingTimerAnimation == null) {
            mTalkingTimerAnimation = new TalkingTimerAnimation(context);
        }

        return mTalkingTimerAnimation;
    }

    /**
     * Return true if the animation is playing, false otherwise.
     * 
     * @return true if the animation is playing.
     */
    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setTalkingTimeObserver(TalkingTimerObserver observer) {
        mTalkingTimerObserver = observer;
    }

    public void setTalkingTimeView(TextView timeView) {
        mTalkingTime = new WeakReference<TextView>(timeView);
    }

    /**
     * Start the animation.
     */
    public void start() {
        HostAppLog.d(LOG_TAG, "start()");
        if (!mIsPlaying) {
            mIsPlaying = true;
            mCountUpTimer.start();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TextView view = mTalkingTime.get();
                    if (view != null) {
                        // Clears the auto-disconnect mark from any earlier talk and restores the
                        // normal color before the view is shown.
                        mAnytimeTalkVoiceController.setLastTalkAutoDisconnected(false);
                        view.setTextColor(ContextCompat.getColor(mContext, R.color.anytime_talk_hint_text_color));
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Stop the animation.
     */
    public void stop() {
        HostAppLog.d(LOG_TAG, "stop()");
        mIsPlaying = false;
        mCountUpTimer.stop();
        mCountUpTimer.reset();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HostAppLog.d(LOG_TAG, "reset time text");
                TextView view = mTalkingTime.get();
                // After an auto-disconnect, the view stays visible and keeps the final time in the
                // limit color. Otherwise it is hidden and reset to the zero time.
                if (view != null && !mAnytimeTalkVoiceController.isLastTalkAutoDisconnected()) {
                    view.setVisibility(View.INVISIBLE);
                    view.setText(mDateFormat.format(0));
                }
            }
        });
    }
}
