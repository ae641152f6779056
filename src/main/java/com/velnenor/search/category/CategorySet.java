/*
 * Stores category nodes by name and finds every category reachable from a starting one by
 * following links breadth first.
 */
package com.velnenor.search.category;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategorySet {

    private final Map<String, Category> nodes = new HashMap<>();

    public void addNode(Category node) {
        Preconditions.checkNotNull(node);
        // A node whose name is already present replaces the old one.
        nodes.put(node.getName(), node);
    }

    public void addAll(Collection<Category> nodes) {
        Preconditions.checkNotNull(nodes);
        for (Category n : nodes) {
            addNode(n);
        }
    }

    public boolean contains(String ref) {
        return nodes.containsKey(ref);
    }

    public Set<String> getReachable(String parent) {
        List<String> iterationQueue = new ArrayList<>();
        Set<String> reachable = new HashSet<>();

        iterationQueue.add(parent);
        while (!iterationQueue.isEmpty()) {
            String ref = iterationQueue.get(0);
            // Names without a node, including an unknown start, are dequeued but never added, so
            // the walk stops there; for example A links B, B links A and C, C unknown, gives {A,
            // B}.
            if (contains(ref)) {
                reachable.add(ref);
                for (String child : nodes.get(ref).getLinks()) {
                    // Skipping names already reached or still queued keeps cycles from looping
                    // forever.
                    if (reachable.contains(child) || iterationQueue.contains(child)) {
                        continue;
                    }
                    iterationQueue.add(child);
                }
            }
            iterationQueue.remove(0);
        }
        return reachable;
    }
}
