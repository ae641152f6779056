/*
 * Fetches a location and its daily forecasts from AccuWeatherService and converts them into a
 * WeatherReportItem. fetchWeatherReport drives the flow: it fetches both, then buildWeatherReport
 * checks them with isLocationValid and isDailyForecastsValid before toLocationItem and
 * buildForecastItems map the data. Forecast dates are placed in the location's time zone, and
 * temperatures are rounded to integers. Missing data, unparseable dates or an empty result are
 * logged and turned into a null return rather than an exception.
 */
package com.draratro.csx.sagent.recipe.common.weather;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.weather.ForecastItem;
import com.draratro.csx.sagent.recipe.common.api.weather.LocationItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherDailyForecastsInfo;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherIconType;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherLocationInfo;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherLocationType;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherService;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherUnitType;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a WeatherReportItem from AccuWeather location and daily forecast data; returns null when the data is missing or invalid.
 */
public class AccuWeatherReportCreator {

  private final Logger mLogger = LoggerFactory.getLogger(AccuWeatherReportCreator.class);

  /** access to AccuWeather */
  private final AccuWeatherService accuWeatherService;

  /**
   * Each creator owns its own AccuWeatherService, built from the given connectivity checker,
   * properties and locale.
   */
  public AccuWeatherReportCreator(ConnectivityChecker connectivityChecker, SAgentProperties sAgentProperty, Locale locale) {
    accuWeatherService = new AccuWeatherService(connectivityChecker, sAgentProperty, locale);
  }

  /**
   * Returns a report only when both inputs pass validation and at least one forecast date parses;
   * otherwise it logs a warning and returns null.
   */
  private WeatherReportItem buildWeatherReport(AccuWeatherLocationInfo info, AccuWeatherDailyForecastsInfo forecast) {
    // check AccuWeather data
    if (isLocationValid(info) && isDailyForecastsValid(forecast)) {
      LocationItem location = toLocationItem(info);
      // The location's time zone name decides which calendar zone each forecast date is placed in.
      List<ForecastItem> dateForecasts = buildForecastItems(forecast, location.getTimeZoneName());
      if (dateForecasts != null) {
        return new WeatherReportItem(location, dateForecasts);
      } else {
        mLogger.warn("Convert WeatherReportItem is Failed. Key={}", info.getKey());
      }
    } else {
      // The only caller passes a non-null location, so reading info's key here does not hit a null
      // info.
      mLogger.warn("AccuWeather Data is Invalid. Key={}", info.getKey());
    }
    return null;
  }

  /**
   * Moves the value 0.41 away from zero, then truncates towards zero.
   */
  private Integer roundTemperature(Double value) {
    // Worked examples: 20.6 becomes 21.01, then 21; 20.5 becomes 20.91, then 20; -3.7 becomes
    // -4.11, then -4. So only fractions of about 0.59 or more move to the next integer away from
    // zero.
    return (int) (value < 0 ? (value - 0.41) : (value + 0.41));
  }

  /**
   * Converts daily forecasts to ForecastItems in the given time zone; returns null if none could be converted.
   */
  private List<ForecastItem> buildForecastItems(AccuWeatherDailyForecastsInfo forecast, String timeZoneName) {

    List<ForecastItem> forecastItems = new ArrayList<ForecastItem>();
    // One calendar in the location's zone serves as a template that parseForecastDate clones for
    // each day.
    Calendar calendar = Calendar.getInstance();
    // TimeZone.getTimeZone falls back to GMT for an unrecognised zone name instead of failing.
    calendar.setTimeZone(TimeZone.getTimeZone(timeZoneName));

    for (AccuWeatherDailyForecastsInfo.DailyForecastsInfo dailyForecast : forecast.getDailyForecasts()) {
      // A null result means the date text did not match the expected pattern.
      Calendar forecastDate = parseForecastDate(calendar, dailyForecast.getDate());

      if (forecastDate != null) {
        ForecastItem forecastItem = new ForecastItem();
        forecastItem.setCalendar(forecastDate);

        // set max temperature
        forecastItem.setMaxTemp(roundTemperature(dailyForecast.getTemperature().getMaximum().getValue()));
        // set min temperature
        forecastItem.setMinTemp(roundTemperature(dailyForecast.getTemperature().getMinimum().getValue()));
        // set forecast type
        AccuWeatherIconType iconTypeSet = AccuWeatherIconType.getEnum(dailyForecast.getDay().getIcon());
        // The daytime icon code selects the icon type, which supplies both the forecast type and
        // the forecast icon type.
        forecastItem.setForecastType(iconTypeSet.getForecastType());
        // set forecast icon type
        forecastItem.setForecastIconType(iconTypeSet.getForecastIconType());
        forecastItems.add(forecastItem);
      } else {
        // Days whose date cannot be parsed are skipped, so the result can be shorter than the
        // input list.
        mLogger.warn("Unsupported Date = {}", dailyForecast.getDate());
      }
    }

    // Returning null rather than an empty list tells buildWeatherReport that no day could be
    // converted.
    if (forecastItems.size() == 0) {
      return null;
    }
    return forecastItems;
  }

