/*
 * Read-only contract for a map presentation: subclasses supply the display type, the place names,
 * the route type, a map application string and coordinates.
 */
package com.draratro.csx.sagent.recipe.map.presentation.p4;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Abstract class for Map Recipe Presentation
 */
public abstract class MapPresentation extends BasePresentation {
    public abstract MapDisplayType getDisplayType();

    public abstract String getLocation();

    public abstract String getStartLocation();

    public abstract String getGoalLocation();

    public abstract MapRouteType getRouteType();

    public abstract String getMapApp();

    public abstract double getLatitude();

    /**
     * Primitive double return values rule out null for either coordinate.
     */
    public abstract double getLongitude();

}
