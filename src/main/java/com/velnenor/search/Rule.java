/*
 * Read-only view of a rule's five string attributes, used throughout search.
 */
package com.velnenor.search;

public interface Rule {
    String getSource();
    String getCategory();
    String getName();
    String getLabel();
    String getKey();
}
