/*
 * Matches a "Place" condition whose single value names a Place constant against the place this
 * instance was built with. isSupported checks the type and the value count, so the precondition in
 * matches holds once it passes.
 */
package com.velnenor.core.rules.condition.types.place;

import com.google.common.base.Preconditions;
import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionInfo;

public class PlaceCondition extends Condition2 {
    public enum Place {
        Home, Workplace, Unknown
    }

    private final Place mPlace;

    public PlaceCondition(Place place) {
        mPlace = place;
    }

    public static PlaceCondition of(Place place) {
        return new PlaceCondition(place);
    }

    @Override
    public boolean matches(ConditionInfo info) {
        Preconditions.checkArgument(info.getValues().length == 1);
        // valueOf needs an exact constant name, or it throws IllegalArgumentException. Example:
        // built with Home, the value "Home" gives true and "Workplace" gives false.
        Place place = Place.valueOf(info.getValues()[0]);
        return mPlace.equals(place);
    }

    @Override
    public boolean isSupported(ConditionInfo info) {
        return "Place".equals(info.getType()) && info.getValues().length == 1;
    }
}
