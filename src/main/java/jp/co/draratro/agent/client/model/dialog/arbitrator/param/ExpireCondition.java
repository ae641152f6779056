/*
 * Defines the check for whether something has timed out. Each implementation answers at call time,
 * and NOT_EXPIRED is a shared instance that never expires.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

/**
 * 有効期限（タイムアウト）の条件を示すインターフェース。
 */
public interface ExpireCondition {

    /** タイムアウトが無効版のインスタンス */
    ExpireCondition NOT_EXPIRED = new ExpireCondition() {
        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public String toString() {
            return "NOT_EXPIRED";
        }
    };

    /**
     * 設定された内容に基づいて有効期限切れかどうかを判断する。
     *
     * @return 有効期限切れか
     */
    boolean isExpired();
}