  /**
   * check AccuWeather data
   */
  private boolean isDailyForecastsValid(AccuWeatherDailyForecastsInfo forecast) {
    // The forecast starts out valid and stays so unless a check fails, so an empty forecast list
    // passes.
    boolean isDailyForecastsValid = true;

    try {

      // Stops at the first day with a blank date, or with a null icon, unit type or value on
      // either temperature bound.
      for (AccuWeatherDailyForecastsInfo.DailyForecastsInfo dailyForecast : forecast.getDailyForecasts()) {

        if (StringUtils.isBlank(dailyForecast.getDate())) {
          isDailyForecastsValid = false;
          break;
        }

        if (dailyForecast.getDay().getIcon() == null) {
          isDailyForecastsValid = false;
          break;
        }

        if (dailyForecast.getTemperature().getMaximum().getUnitType() == null) {
          isDailyForecastsValid = false;
          break;
        }

        if (dailyForecast.getTemperature().getMaximum().getValue() == null) {
          isDailyForecastsValid = false;
          break;
        }

        if (dailyForecast.getTemperature().getMinimum().getUnitType() == null) {
          isDailyForecastsValid = false;
          break;
        }

        if (dailyForecast.getTemperature().getMinimum().getValue() == null) {
          isDailyForecastsValid = false;
          break;
        }
      }
    } catch (NullPointerException e) {
      // A null forecast, forecast list, day, temperature or bound throws NullPointerException
      // while the checks navigate, and that also counts as invalid.
      isDailyForecastsValid = false;
    }

    return isDailyForecastsValid;
  }

  /**
   * check AccuWeather data
   */
  private boolean isLocationValid(AccuWeatherLocationInfo location) {
    boolean isLocationValid = true;

    // A null location returns at once, so the checks below can call methods on it directly.
    if (location == null) {
      return false;
    }

    // The checks run in order, and the first blank key, name, zone name, country name or area name
    // marks the location invalid.
    try {
      if (StringUtils.isBlank(location.getKey())) {
        isLocationValid = false;
      } else if (StringUtils.isBlank(location.getLocalizedName())) {
        isLocationValid = false;
      } else if (StringUtils.isBlank(location.getTimeZone().getName())) {
        isLocationValid = false;
      } else if (StringUtils.isBlank(location.getCountry().getLocalizedName())) {
        isLocationValid = false;
      } else if (StringUtils.isBlank(location.getAdministrativeArea().getLocalizedName())) {
        isLocationValid = false;
      }
    } catch (NullPointerException e) {
      // A null time zone, country or administrative area object surfaces as NullPointerException
      // and is treated as invalid.
      isLocationValid = false;
    }

    return isLocationValid;
  }

  /**
   * Copies the location fields onto a new LocationItem, relying on isLocationValid having already
   * checked the text fields it reads.
   */
  private LocationItem toLocationItem(AccuWeatherLocationInfo info) {
    LocationItem location = new LocationItem();
    // set key
    location.setKey(info.getKey());
    // set country name
    location.setCountryName(info.getCountry().getLocalizedName());
    // set state name
    location.setStateName(info.getAdministrativeArea().getLocalizedName());
    // set place name (AccuWeatherLocationType=City or POI)
    AccuWeatherLocationType place = AccuWeatherLocationType.getEnum(info.getType());

    // Place name is set only for CITY or POI types; for any other type it is left unset and a
    // warning is logged.
    if (place == AccuWeatherLocationType.CITY ||
        place == AccuWeatherLocationType.POI) {
      location.setPlaceName(info.getLocalizedName());
    } else {
      mLogger.warn("Unsupported LocalizedName = {}", info.getLocalizedName());
    }

    // set latitude
    location.setLatitude(info.getGeoPosition().getLatitude());
    // set longitude
    location.setLongitude(info.getGeoPosition().getLongitude());
    // set time zone name
    location.setTimeZoneName(info.getTimeZone().getName());

    return location;
  }

  /**
   * Returns null when the location or forecast data is not found or cannot be converted.
   */
  public WeatherReportItem fetchWeatherReport(String locationKey, String unitType) {

    // Both arguments must be non-null, otherwise NullPointerException is thrown.
    Preconditions.checkNotNull(locationKey);
    Preconditions.checkNotNull(unitType);

    // The location is fetched first, so a missing location skips the forecast request entirely.
    AccuWeatherLocationInfo location = accuWeatherService.getAccuWeatherLocationInfo(locationKey);
    if (location == null) {
      mLogger.warn("AccuWeatherLocationInfo is NotFound. Key={}", locationKey);
      return null;
    }

    // unitType must match an AccuWeatherUnitType constant name exactly, otherwise valueOf throws
    // IllegalArgumentException.
    AccuWeatherDailyForecastsInfo dailyForecastInfo = accuWeatherService.getAccuWeatherDailyForecastInfo(locationKey,
        AccuWeatherUnitType.valueOf(unitType));
    if (dailyForecastInfo == null) {
      mLogger.warn("AccuWeatherDailyForecastInfo is NotFound. Key={}", locationKey);
      return null;
    }

    final WeatherReportItem weatherReportItem = buildWeatherReport(location, dailyForecastInfo);

    if (weatherReportItem == null) {
      mLogger.warn("Failed to create WeatherReportItem. Key={}", locationKey);
      return null;
    }
    return weatherReportItem;
  }

  /**
   * Returns a clone of the zone calendar set to the parsed instant, or null if parsing fails.
   */
  private Calendar parseForecastDate(Calendar calendar, String dateString) {
    // SimpleDateFormat is not thread-safe, so a fresh instance per call keeps each call
    // independent.
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    // Cloning leaves the shared template untouched and gives each forecast item its own calendar
    // that keeps the location's zone.
    Calendar cal = (Calendar) calendar.clone();

    try {
      // The parsed instant is absolute; the calendar's zone only changes how fields such as the
      // day of month are read from it.
      cal.setTime(sdf.parse(dateString));
    } catch (ParseException e) {
      mLogger.warn("Not ISO8601 UTC Format : {}", dateString);
      cal = null;
    }
    return cal;
  }
}
