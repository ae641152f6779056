package com.velnenor.core.rules.condition;

/**
 * Interprets condition items of the types it supports against the current situation (place,
 * weather, time, data). Several conditions are combined with {@link #combine}.
 */
public abstract class Condition2 {

    /**
     * Returns whether the item holds now. Only called for items {@link #isSupported} accepts.
     */
    public abstract boolean matches(ConditionInfo info);

    /**
     * Returns whether this condition can interpret the item, by its type and number of values.
     */
    public abstract boolean isSupported(ConditionInfo info);

    /**
     * Returns one condition that hands each item to the first of the given conditions that
     * supports it; an item none of them supports is unsupported and does not match.
     */
    public static Condition2 combine(final Condition2... conditions) {
        return new Condition2() {
            @Override
            public boolean matches(ConditionInfo info) {
                for (Condition2 condition : conditions) {
                    if (condition.isSupported(info)) {
                        return condition.matches(info);
                    }
                }
                return false;
            }

            @Override
            public boolean isSupported(ConditionInfo info) {
                for (Condition2 condition : conditions) {
                    if (condition.isSupported(info)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
