/*
 * Empty interface that extends BaseMarker and adds no members.
 */
package com.draratro.csx.sagent.recipe.core;

public interface HandlerMarker extends BaseMarker  {

}
