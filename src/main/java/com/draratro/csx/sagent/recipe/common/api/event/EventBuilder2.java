/*
 * Collects event entries in a map that starts with EVENT_TYPE and hands that map to a new Event on
 * build. withOption returns the builder so calls can be chained.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.HashMap;
import java.util.Map;

/** 
 * イベントビルダー.<br>
 */
public class EventBuilder2 {

    private Map<String, String> eventMap = new HashMap<String, String>();

    public EventBuilder2(final String eventType) {
        checkNotNull(eventType);
        eventMap.put("EVENT_TYPE", eventType);
    }

    /**
     * イベントの作成.<br>
     * @return event data
     */
    public Event build() {
        // Passes the builder's own map, so later withOption calls also change events already
        // built.
        return new Event(eventMap);
    }

    public EventBuilder2 withOption(final String key, final String value) {
        eventMap.put(key, value);
        return this;
    }
}
