package com.draratro.csx.sagent.recipe.map.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Route kinds for this presentation; names must match exactly for getEnum to find them.
 */
public enum MapRouteType implements Transportable {
    

    CAR, TRAIN, WALK;
    
    /**
     * Identify the route type from its name
     * @param aType route type name
     * @return matching route type, CAR if none matches
     */
    public static MapRouteType getEnum(String aType)
    {
        // CAR is the fallback when the name is null, unknown or differs in case, e.g. "train"
        // gives CAR.
        MapRouteType ret = CAR;

        for (MapRouteType mapRouteType : values())
        {
            // The equals call is made on the constant name, so a null argument just fails to
            // match.
            if (mapRouteType.name().equals(aType))
            {
                ret = mapRouteType;
                break;
            }
        }

        return ret;
    }
}
