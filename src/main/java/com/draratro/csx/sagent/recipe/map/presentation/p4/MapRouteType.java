package com.draratro.csx.sagent.recipe.map.presentation.p4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Route kinds; names must match exactly for lookup to succeed.
 */
public enum MapRouteType implements Transportable {

    CAR, TRAIN, WALK, BICYCLE;

    /**
     * True only for an exact, case-sensitive name match; null gives false. This tells a real CAR
     * apart from the getEnum fallback.
     */
    public static boolean containsType(String aType) {
        for (MapRouteType mapRouteType : MapRouteType.values()) {
            if (mapRouteType.name().equals(aType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Identify the route type from its name
     *
     * @param aType route type name
     * @return matching route type, CAR if none matches
     */
    public static MapRouteType getEnum(String aType) {
        // CAR is the fallback when the name is null or unknown, e.g. "walk" gives CAR.
        MapRouteType ret = CAR;

        for (MapRouteType mapRouteType : values()) {
            if (mapRouteType.name().equals(aType)) {
                ret = mapRouteType;
                break;
            }
        }

        return ret;
    }
}
