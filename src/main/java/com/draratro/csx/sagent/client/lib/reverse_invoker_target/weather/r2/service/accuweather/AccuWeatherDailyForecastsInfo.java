/*
 * Mirrors the structure of a daily forecast response: a headline plus a list of per-day entries,
 * each with day and night icon data, minimum and maximum temperatures, an epoch date and links.
 * Every field is private, with getters only and no constructor or setter, so instances are filled
 * only through reflection. Every field is an object type, so any value missing from the input
 * stays null.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

import java.util.List;

/**
 * A class defining weather information of forecasts. <br>
 * This class is used to parse result of accuweather api. 
 *
 */
public class AccuWeatherDailyForecastsInfo {
    /**
     * Headline and DailyForecasts stay null if the parsed input lacks them, so callers must check
     * before use.
     */
    private HeadlineInfo Headline;
    private List<DailyForecastsInfo> DailyForecasts;

    public List<DailyForecastsInfo> getDailyForecasts() {
        return DailyForecasts;
    }
    public HeadlineInfo getHeadline() {
        return Headline;
    }

    /**
     * Day and night entries share one shape: an integer icon id, which AccuWeatherIconType.getEnum
     * turns into condition and icon types, and a phrase.
     */
    static public class DayInfo {
        private Integer Icon;
        private String IconPhrase;

        public Integer getIcon() {
            return Icon;
        }
        public String getIconPhrase() {
            return IconPhrase;
        }
    }

    /**
     * MaximumInfo and MinimumInfo have the same three fields; UnitType is an integer id that
     * AccuWeatherUnitType.getEnum can map, and it returns null for ids it does not know.
     */
    static public class MaximumInfo {
        private Float Value;
        private String Unit;
        private Integer UnitType;

        public String getUnit() {
            return Unit;
        }
        public Integer getUnitType() {
            return UnitType;
        }
        public Float getValue() {
            return Value;
        }
    }

    static public class MinimumInfo {
        private Float Value;
        private String Unit;
        private Integer UnitType;

        public String getUnit() {
            return Unit;
        }
        public Integer getUnitType() {
            return UnitType;
        }
        public Float getValue() {
            return Value;
        }
    }

    /**
     * Holds the headline, with its dates both as strings and as epoch numbers; Severity and the
     * epoch values are wrappers and can be null.
     */
    static public class HeadlineInfo {
        private String Text;
        private String Category;
        private String EffectiveDate;
        private String EndDate;
        private Integer Severity;
        private Long EffectiveEpochDate;
        private Long EndEpochDate;

        public String getText() {
            return Text;
        }
        public String getCategory() {
            return Category;
        }
        public String getEffectiveDate() {
            return EffectiveDate;
        }
        public String getEndDate() {
            return EndDate;
        }
        public Integer getSeverity() {
            return Severity;
        }
        public Long getEffectiveEpochDate() {
            return EffectiveEpochDate;
        }
        public Long getEndEpochDate() {
            return EndEpochDate;
        }
    }

    static public class NightInfo {
        private Integer Icon;
        private String IconPhrase;

        public Integer getIcon() {
            return Icon;
        }
        public String getIconPhrase() {
            return IconPhrase;
        }
    }

    static public class TemperatureInfo {
        private MaximumInfo Maximum;
        private MinimumInfo Minimum;

        public MaximumInfo getMaximum() {
            return Maximum;
        }
        public MinimumInfo getMinimum() {
            return Minimum;
        }
    }

    /**
     * One forecast day, with the day given both as EpochDate and as a Date string; Sources may be
     * null rather than empty when missing.
     */
    static public class DailyForecastsInfo {
        private DayInfo Day;
        private Long EpochDate;
        private String Date;
        private NightInfo Night;
        private TemperatureInfo Temperature;
        private List<String> Sources;
        private String Link;
        private String MobileLink;

        public DayInfo getDay() {
            return Day;
        }
        public String getDate() {
            return Date;
        }
        public Long getEpochDate() {
            return EpochDate;
        }
        public NightInfo getNight() {
            return Night;
        }
        public TemperatureInfo getTemperature() {
            return Temperature;
        }
        public List<String> getSources() {
            return Sources;
        }
        public String getLink() {
            return Link;
        }
        public String getMobileLink() {
            return MobileLink;
        }
    }
}
