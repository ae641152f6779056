package com.velnenor.core.rules.condition;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The condition items of a character, grouped by condition id; items sharing an id must all hold
 * for that condition to hold.
 */
public class ConditionList {
    private final Map<String, List<ConditionInfo>> mById = new HashMap<>();

    public void add(ConditionInfo info) {
        Preconditions.checkNotNull(info);
        List<ConditionInfo> infos = mById.get(info.getId());
        if (infos == null) {
            infos = new ArrayList<>();
            mById.put(info.getId(), infos);
        }
        infos.add(info);
    }

    public void addAll(Collection<ConditionInfo> infos) {
        Preconditions.checkNotNull(infos);
        for (ConditionInfo info : infos) {
            add(info);
        }
    }

    /**
     * Returns the items with the id in file order, or an empty list for an unknown id.
     */
    public List<ConditionInfo> get(String conditionId) {
        List<ConditionInfo> infos = mById.get(conditionId);
        return infos == null ? Collections.<ConditionInfo>emptyList() : infos;
    }
}
