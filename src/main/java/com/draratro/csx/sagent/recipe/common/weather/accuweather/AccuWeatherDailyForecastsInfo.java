/*
 * Holds a daily forecast response as a tree of plain value objects: a top-level headline plus a
 * list of per-day entries, each with day and night icon codes and phrases, a temperature maximum
 * and minimum, dates, links and sources. No constructor or setter assigns any field, so every
 * getter returns null until something outside these classes fills the fields, and callers must
 * null-check each level before walking down it.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

import java.util.List;

/**
 * Daily weather forecasts by AccuWeather.
 */
public class AccuWeatherDailyForecastsInfo {
    /**
     * The getter hands out this list reference itself, so a caller that changes the list changes
     * what this object holds.
     */
    private List<DailyForecastsInfo> DailyForecasts;
    private HeadlineInfo Headline;

    public List<DailyForecastsInfo> getDailyForecasts() {
        return DailyForecasts;
    }

    public HeadlineInfo getHeadline() {
        return Headline;
    }

    public static class NightInfo {
        /**
         * Icon has the int form that AccuWeatherIconType.getEnum takes, but it is a boxed Integer,
         * so passing a null value there unboxes it and throws NullPointerException.
         */
        private Integer Icon;
        private String IconPhrase;

        public Integer getIcon() {
            return Icon;
        }

        public String getIconPhrase() {
            return IconPhrase;
        }
    }

    public static class DayInfo {
        private Integer Icon;
        private String IconPhrase;

        public Integer getIcon() {
            return Icon;
        }

        public String getIconPhrase() {
            return IconPhrase;
        }
    }

    public static class MaximumInfo {
        /**
         * Unit is a text label and UnitType a numeric code, both kept beside Value, so two values
         * should only be compared when their units match.
         */
        private String Unit;
        private Integer UnitType;
        private Double Value;

        public String getUnit() {
            return Unit;
        }

        public Integer getUnitType() {
            return UnitType;
        }

        public Double getValue() {
            return Value;
        }
    }

    public static class MinimumInfo {
        private String Unit;
        private Integer UnitType;
        private Double Value;

        public String getUnit() {
            return Unit;
        }

        public Integer getUnitType() {
            return UnitType;
        }

        public Double getValue() {
            return Value;
        }
    }

    public static class TemperatureInfo {
        /**
         * Maximum and Minimum use separate classes with identical fields, so neither can be passed
         * where the other is expected and code handling both needs two paths.
         */
        private MaximumInfo Maximum;
        private MinimumInfo Minimum;

        public MaximumInfo getMaximum() {
            return Maximum;
        }

        public MinimumInfo getMinimum() {
            return Minimum;
        }
    }

    public static class DailyForecastsInfo {
        /**
         * Date is kept as unparsed text next to the numeric EpochDate, and no code here parses one
         * or checks it against the other.
         */
        private String Date;
        private DayInfo Day;
        private Long EpochDate;
        private String Link;
        private String MobileLink;
        private NightInfo Night;
        private List<String> Sources;
        private TemperatureInfo Temperature;

        public String getDate() {
            return Date;
        }

        public DayInfo getDay() {
            return Day;
        }

        public Long getEpochDate() {
            return EpochDate;
        }

        public String getLink() {
            return Link;
        }

        public String getMobileLink() {
            return MobileLink;
        }

        public NightInfo getNight() {
            return Night;
        }

        public List<String> getSources() {
            return Sources;
        }

        public TemperatureInfo getTemperature() {
            return Temperature;
        }
    }

    public static class HeadlineInfo {
        private String Category;
        private String EffectiveDate;
        private Long EffectiveEpochDate;
        private String EndDate;
        private Long EndEpochDate;
        /**
         * Severity is a boxed Integer that may be null, so unboxing it to int without a check
         * throws NullPointerException.
         */
        private Integer Severity;
        private String Text;

        public String getCategory() {
            return Category;
        }

        public String getEffectiveDate() {
            return EffectiveDate;
        }

        public Long getEffectiveEpochDate() {
            return EffectiveEpochDate;
        }

        public String getEndDate() {
            return EndDate;
        }

        public Long getEndEpochDate() {
            return EndEpochDate;
        }

        public Integer getSeverity() {
            return Severity;
        }

        public String getText() {
            return Text;
        }
    }

}
