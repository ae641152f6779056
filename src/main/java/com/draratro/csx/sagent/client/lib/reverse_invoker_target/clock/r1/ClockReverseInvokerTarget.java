package com.draratro.csx.sagent.client.lib.reverse_invoker_target.clock.r1;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockReverseInvokerInput;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockSlotCheckResultStatus;
import com.draratro.csx.sagent.util.result.ResultCode;

import java.util.Locale;

/**
 * 逆呼び出しターゲットに設定されたクラス。
 */
public class ClockReverseInvokerTarget extends ReverseInvokerTarget {

    private ClockReverseInvokerOutput invokeClockRequest(final ClockReverseInvokerInput input, final Locale locale,
            final Context context) throws InterruptedException {
        switch (input.getCommandType()) {
            case ALARM_SET_CHECK: {
                final ResultCode result = getHelper().setSmartAlarm(input.getAlarmTimeInMillis());
                if (result == null) {
                    return new ClockReverseInvokerOutput(ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_SET_ALARM);
                }
                final ClockReverseInvokerOutput output;
                switch (result) {
                    case SUCCESS:
                        output = new ClockReverseInvokerOutput(ClockSlotCheckResultStatus.CHECK_RESULT_SUCCESS);
                    break;
                    case FAILED_CONFLICT:
                        output = new ClockReverseInvokerOutput(
                                ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_CONFLICT_SET_ALARM);
                        break;
                    case FAILED_FULL:
                        output = new ClockReverseInvokerOutput(
                                ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_FULL_SET_ALARM);
                        break;
                    case FAILED_TOO_EARLY:
                    case FAILED_TOO_LATE:
                        output = new ClockReverseInvokerOutput(ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_SET_ALARM);
                        break;
                    default:
                        output = null;
                        break;
                }
                return output;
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
    public Object invoke(final Context context, final Object input, final Locale locale) throws InterruptedException {
        if (input instanceof ClockReverseInvokerInput) {
            return invokeClockRequest((ClockReverseInvokerInput)input, locale, context);
        }

        return null;
    }
}
