/*
 * Holds a deadline as an absolute wall-clock time in epoch milliseconds and checks it against
 * System.currentTimeMillis() on every isExpired call. Instances come only from the two factories:
 * one takes the absolute time as given, and the other adds a positive duration to the time of
 * creation.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

import com.google.common.base.Preconditions;

/**
 * Date版ExpireCondition。
 */
public final class DateExpireCondition implements ExpireCondition {

    private final long mExpiredTimeMillis;

    /**
     * コンストラクタ。
     * Date基準の絶対値(unix time)。変換はcreateWithDurationMillis()で実施。
     *
     * @param expiredTimeMillis Date基準の絶対値
     */
    private DateExpireCondition(final long expiredTimeMillis) {
        mExpiredTimeMillis = expiredTimeMillis;
    }

    /**
     * インスタンス化する（絶対値msec）。
     *
     * @param expiredTimeMillis Date基準の絶対値
     * @return インスタンス
     */
    public static DateExpireCondition createWithAbsMillis(final long expiredTimeMillis) {
        return new DateExpireCondition(expiredTimeMillis);
    }

    /**
     * インスタンス化する（現在時間からの相対値msec）。
     *
     * @param durationMillis 現在時間からの相対値
     * @return インスタンス
     */
    public static DateExpireCondition createWithDurationMillis(final long durationMillis) {
        Preconditions.checkArgument(durationMillis > 0);
        // For example, a duration of 5000 created at time 1000 gives a deadline of 6000, and
        // isExpired starts returning true once the clock reaches 6000.
        return new DateExpireCondition(System.currentTimeMillis() + durationMillis);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isExpired() {
        // The comparison uses <=, so the condition already counts as expired in the exact deadline
        // millisecond.
        return mExpiredTimeMillis <= System.currentTimeMillis();
    }
}
