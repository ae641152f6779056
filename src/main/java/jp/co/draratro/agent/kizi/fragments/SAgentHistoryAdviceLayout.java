/*
 * Shows a rotating example phrase under a fixed title, fading each phrase out and the next one in
 * on a background timer. setup must run before doRotation, because it stores the fragment, looks
 * up both TextViews, loads the animations and loads the static phrase array. The phrase array and
 * its index are static, so all instances share them. doRotation raises rotationRunning and starts
 * a loop thread if needed. The thread posts its view work with postDelayed, and stopRotation,
 * which onDetachedFromWindow also calls, lowers the flag so the loop ends after its current sleep.
 */
package jp.co.draratro.agent.kizi.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentHistoryAdviceLayout extends LinearLayout {

    /**
     * Loaded once per process in setup and shared by every instance.
     */
    private static String[] sampleTexts;

    /**
     * Shared position in sampleTexts, advanced by the loop thread and wrapped to 0 at the end.
     */
    private static int sampleIndex = 0;

    private final Logger mLogger = LoggerFactory.getLogger(SAgentHistoryAdviceLayout.class);

    private SAgentHistoryFragment fragment;
    private TextView titleView;
    private TextView phraseView;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    private Thread rotationThread;
    private boolean rotationRunning;
    private boolean rotationDone;

    public SAgentHistoryAdviceLayout(Context context) {
        super(context);
    }

    public SAgentHistoryAdviceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SAgentHistoryAdviceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Thread createRotationThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Kept false while the loop runs, so doRotation can tell whether a thread is still
                // alive.
                rotationDone = false;
                while (rotationRunning) {
                    int fadeoutDelay;
                    int fadeinDelay;
                    mLogger.debug("sCounter:" + sampleIndex);
                    // 500 ms for the fade-out and 1000 ms for the fade-in, so the new text starts
                    // fading in 500 ms after the fade-out begins.
                    fadeoutDelay = (int) (1000 * 0.5f);
                    fadeinDelay = 1000;


                    try {
                        // An interrupt only cuts this wait short; the loop keeps running while
                        // rotationRunning is true.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mLogger.debug("fadeoutDelay:" + fadeoutDelay);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // フェードアウトアニメーション開始
                            if (rotationRunning) {
                                phraseView.startAnimation(fadeOutAnimation);
                            }
                        }
                    }, fadeoutDelay);


                    mLogger.debug("fadeinDelay:" + fadeinDelay);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // フェードインアニメーション開始
                            if (rotationRunning) {
                                // Reads sampleIndex when the runnable runs, 1000 ms after posting,
                                // after the loop below has already advanced it.
                                phraseView.setText(
                                        fragment.getLocalizedText(sampleTexts[sampleIndex], true));
                                phraseView.startAnimation(fadeInAnimation);
                            }
                        }
                    }, fadeinDelay);


                    // With three phrases, index 2 becomes 3 and wraps to 0.
                    sampleIndex++;
                    if (sampleIndex >= sampleTexts.length) {
                        sampleIndex = 0;
                    }


                    // 次のサンプル表示まで待機
                    try {
                        // Together with the first sleep, one phrase cycle takes about 5 seconds.
                        Thread.sleep(4500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                rotationDone = true;
            }
        });
    }

    public void setup(SAgentHistoryFragment fragment, View headingView) {
        this.fragment = fragment;
        // Loaded only on the first setup; later calls reuse the same array.
        if (sampleTexts == null) {
            sampleTexts = getResources().getStringArray(AppResource.ArrayRes.sagent_howtospeak_samples);
        }
        titleView = (TextView) headingView.findViewById(AppResource.Id.advice_phrase_title);
        phraseView = (TextView) headingView.findViewById(AppResource.Id.advice_phrase);
        titleView.setText(this.fragment.getLocalizedString(AppResource.StringRes.sagent_timeline_youcansay, false));
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), AppResource.AnimRes.sagent_history_advice_fadein_animation);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), AppResource.AnimRes.sagent_history_advice_fadeout_animation);
    }


    void doRotation() {
        mLogger.debug("doRotation() mRotationRunning:" + rotationRunning + "mRotationDone:" + rotationDone);
        // Repeated calls while running change nothing.
        if (!rotationRunning) {
            rotationRunning = true;
            // A new thread starts only when none exists or the previous one has left its loop. If
            // stopRotation was just called and the old thread is still sleeping, rotationDone is
            // still false, so that thread sees the flag raised again and carries on instead of a
            // second thread being started.
            if (null == rotationThread || rotationDone) {
                rotationThread = createRotationThread();
                rotationThread.start();
            }

            Animation phraseTextAnimationStart = AnimationUtils.loadAnimation(getContext().getApplicationContext(), AppResource.AnimRes.sagent_timeline_first_recognizing_start_animation);
            titleView.setAnimation(phraseTextAnimationStart);

            // Removes any fade still attached before the start animation is set on the phrase.
            phraseView.clearAnimation();
            phraseView.setAnimation(phraseTextAnimationStart);
        }
    }

    void stopRotation() {
        mLogger.debug("stopRotation()");
        rotationRunning = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow()");
        super.onDetachedFromWindow();

        // Ends the loop when the view leaves the window, so the thread stops posting to a detached
        // view.
        stopRotation();
    }
}
