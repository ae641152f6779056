/*
 * Two privacy setting constants for the alarm event recipe, one allowing and one denying schedule,
 * each value identical to its constant's name.
 */
package com.draratro.csx.sagent.recipe.alarmevent.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public final class AlarmEventRecipeApiConstants implements Transportable {

    // プライバシー設定
    public static final String RECIPE_PRIVACY_ALLOW_SCHEDULE = "RECIPE_PRIVACY_ALLOW_SCHEDULE";
    public static final String RECIPE_PRIVACY_DENY_SCHEDULE = "RECIPE_PRIVACY_DENY_SCHEDULE";
}
