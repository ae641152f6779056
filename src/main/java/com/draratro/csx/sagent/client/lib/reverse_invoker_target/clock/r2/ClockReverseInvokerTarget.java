package com.draratro.csx.sagent.client.lib.reverse_invoker_target.clock.r2;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockCheckTimeHistoryItem;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerInput;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.Locale;

/**
 * 逆呼び出しターゲットに設定されたクラス。
 */
public class ClockReverseInvokerTarget extends ReverseInvokerTarget {

    /**
     * clock レシピの処理を行う
     */
    private ClockReverseInvokerOutput invokeClockRequest(final ClockReverseInvokerInput input) {
        switch (input.getCommandType()) {
            case GET_HISTORY_CLOCK_READ_TIME: {
                // 直前の ClockCheckTime を取得
                Long timeInMillis = 0L;
                for (final HistoryItem historyItem : loadHistoryOrderByDateDesc(null, 1).getHistoryItemList()) {
                    if (historyItem instanceof ClockCheckTimeHistoryItem) {
                        final ClockCheckTimeHistoryItem item = (ClockCheckTimeHistoryItem)historyItem;
                        timeInMillis = item.getTimeInMillis();
                    }
                }
                // 処理結果作成
                return new ClockReverseInvokerOutput(timeInMillis);
            }
            default:
                return null;
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget#invoke(android.content.Context, java.lang.Object, java.util.Locale)
     */
    @Override
    public Object invoke(final Context context, final Object input, final Locale locale) {
        if (input instanceof ClockReverseInvokerInput) {
            return invokeClockRequest((ClockReverseInvokerInput)input);
        }

        return null;
    }
}
