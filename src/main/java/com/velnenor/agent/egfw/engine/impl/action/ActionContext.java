/*
 * Supplies what action placeholders need from outside the action: engine configuration, the
 * current time, and the time a named function was last achieved according to the scenario cache.
 * Both times come out as text in one fixed date pattern.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.cache.CacheEntry;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.impl.scenario.ScenarioCache;
import com.velnenor.agent.egfw.engine.impl.scenario.ScenarioStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ActionContext {

    private Engine mEngine;
    /**
     * Taken from the session once at construction, so every later lookup reads that same cache.
     */
    private ScenarioCache cacheStore;

    ActionContext(Engine engine, ScenarioStorage session) {
        mEngine = engine;
        cacheStore = session.getScenarioCache();
    }

    private String formatDate(Date date) {
        // A new formatter is built on each call, so no formatter state is shared between calls;
        // Locale.US keeps the digits and separators fixed.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(date);
    }

    /**
     * Returns an empty string, not null, when the function has no entry or only the EMPTY
     * sentinel; otherwise the entry's stored time is read as epoch milliseconds.
     */
    String getLastAchievedTime(String function) {
        String lastAchievedTime = "";
        CacheEntry entry = cacheStore.findCached(function);
        if (entry != null && entry != CacheEntry.EMPTY) {
            lastAchievedTime = formatDate(new Date(entry.getDateTime()));
        }

        return lastAchievedTime;
    }

    Object getConfiguration(String key) {
        Object configuration;

        if (key == null) {
            configuration = null;
        } else {
            configuration = mEngine.getConfiguration(key);
        }
        return configuration;
    }

    String getCurrentDate() {
        return formatDate(new Date());
    }

    Engine getEngine() {
        return mEngine;
    }

    String getLocale() {
        Object locale = getConfiguration("Locale/LocaleName");
        return locale == null ? "default" : locale.toString();
    }

}
