/*
 * Immutable holder of a rule's five string attributes; construction fails with
 * NullPointerException if any of them is null, so every getter returns a non-null value.
 */
package com.velnenor.search;

import com.google.common.base.Preconditions;

public class RuleData implements Rule {

    private final String source;
    private final String mCategory;
    private final String name;
    private final String label;
    private final String key;

    /**
     * EvaluatedRule passes another Rule's getter values here, so the same null checks also apply
     * to rules being ranked.
     */
    public RuleData(String source, String category, String name, String label, String key) {
        Preconditions.checkNotNull(source);
        Preconditions.checkNotNull(category);
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(label);
        Preconditions.checkNotNull(key);

        this.source = source;
        mCategory = category;
        this.name = name;
        this.label = label;
        this.key = key;

    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getCategory() {
        return mCategory;
    }
}
