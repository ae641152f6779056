/*
 * Accepts rules whose category is reachable from a given category, with the reachable set computed
 * once when the predicate is built.
 */
package com.velnenor.search.category;

import com.velnenor.search.ItemPredicate;
import com.velnenor.search.Rule;

import java.util.Set;

public class CategoryPredicate implements ItemPredicate<Rule> {

    private Set<String> allowed;

    public CategoryPredicate(CategorySet tree, String category) {
        allowed = tree.getReachable(category);
    }

    @Override
    public boolean matches(Rule rule) {
        return allowed.contains(rule.getCategory());
    }
}
