/*
 * Inflates a fixed divider layout into this LinearLayout when it is built, and logs attach and
 * detach events at debug level. The layout resource alone decides what is shown.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jp.co.draratro.agent.client.AppResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日付更新を知らせるTimeline。
 */
public class DividerTimestampView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(DividerTimestampView.class);

    /**
     * コンストラクタ。
     */
    public DividerTimestampView(Context context, long timeStamp) {
        super(context);
        com.google.common.base.Preconditions.checkNotNull(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With this view passed as root, the inflated layout becomes a child of this view, so no
        // separate addView call is needed.
        inflater.inflate(AppResource.Layout.sagent_divider_timestamp, this);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }
}
