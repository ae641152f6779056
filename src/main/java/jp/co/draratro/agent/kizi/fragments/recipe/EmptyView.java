/*
 * Provides a blank spacer widget for the timeline, inflated from its own layout. The constructors
 * chain. The height constructor converts a dp value to pixels with the display density and applies
 * it to the inner spacer view. The next constructor switches the separator line, and the last
 * records a compact flag that callers read through isCompact.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.ClientActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 空白用Widget
 */
public class EmptyView extends LinearLayout{

    private final Logger mLogger = LoggerFactory.getLogger(EmptyView.class);

    /**
     * Stays false unless the four-argument constructor sets it.
     */
    private boolean compact;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public EmptyView(Context context) {
        super(context);

        Preconditions.checkNotNull(context);

        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_empty, this);
    }

    /**
     * コンストラクタ
     *
     * @param context
     */
    public EmptyView(Context context,int height) {
        super(context);

        Preconditions.checkNotNull(context);

        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_empty, this);
        View emptyView = findViewById(R.id.empty_view);
        float density;
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be a ClientActivity; the density comes from its default display's
        // metrics.
        ClientActivity.class.cast(context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
        // dp times density is truncated to whole pixels. For example, 10 dp at density 2.625 gives
        // 26 px, not 26.25.
        layoutParams.height = (int) (height * density);
        emptyView.setLayoutParams(layoutParams);
    }

    /**
     * コンストラクタ
     *
     * @param context
     *
     * @param height dpで指定してください
     * @param invisible VISIBLEにするときはtrueで
     */
    public EmptyView(Context context,int height,boolean invisible) {
        this(context,height);

        // 区切り線の下線を表示,非表示切り替え
        findViewById(R.id.line).setVisibility(invisible? View.VISIBLE:View.INVISIBLE);
    }

    /**
     * コンストラクタ
     *
     * @param context
     *
     * @param height dpで指定してください
     * @param invisible VISIBLEにするときはtrueで
     */
    public EmptyView(Context context,int height,boolean invisible,boolean compact) {
        this(context,height,invisible);
        this.compact = compact;
    }

    public boolean isCompact() {
        return this.compact;
    }

    /********************************* Base Handle ***********************************/

    /**
     * Window attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mLogger.debug("onAttachedToWindow");
    }

    /**
     * Window detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        super.onDetachedFromWindow();
    }
}
