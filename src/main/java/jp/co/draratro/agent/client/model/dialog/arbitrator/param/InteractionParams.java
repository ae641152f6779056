/*
 * Immutable bundle of the settings for one interaction request: a type string, a starting
 * priority, a same-type priority and an expiry condition. The nested Builder starts every field at
 * a default and rejects null in each setter. build() then copies the values once into final
 * fields. Callers read the priorities and the expiry through getters. The type string itself is
 * never exposed; it is only checked through hasValidInteractionType and isSameInteractionType.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;

/**
 * 対話処理の情報を示す。
 */
public final class InteractionParams {

    /**
     * Sentinel meaning no type was set. It is the Builder default, so hasValidInteractionType
     * returns false unless appendInteractionType supplied different text; passing this same text
     * explicitly is treated the same as setting nothing.
     */
    private static final String INTERACTION_TYPE_NONE = "INTERACTION_TYPE_NONE";
    /** インテラクションタイプ（ユニーク文字列） */
    private final String mInteractionType;
    /** 開始優先度 */
    private final StartingPriority mStartingPriority;
    /** 同種優先度 */
    private final SameTypePriority mSameTypePriority;
    /** 有効期限 */
    private final ExpireCondition mExpireCondition;

    /**
     * コンストラクタ。Builderを経由しているので、要素はすでにチェック済みのはず。
     * @param builder Builderオブジェクト
     */
    private InteractionParams(final Builder builder) {
        Preconditions.checkNotNull(builder);
        // The values are copied, not linked to the builder, so later append calls on the same
        // Builder leave an already built instance unchanged.
        mInteractionType = builder.mInteractionType;
        mStartingPriority = builder.mStartingPriority;
        mSameTypePriority = builder.mSameTypePriority;
        mExpireCondition = builder.mExpireCondition;
    }

    /**
     * 有効期限を返す。
     *
     * @return 有効期限
     */
    public ExpireCondition getExpireCondition() {
        return mExpireCondition;
    }

    /**
     * 同種のインタラクションの優先度を返す。
     *
     * @return 同種のインタラクションの優先度
     */
    public SameTypePriority getSameTypePriority() {
        return mSameTypePriority;
    }

    /**
     * 開始時の優先度を返す。
     *
     * @return 開始時の優先度
     */
    public StartingPriority getStartingPriority() {
        return mStartingPriority;
    }

    /**
     * 有効なインタラクションかどうかを取得する。
     *
     * @return インタラクションが有効ならtrue, 無効ならfalse
     */
    public boolean hasValidInteractionType() {
        // The comparison uses equals, so any string with the sentinel's text counts as invalid,
        // not just the default instance.
        return !INTERACTION_TYPE_NONE.equals(mInteractionType);
    }

    /**
     * 同じインタラクションタイプを持つかどうかを取得する。
     *
     * @param params 比較対象 InteractionParams
     * @return インタラクションタイプが同じならtrue, 異なればfalse
     */
    public boolean isSameInteractionType(final InteractionParams params) {
        Preconditions.checkNotNull(params);
        // mInteractionType cannot be null, because the Builder default is non-null and
        // appendInteractionType rejects null, so equals cannot throw here. Two params both left at
        // the default compare as the same type.
        return mInteractionType.equals(params.mInteractionType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(InteractionParams.class)
                .add("mInteractionType", mInteractionType)
                .add("mStartingPriority", mStartingPriority)
                .add("mSameTypePriority", mSameTypePriority)
                .add("mExpireCondition", mExpireCondition).toString();
    }

    /**
     * InteractionParamsのBuilderクラス。
     */
    public static class Builder {

        /**
         * Because of these defaults, build() works with no setters called and gives a
         * never-expiring, NO_OPERATION, NORMAL, no-type result.
         */
        private ExpireCondition mExpireCondition = ExpireCondition.NOT_EXPIRED;
        private SameTypePriority mSameTypePriority = SameTypePriority.NO_OPERATION;
        private StartingPriority mStartingPriority = StartingPriority.NORMAL;
        private String mInteractionType = INTERACTION_TYPE_NONE;


        /**
         * ExpireCondition（有効期限）をセットする。デフォルトはNOT_EXPIRED。
         *
         * @param expireCondition ExpireCondition（有効期限）
         * @return インスタンス自身
         */
        public Builder appendExpireCondition(final ExpireCondition expireCondition) {
            // checkNotNull returns its argument, so a null throws NullPointerException before the
            // assignment and the previous value stays.
            mExpireCondition = Preconditions.checkNotNull(expireCondition);
            return this;
        }

        /**
         * InteractionType(対話タイプ)をセット。デフォルトはINTERACTION_TYPE_NONE。
         *
         * @param interactionType 対話タイプ文字列(一意となる文字列)
         * @return インスタンス自身
         */
        public Builder appendInteractionType(final String interactionType) {
            mInteractionType = Preconditions.checkNotNull(interactionType);
            return this;
        }

        /**
         * SameTypePriority(同種多重優先度)をセット。デフォルトはNO_OPERATION。
         *
         * @param sameTypePriority SameTypePriority(同種多重優先度)
         * @return インスタンス自身
         */
        public Builder appendSameTypePriority(final SameTypePriority sameTypePriority) {
            mSameTypePriority = Preconditions.checkNotNull(sameTypePriority);
            return this;
        }

        /**
         * StartingPriority(開始優先度)をセット。デフォルトはNORMAL。
         *
         * @param startingPriority StartingPriority(開始優先度)
         * @return インスタンス自身
         */
        public Builder appendStartingPriority(final StartingPriority startingPriority) {
            mStartingPriority = Preconditions.checkNotNull(startingPriority);
            return this;
        }

        /**
         * ビルドする。
         *
         * @return 内部データが格納されたInteractionParams
         */
        public InteractionParams build() {
            // A Builder can be reused; each build() takes a snapshot of its current values into a
            // new instance.
            return new InteractionParams(this);
        }
    }
}
