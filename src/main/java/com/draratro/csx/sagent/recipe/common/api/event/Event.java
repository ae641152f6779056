/*
 * Wraps a string map that describes one event; the map must carry an EVENT_TYPE entry. Delay
 * handling reads the ADDITIONAL_RANDOM_DELAY_MILLIS_KEY entry. Recipe filter checks are passed to
 * RecipeFilters on the same map. Callers should check hasRandomShortDelay before
 * getRandomShortDelay or clearRandomShortDelay, which otherwise throw IllegalStateException.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Map;

/**
 * イベントを表すクラス.<br>
 * 各レシピのイベントは種別を表す EVENT_TYPE という名前のキーを持つ.<br>
 * すべてのイベントで共通に使用されるランダムディレイ値を持つことがある.<br>
 * 
 */

public class Event implements Transportable {

    private final Map<String, String> mEvents;

    /**
     * The map is stored as given, not copied, so later changes by whoever holds it, including
     * EventBuilder2, show up in this event. A null map, or one without EVENT_TYPE, is rejected.
     */
    public Event(final Map<String, String> events) {
        mEvents = checkNotNull(events);
        Preconditions.checkArgument(events.containsKey("EVENT_TYPE"));
    }

    public void clearRandomShortDelay() {
        Preconditions.checkState(hasRandomShortDelay());
        mEvents.remove(RandomDelayKeys.randomDelayKey);
    }

    public String getEventOption(final String key) {
        checkNotNull(key);
        return mEvents.get(key);
    }

    public String getEventType() {
        return mEvents.get("EVENT_TYPE");
    }

    public Map<String, String> getEvents() {
        return mEvents;
    }

    public int getRandomShortDelay() {
        Preconditions.checkState(hasRandomShortDelay());
        // The stored value must parse as an int, or parseInt throws NumberFormatException.
        return Integer.parseInt(mEvents.get(RandomDelayKeys.randomDelayKey));
    }

    public boolean hasRandomShortDelay() {
        return mEvents.containsKey(RandomDelayKeys.randomDelayKey);
    }

    public boolean hasRecipeFilter() {
        return RecipeFilters.containsRecipeFilter(mEvents);
    }

    public boolean hasRecipeVersionFilter() {
        return RecipeFilters.containsRecipeVersionFilter(mEvents);
    }

    public boolean isRcipeFilter(final ComponentConfigItemId recipeId) {
        return RecipeFilters.matchesRecipe(mEvents, recipeId);
    }

    public boolean isRcipeVersionFilter(final ComponentConfigItem item) {
        return RecipeFilters.matchesRecipeVersion(mEvents, item);
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(Event.class)
                .add("mEvents", mEvents)
                .toString();
    }
}
