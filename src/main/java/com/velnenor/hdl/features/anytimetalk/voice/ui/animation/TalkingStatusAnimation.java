/*
 * Plays and stops a frame animation held as the drawable of an ImageView. setTalkingStatusView()
 * must be called before either start or stop. Both are posted to the view's message queue, so the
 * drawable is changed on the view's thread. Stopping also rewinds to the first frame.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.animation;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Representation of the Talking animation.
 *
 */
public class TalkingStatusAnimation {

    private static final Class<TalkingStatusAnimation> LOG_TAG = TalkingStatusAnimation.class;

    private ImageView mActiveTalkingStatusIcon;

    private AnimationDrawable anim;

    public TalkingStatusAnimation() {
        HostAppLog.d(LOG_TAG, "created TalkingStatusAnimation");
    }

    public void setTalkingStatusView(ImageView talkingIcon) {
        HostAppLog.d(LOG_TAG, "setTalkingStatusView()");
        //Return if the view hasnt changed
        if(anim != null && mActiveTalkingStatusIcon == talkingIcon) {
            return;
        }
        mActiveTalkingStatusIcon = talkingIcon;
        // The view's drawable must be an AnimationDrawable, or this cast throws.
        anim = (AnimationDrawable) mActiveTalkingStatusIcon.getDrawable();
    }

    public synchronized void startAnimation() {
        HostAppLog.d(LOG_TAG, "startAnimation()");
        mActiveTalkingStatusIcon.post(new Runnable() {

            public void run() {
                anim.start();
            }
        });
    }

    public synchronized void stopAnimation() {
        HostAppLog.d(LOG_TAG, "stopAnimation()");
        mActiveTalkingStatusIcon.post(new Runnable() {

            public void run() {
                anim.stop();
                // Rewinds to the first frame so the icon does not stay on whatever frame it
                // stopped at.
                anim.selectDrawable(0);
            }
        });
    }

}
