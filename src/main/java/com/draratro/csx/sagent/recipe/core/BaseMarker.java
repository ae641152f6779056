/*
 * Empty interface with no members. HandlerMarker extends it.
 */
package com.draratro.csx.sagent.recipe.core;

public interface BaseMarker {
}
