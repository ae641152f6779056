/*
 * Keeps a per-key history of locations whose weather was fetched, stored as a single
 * WeatherHistoryItem on a ReverseInvokerTarget. The newest stored item is loaded once and cached;
 * each recorded report updates a sorted copy of its entries and saves the result back as a new
 * item. Each entry keeps a last-used date, stamped with the date given at construction, and a use
 * count capped at 10; the list holds at most 10 entries. Two read views come from the same
 * newest-first ordering: entries used at least three times, and a short list for cache
 * prefetching.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeatherHistoryManager {

    /**
     * Orders entries newest first by swapping the arguments of the date comparison.
     */
    private static final Comparator<WeatherLocationHistoryItem> DATE_DESC_COMPARATOR = new Comparator<WeatherLocationHistoryItem>() {
        @Override
        public int compare(WeatherLocationHistoryItem lhs, WeatherLocationHistoryItem rhs) {
            return rhs.getDate().compareTo(lhs.getDate());
        }
    };
    /**
     * Orders by count descending and breaks ties with the newer date first: counts 7 and 7 with
     * dates 4 and 3 give the date-4 entry first, and count 7 comes before count 2.
     */
    private static final Comparator<WeatherLocationHistoryItem> COUNT_DATE_COMPARATOR = new Comparator<WeatherLocationHistoryItem>() {
        @Override
        public int compare(WeatherLocationHistoryItem lhs, WeatherLocationHistoryItem rhs) {
            int count = rhs.getCount() - lhs.getCount();
            if (count == 0) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
            return count;
        }
    };

    private ReverseInvokerTarget reverseInvokerTarget;
    /**
     * Null until the first read, then loaded once from the target and replaced on every save, so
     * later reads in the same manager do not query the target again.
     */
    private WeatherHistoryItem cachedHistoryItem;
    /**
     * Every entry added or updated by this manager gets this same date.
     */
    private Long date;
    private final Logger mLogger = LoggerFactory.getLogger(WeatherHistoryManager.class);

    public WeatherHistoryManager(ReverseInvokerTarget reverseInvokerTarget, Long date) {
        Preconditions.checkNotNull(reverseInvokerTarget);
        this.reverseInvokerTarget = reverseInvokerTarget;
        this.date = date;
    }

    private WeatherHistoryItem getHistoryItem() {
        if (cachedHistoryItem == null) {
            cachedHistoryItem = loadLatestHistoryItem();
        }
        return cachedHistoryItem;
    }

    /**
     * Asks the target for only its newest history item and uses it if it is a WeatherHistoryItem.
     * Otherwise an empty item is returned, so callers never receive null.
     */
    private WeatherHistoryItem loadLatestHistoryItem() {
        for (HistoryItem item : reverseInvokerTarget.loadHistoryOrderByDateDesc(null, 1).getHistoryItemList()) {
            if (item instanceof WeatherHistoryItem) {
                return (WeatherHistoryItem) item;
            }
        }
        return new WeatherHistoryItem(Collections.<WeatherLocationHistoryItem>emptyList());
    }

    private List<WeatherLocationHistoryItem> getSortedLocationHistory() {
        // Sorts a new list so the order of the list held by the history item is left as it is.
        List<WeatherLocationHistoryItem> sortedLocationHistory = new ArrayList<WeatherLocationHistoryItem>(getHistoryItem().getWeatherLocationHistoryItems());
        Collections.sort(sortedLocationHistory, DATE_DESC_COMPARATOR);
        return sortedLocationHistory;
    }

    /**
     * The cache is set before saving, so later reads see the new list without reloading.
     */
    private void saveHistory(List<WeatherLocationHistoryItem> locations) {
        cachedHistoryItem = new WeatherHistoryItem(locations);
        reverseInvokerTarget.addHistoryItem(cachedHistoryItem);
    }

    /**
     * Builds the list to save: an entry with a matching key is refreshed in place, and an unknown
     * key is added, evicting one entry when the list is full.
     */
    private List<WeatherLocationHistoryItem> updateLocationHistory(WeatherLocationItem locationItem) {
        List<WeatherLocationHistoryItem> locationHistory = new ArrayList<WeatherLocationHistoryItem>(getSortedLocationHistory());

        // A null location returns the sorted copy unchanged, and recordReport still saves it as a
        // new item.
        if (locationItem == null) {
            return locationHistory;
        }

        boolean found = false;
        for (WeatherLocationHistoryItem historyItem : locationHistory) {
            // Objects.equal is null-safe, so two null keys count as a match.
            if (Objects.equal(locationItem.getKey(), historyItem.getKey())) {
                historyItem.setDate(date);
                // The count stops at 10: 9 becomes 10, and 10 stays 10.
                if (historyItem.getCount() < 10) {
                    historyItem.setCount(historyItem.getCount() + 1);
                }
                historyItem.setLatitude(locationItem.getLatitude());
                historyItem.setLongitude(locationItem.getLongitude());
                found = true;
                mLogger.debug("Update location history. {}", locationItem.getKey());
                break;
            }
        }
        if (!found) {
            // The list is sorted newest first, so its last element is the least recently used
            // entry. Removing it before the add keeps the size at 10 or below.
            if (locationHistory.size() >= 10) {
                WeatherLocationHistoryItem removed = locationHistory.remove(locationHistory.size() - 1);
                mLogger.debug("Remove location history. {}", removed.getKey());
            }
            // The new entry is appended with count 1 after the older entries; the next read
            // re-sorts the list by date.
            locationHistory.add(new WeatherLocationHistoryItem(date, 1, locationItem.getKey(), locationItem.getLatitude(), locationItem.getLongitude()));
            mLogger.debug("Add location history. {}", locationItem.getKey());
        }

        return locationHistory;
    }

    /**
     * 天気取得回数が3回以上の位置情報を、取得日時の新しい順に取得する。
     *
     * @return 天気取得頻度の高い位置情報のリスト
     */
    public List<WeatherLocationHistoryItem> getFrequentLocations() {
        List<WeatherLocationHistoryItem> locations = getSortedLocationHistory();
        List<WeatherLocationHistoryItem> frequentLocations = new ArrayList<WeatherLocationHistoryItem>();
        for (WeatherLocationHistoryItem locationItem : locations) {
            if (locationItem.getCount() >= 3) {
                frequentLocations.add(locationItem);
            }
        }
        return frequentLocations;
    }

    /**
     * Returns up to three entries: the most recently used one, then the two highest-count entries
     * of the rest. For example, A(date 5, count 1), B(4, 7), C(3, 7), D(2, 2) gives A, B, C.
     */
    public List<WeatherLocationHistoryItem> getTopLocations() {
        List<WeatherLocationHistoryItem> locations = getSortedLocationHistory();
        List<WeatherLocationHistoryItem> topLocations = new ArrayList<WeatherLocationHistoryItem>();
        if (locations.size() > 0) {
            // 最後に使用された位置情報
            topLocations.add(locations.remove(0));
        }
        // With exactly one entry left, it is added without sorting.
        if (locations.size() == 1) {
            topLocations.add(locations.get(0));
        } else if (locations.size() >= 2) {
            Collections.sort(locations, COUNT_DATE_COMPARATOR);
            topLocations.add(locations.get(0));

            topLocations.add(locations.get(1));
        }
        return topLocations;
    }

    public void recordReport(WeatherReport report) {
        // Records the location from the report and saves the history whether or not the report had
        // a location.
        saveHistory(updateLocationHistory(report.getLocationItem()));
    }

}
