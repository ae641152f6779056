/*
 * Named category node holding, in an unordered set, the names it links to; a repeated link is
 * stored once.
 */
package com.velnenor.search.category;

import java.util.HashSet;
import java.util.Set;

public class Category {

    private final String mName;
    private final Set<String> links;

    public Category(String name) {
        mName = name;
        links = new HashSet<>();
    }

    /**
     * Returns the live set itself, not a copy.
     */
    public Set<String> getLinks() {
        return links;
    }

    public String getName() {
        return mName;
    }

    public void addLink(String childRef) {
        links.add(childRef);
    }
}
