/*
 * Keeps a weather cache of location entries and forecast entries, stored as one JSON line in the
 * file weather.cache inside the app's cache directory. The file is loaded on first use and then
 * held in memory. A lookup resolves a request to a location entry by trying its key, then GPS
 * proximity, then the stored name, then the city, place or POI name. It returns a combined cache
 * only if that entry is available for the given date and a non-empty forecast with the same key
 * and temperature unit exists. An update replaces or adds one location entry and one forecast
 * entry, rewrites the file and swaps the in-memory copy. A locale whose language differs from the
 * stored one empties the cache.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache;

import android.content.Context;

import com.google.common.base.Objects;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item.ForecastCache;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item.LocationCache;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReport2;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReportRequest;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeatherCacheStore implements WeatherCacheStoreApi {

    /**
     * Logs each match, removal and I/O failure; I/O errors are logged and never rethrown.
     */
    private final Logger mLogger = LoggerFactory.getLogger(WeatherCacheStore.class);

    /**
     * Absolute path of the app cache directory, fixed at construction; every load and save uses
     * the file weather.cache under it.
     */
    private final String cacheDir;

    /**
     * In-memory cache, null until getWeatherCache first loads it, and replaced by saveCache only
     * after a write has been issued without an IOException.
     */
    private WeatherCache cache;

    public WeatherCacheStore(Context context) {
        this.cacheDir = context.getCacheDir().getAbsolutePath();
    }

    /**
     * loadCacheFromFile never returns null, so after the first call this always returns a non-null
     * cache without reading the file again.
     */
    private synchronized WeatherCache getWeatherCache() {
        if (this.cache == null) {
            this.cache = this.loadCacheFromFile();
        }
        return this.cache;
    }

    /**
     * Returns null when no location entry matches, the matched entry is unavailable for the date,
     * or the forecast is missing, empty or uses another temperature unit.
     */
    private WeatherCache findCache(Long date, String locationKey, String locationGps, String locationName,
            WeatherTemperatureType temperatureType, List<WeatherLocationHistoryItem> locationHistories, Locale locale) {
        // Sorted copy, so each loop below sees entries in COMPARATOR_DATE_DESC order and the first
        // match wins among equals.
        List<LocationCache> locationCaches = getLocationCaches();

        // (1) Match by location key.
        LocationCache foundLocationCache = null;
        // A key match ends the search at once; the GPS and name steps below only run while nothing
        // has been found.
        if (StringUtils.isNotBlank(locationKey)) {
            for (LocationCache locationCache : locationCaches) {
                if (Objects.equal(locationKey, locationCache.getLocationItem().getKey())) {
                    foundLocationCache = locationCache;
                    mLogger.debug("Found location cache. (LocationKey) Key=[{}]", locationKey);
                    break;
                }
            }
        }

        // (2) Match by location gps.
        // The allowed difference is 0.01 degrees (approx. 1 km).
        // When we find two location caches which can match, use the nearest one.
        final double allowedDiff = 0.01;
        // Both starting values exceed allowedDiff, so the first candidate within tolerance always
        // beats them. After that, a later candidate must be strictly closer in both latitude and
        // longitude. For example, (0.003, 0.004) does not replace (0.005, 0.002), because its
        // longitude difference is larger.
        double bestLatitudeDiff = 1.0;
        double bestLongitudeDiff = 1.0;
        if (foundLocationCache == null && StringUtils.isNotBlank(locationGps)) {
            // The GPS string must have the form "latitude,longitude", with optional whitespace
            // around each number; both parts are parsed as doubles.
            String[] gps = locationGps.split(",");
            Double latitude = Double.valueOf(StringUtils.trimWhitespace(gps[0]));
            Double longitude = Double.valueOf(StringUtils.trimWhitespace(gps[1]));
            for (LocationCache locationCache : locationCaches) {
                // Entries without stored coordinates are skipped entirely, including the
                // comparison against their location item's coordinates below.
                if (locationCache.getLatitude() == null || locationCache.getLongitude() == null) {
                    continue;
                }

                // Compare with the coordinates stored in the location cache.
                double cacheDiffReq = Math.abs(latitude - locationCache.getLatitude());
                double cacheDiffReq2 = Math.abs(longitude - locationCache.getLongitude());
                if (cacheDiffReq <= allowedDiff && cacheDiffReq2 <= allowedDiff && cacheDiffReq < bestLatitudeDiff && cacheDiffReq2 < bestLongitudeDiff) {
                    foundLocationCache = locationCache;
                    bestLatitudeDiff = cacheDiffReq;
                    bestLongitudeDiff = cacheDiffReq2;
                }

                // Compare with the coordinates of the location item.
                double cacheDiffItem = Math.abs(latitude - locationCache.getLocationItem().getLatitude());
                double cacheDiffItem2 = Math.abs(longitude - locationCache.getLocationItem().getLongitude());
                if (cacheDiffItem <= allowedDiff && cacheDiffItem2 <= allowedDiff && cacheDiffItem < bestLatitudeDiff && cacheDiffItem2 < bestLongitudeDiff) {
                    foundLocationCache = locationCache;
                    bestLatitudeDiff = cacheDiffItem;
                    bestLongitudeDiff = cacheDiffItem2;
                }

            }
            if (foundLocationCache != null) {
                mLogger.debug("Found location cache. (LocationGps) Key=[{}]", foundLocationCache.getLocationItem().getKey());
            }

        }

        // (3) Match by location name.
        if (foundLocationCache == null && StringUtils.isNotBlank(locationName)) {
            List<LocationCache> foundLocationCaches = new ArrayList<>();
            for (LocationCache locationCache : locationCaches) {
                // Case-sensitive equality with the name the entry was cached under, which may be
                // the request's name rather than any name inside the location item.
                if (Objects.equal(locationName, locationCache.getName())) {
                    foundLocationCaches.add(locationCache);
                    mLogger.trace("Found location cache candidates. (LocationName) Key=[{}]", locationCache.getLocationItem().getKey());
                }
            }
            if (foundLocationCaches.size() != 0) {
                // Several entries can share a name, so the request's location history decides
                // between them.
                foundLocationCache = selectLocationCache(foundLocationCaches, locationHistories);
                mLogger.debug("Found location cache. (LocationName) Key=[{}]", foundLocationCache.getLocationItem().getKey());
            }
        }

        // (4) Match by other location name.
        if (foundLocationCache == null && StringUtils.isNotBlank(locationName)) {
            List<LocationCache> foundLocationCaches = new ArrayList<>();
            for (LocationCache locationCache : locationCaches) {
                WeatherLocationItem locationItem = locationCache.getLocationItem();
                if (Objects.equal(locationName, locationItem.getCityName())
                        || Objects.equal(locationName, locationItem.getPlaceName())
                        || Objects.equal(locationName, locationItem.getPoiName())) {
                    foundLocationCaches.add(locationCache);
                    mLogger.trace("Found location cache candidates. (OtherLocationName). Key=[{}]", locationCache.getLocationItem().getKey());
                }
            }
            if (foundLocationCaches.size() != 0) {
                foundLocationCache = selectLocationCache(foundLocationCaches, locationHistories);
                mLogger.debug("Found location cache. (OtherLocationName) Key=[{}]", foundLocationCache.getLocationItem().getKey());
            }
        }

        // (*) Is cache available?
        if (foundLocationCache != null && !foundLocationCache.isAvailable(date)) {
            mLogger.debug("Location cache is unavailable date. Key=[{}]", foundLocationCache.getLocationItem().getKey());
            foundLocationCache = null;
        }
        if (foundLocationCache == null) {
            mLogger.debug("Location cache is not found.");
            return null;
        }

        // Find forecast cache by location key.
        String key = foundLocationCache.getLocationItem().getKey();
        // Only forecasts available for the date are searched, so a stale forecast counts as
        // missing even when its location entry is still available.
        ForecastCache foundForecastCache = findForecastCacheByKey(key, getAvailableForecastCaches(date));
        // An empty forecast is treated as missing, which also keeps the get(0) below from failing.
        if (foundForecastCache != null && foundForecastCache.getForecastItems().isEmpty()) {
            mLogger.debug("Forecast cache has no items. Key=[{}]", key);
            foundForecastCache = null;
        }
        if (foundForecastCache != null) {
            mLogger.debug("Found forecast cache. (LocationKey) Key=[{}]", key);
            // We can use only forecast cache with the same temperature type.
            WeatherTemperatureType foundTemperatureType = foundForecastCache.getForecastItems().get(0).getTemperatureType();
            if (foundTemperatureType != temperatureType) {
                mLogger.debug("Unit of temperature is the mismatch. Key=[{}]", key);
                foundForecastCache = null;
            }
        }
        if (foundForecastCache == null) {
            mLogger.debug("Forecast cache is not found. Key=[{}]", key);
            return null;
        }

        // Now we can return the cache.
        return new WeatherCache(foundLocationCache, foundForecastCache, locale);
    }

    /**
     * Returns a new sorted list in which the entry with the location item's key is replaced by one
     * stamped with date. When the request leaves the name blank or a coordinate null, the value
     * comes from the old entry and then from the location item. For example, a null latitude with
     * a cached latitude of 35.0 keeps 35.0.
     */
    private List<LocationCache> updateLocationCaches(Long date, String locationName, Double latitude, Double longitude, WeatherLocationItem locationItem) {
        List<LocationCache> locationCaches = getLocationCaches();
        boolean isConsumed = false;

        // Update cache if it already exists.
        for (ListIterator<LocationCache> iterator = locationCaches.listIterator(); iterator.hasNext(); ) {
            LocationCache locationCache = iterator.next();
            if (Objects.equal(locationItem.getKey(), locationCache.getLocationItem().getKey())) {
                locationName = (StringUtils.isNotBlank(locationName)) ? locationName : locationCache.getName();
                latitude = (latitude != null) ? latitude : (locationCache.getLatitude() != null) ? locationCache.getLatitude() : locationItem.getLatitude();
                longitude = (longitude != null) ? longitude : (locationCache.getLongitude() != null) ? locationCache.getLongitude() : locationItem.getLongitude();
                LocationCache newLocationCache = new LocationCache(date, locationName, latitude, longitude, locationItem);
                iterator.set(newLocationCache);
                isConsumed = true;
                mLogger.debug("Update location cache. Key=[{}]", locationItem.getKey());
                break;
            }
        }

        // Add cache if it is not exists.
        if (!isConsumed) {
            // When ten or more entries exist, the last one in sorted order is dropped before the
            // new entry is appended. A list of ten therefore stays at ten.
            if (locationCaches.size() >= 10) {
                LocationCache removedLocationCache = locationCaches.remove(locationCaches.size() - 1);
                mLogger.debug("Remove location cache. Key=[{}]", removedLocationCache.getLocationItem().getKey());
            }
            // A new entry without a requested name is stored under the location item's place name,
            // which the name match in findCache then compares against.
            locationName = (StringUtils.isNotBlank(locationName)) ? locationName : locationItem.getPlaceName();
            latitude = (latitude != null) ? latitude : locationItem.getLatitude();
            longitude = (longitude != null) ? longitude : locationItem.getLongitude();
            LocationCache locationCache = new LocationCache(date, locationName, latitude, longitude, locationItem);
            locationCaches.add(locationCache);
            mLogger.debug("Add location cache. Key=[{}]", locationItem.getKey());
        }
        return locationCaches;
    }

    /**
     * Starts from the forecasts available for date only, so expired forecasts are dropped from the
     * file on the next save. A forecast with the same key is replaced; otherwise the new one is
     * added after the last entry is evicted once ten or more exist.
     */
    private List<ForecastCache> updateForecastCaches(Long date, String key, List<WeatherForecastItem> forecastItems) {
        List<ForecastCache> forecastCaches = new ArrayList<>(getAvailableForecastCaches(date));
        boolean isConsumed = false;

        // Update cache if it already exists.
        for (ListIterator<ForecastCache> iterator = forecastCaches.listIterator(); iterator.hasNext(); ) {
            ForecastCache forecastCache = iterator.next();
            if (Objects.equal(key, forecastCache.getKey())) {
                ForecastCache newForecastCache = new ForecastCache(date, key, forecastItems);
                iterator.set(newForecastCache);
                isConsumed = true;
                mLogger.debug("Update forecast cache. Key=[{}]", key);
                break;
            }
        }

        // Add cache if it is not exists.
        if (!isConsumed) {
            if (forecastCaches.size() >= 10) {
                ForecastCache removedForecastCache = forecastCaches.remove(forecastCaches.size() - 1);
                mLogger.debug("Remove forecast cache. Key=[{}]", removedForecastCache.getKey());
            }
            ForecastCache forecastCache = new ForecastCache(date, key, forecastItems);
            forecastCaches.add(forecastCache);
            mLogger.debug("Add forecast cache. Key=[{}]", key);
        }
        return forecastCaches;
    }

    /**
     * Keeps the COMPARATOR_DATE_DESC order of getLocationCaches and drops every entry whose
     * isAvailable(date) is false.
     */
    private List<LocationCache> getAvailableLocationCaches(Long date) {
        List<LocationCache> locationCaches = getLocationCaches();
        List<LocationCache> availableLocationCahes = new ArrayList<>();
        for (LocationCache locationCache : locationCaches) {
            if (locationCache.isAvailable(date)) {
                availableLocationCahes.add(locationCache);
            }
        }
        return availableLocationCahes;
    }

    /**
     * Same filter for forecasts; the result is a fresh list that callers may modify.
     */
    private List<ForecastCache> getAvailableForecastCaches(Long date) {
        List<ForecastCache> forecastCaches = getForecastCaches();
        List<ForecastCache> availableForecastCaches = new ArrayList<>();
        for (ForecastCache forecastCache : forecastCaches) {
            if (forecastCache.isAvailable(date)) {
                availableForecastCaches.add(forecastCache);
            }
        }
        return availableForecastCaches;
    }

    /**
     * Returns the first entry whose location item key equals key, or null; a null key matches only
     * an entry whose key is also null.
     */
    private LocationCache findLocationCacheByKey(String key, List<LocationCache> locationCaches) {
        for (LocationCache locationCache : locationCaches) {
            if (Objects.equal(key, locationCache.getLocationItem().getKey())) {
                return locationCache;
            }
        }
        return null;
    }

    /**
     * Compares only the language part, so en_US and en_GB count as the same. A null locale always
     * counts as different, which makes callers clear the cache or report it missing. This may
     * trigger the first load of the file.
     */
    private boolean isSameLanguage(Locale locale) {
        return locale != null && Objects.equal(this.getWeatherCache().getLocale().getLanguage(), locale.getLanguage());
    }

    private ForecastCache findForecastCacheByKey(String key, List<ForecastCache> forecastCaches) {
        for (ForecastCache forecastCache : forecastCaches) {
            if (Objects.equal(key, forecastCache.getKey())) {
                return forecastCache;
            }
        }
        return null;
    }

    /**
     * Guards the load so that a missing file, a directory or an unreadable file leads to an empty
     * cache instead of an exception.
     */
    private boolean isReadableFile(File file) {
        return file.exists() && file.isFile() && file.canRead();
    }

    /**
     * Copies before sorting, so the order of the held cache's own list is left unchanged.
     */
    private List<ForecastCache> getForecastCaches() {
        List<ForecastCache> forecastCacheList = new ArrayList<>(getWeatherCache().getForecastCaches());
        Collections.sort(forecastCacheList, ForecastCache.COMPARATOR_DATE_DESC);
        return forecastCacheList;
    }

    private List<LocationCache> getLocationCaches() {
        List<LocationCache> locationCacheList = new ArrayList<>(getWeatherCache().getLocationCaches());
        Collections.sort(locationCacheList, LocationCache.COMPARATOR_DATE_DESC);
        return locationCacheList;
    }

    /**
     * The earliest history item whose key appears among the candidates wins. If histories are [B,
     * A] and the candidates are [A, B], B is returned. Without a match, or without histories, the
     * first candidate in sorted order is used; the caller guarantees at least one candidate.
     */
    private LocationCache selectLocationCache(List<LocationCache> foundLocationCaches, List<WeatherLocationHistoryItem> locationHistories) {
        if (locationHistories != null && locationHistories.size() != 0) {
            for (WeatherLocationHistoryItem locationHistory : locationHistories) {
                String key = locationHistory.getKey();
                for (LocationCache locationCache : foundLocationCaches) {
                    if (Objects.equal(key, locationCache.getLocationItem().getKey())) {
                        return locationCache;
                    }
                }
            }
        }
        return foundLocationCaches.get(0);
    }

    /**
     * Only the first line of the file is parsed, because saveCache writes the whole JSON on one
     * line. A missing file or an I/O failure yields an empty WeatherCache.
     */
    protected synchronized WeatherCache loadCacheFromFile() {
        File file = new File(cacheDir, "/weather.cache");
        BufferedReader reader = null;
        WeatherCache weatherCache = null;

        try {
            if (isReadableFile(file)) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                weatherCache = new WeatherCache(reader.readLine());
            }
        } catch (IOException e) {
            mLogger.warn("loadWeatherCache {}", e.getMessage());
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    mLogger.warn("loadWeatherCache {}", e.getMessage());
                }
            }
        }

        if (weatherCache == null) {
            weatherCache = new WeatherCache();
        }
        return weatherCache;
    }

    /**
     * A language mismatch empties the file and the memory cache under the new locale and returns
     * null, so the caller must fetch fresh data.
     */
    @Override
    public synchronized WeatherCache getCache(Long date, WeatherReportRequest request, Locale locale) {
        WeatherCache weatherCache = null;
        if (isSameLanguage(locale)) {
            weatherCache = findCache(date, request.getLocationKey(), request.getLocationGps(), request.getLocationName(), request.getTemperatureType(), request.getLocationHistory(), locale);
        } else {
            clearCache(locale);
        }
        return weatherCache;
    }

    /**
     * Returns without any change when the report has no location item or no forecast items.
     * Otherwise it clears the cache first on a language change, so the update starts from an empty
     * cache stored under the new locale.
     */
    @Override
    public synchronized void updateCache(Long date, WeatherReportRequest request, WeatherReport2 report, Locale locale) {
        WeatherLocationItem locationItem = report.getLocationItem();
        List<WeatherForecastItem> forecastItems = report.getForecastItems();
        if (locationItem == null || forecastItems == null) {
            return;
        }
        if (!isSameLanguage(locale)) {
            clearCache(locale);
        }

        // Update location cache.
        String locationName = request.getLocationName();
        Double latitude = null;
        Double longitude = null;
        // Parsed the same way as in findCache, so the coordinates stored here are what later GPS
        // lookups compare against.
        if (StringUtils.isNotBlank(request.getLocationGps())) {
            String[] gps = request.getLocationGps().split(",");
            latitude = Double.valueOf(StringUtils.trimWhitespace(gps[0]));
            longitude = Double.valueOf(StringUtils.trimWhitespace(gps[1]));
        }
        List<LocationCache> locationCaches = updateLocationCaches(date, locationName, latitude, longitude, locationItem);

        // Update forecast cache.
        List<ForecastCache> forecastCaches = updateForecastCaches(date, locationItem.getKey(), forecastItems);

        // Save cache.
        saveCache(locationCaches, forecastCaches, locale);
    }

    /**
     * Builds a new cache from the given lists and locale and writes its JSON as a single line,
     * replacing the file's contents. The memory copy changes only if the write call did not throw;
     * after a failed write, reads keep using the previous cache.
     */
    protected synchronized void saveCache(List<LocationCache> locationCaches, List<ForecastCache> forecastCaches, Locale locale) {
        WeatherCache weatherCache = new WeatherCache(locationCaches, forecastCaches, locale);
        File file = new File(cacheDir, "/weather.cache");
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            writer.write(weatherCache.getJsonStr());
            cache = weatherCache;
        } catch (IOException e) {
            mLogger.warn("saveWeatherCache {}", e.getMessage());
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    mLogger.warn("saveWeatherCache {}", e.getMessage());
                }
            }
        }
    }

    /**
     * Reports true when the language differs, or when no available location entry or available
     * forecast has this key. Unlike findCache, it does not look at whether the forecast is empty
     * or at its temperature unit.
     */
    @Override
    public synchronized boolean isCacheMissing(Long date, String key, Locale locale) {
        if (!isSameLanguage(locale)) {
            return true;
        }

        List<LocationCache> availableLocationCahes = getAvailableLocationCaches(date);
        List<ForecastCache> availableForecastCaches = getAvailableForecastCaches(date);

        LocationCache foundLocationCache = findLocationCacheByKey(key, availableLocationCahes);
        if (foundLocationCache == null) {
            return true;
        }

        ForecastCache foundForecastCache = findForecastCacheByKey(key, availableForecastCaches);
        if (foundForecastCache == null) {
            return true;
        }

        return false;
    }

    /**
     * Saving two empty lists also records locale as the stored language, so later isSameLanguage
     * checks compare against it.
     */
    @Override
    public void clearCache(Locale locale) {
        saveCache(Collections.<LocationCache>emptyList(), Collections.<ForecastCache>emptyList(), locale);
    }
}
