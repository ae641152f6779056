package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

/**
 * 同種優先度（同じ種類のInteractionが重複して要求された場合の挙動）を示すEnum。
 * （InteractionRequestを行うパラメータの一部）
 *
 */
public enum SameTypePriority {
    /** 何もしない（既存を提示し続ける）。 */
    NO_OPERATION,
    /** 最新のものを提示する。 */
    LATEST_ONE,
    /** 最初のものを提示し続ける（無視する）。 */
    FIRST_ONE,
}
