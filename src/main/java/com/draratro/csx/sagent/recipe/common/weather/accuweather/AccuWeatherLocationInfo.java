/*
 * Holds one location record as plain value objects: a key, names, rank, type and version, plus
 * nested area, country, geo-position and time-zone parts. No constructor or setter assigns any
 * field, so each stays null until filled from outside, and chains such as
 * getGeoPosition().getLatitude() need a null check at each step.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

/**
 * Regional information to be used for API calls that specify geo-location parameters.
 */
public class AccuWeatherLocationInfo {
    private AdministrativeAreaInfo AdministrativeArea;
    private CountryInfo Country;
    private GeoPositionInfo GeoPosition;
    private String Key;
    private String LocalizedName;
    private Integer Rank;
    private TimeZoneInfo TimeZone;
    /**
     * Type is free text; AccuWeatherLocationType.getEnum can map it ignoring case, giving UNKNOWN
     * for null or unmatched values.
     */
    private String Type;
    private Integer Version;

    public AdministrativeAreaInfo getAdministrativeArea() {
        return AdministrativeArea;
    }

    public CountryInfo getCountry() {
        return Country;
    }

    public GeoPositionInfo getGeoPosition() {
        return GeoPosition;
    }

    public String getKey() {
        return Key;
    }

    public String getLocalizedName() {
        return LocalizedName;
    }

    public Integer getRank() {
        return Rank;
    }

    public TimeZoneInfo getTimeZone() {
        return TimeZone;
    }

    public String getType() {
        return Type;
    }

    public Integer getVersion() {
        return Version;
    }

    public static class GeoPositionInfo {
        /**
         * Latitude and Longitude are boxed Doubles, so either may be null on its own and unboxing
         * without a check throws NullPointerException.
         */
        private Double Latitude;
        private Double Longitude;

        public Double getLatitude() {
            return Latitude;
        }

        public Double getLongitude() {
            return Longitude;
        }
    }

    public static class TimeZoneInfo {
        private String Name;

        public String getName() {
            return Name;
        }
    }

    public static class AdministrativeAreaInfo {
        private String LocalizedName;

        public String getLocalizedName() {
            return LocalizedName;
        }
    }

    public static class CountryInfo {
        private String ID;
        private String LocalizedName;

        public String getID() {
            return ID;
        }

        public String getLocalizedName() {
            return LocalizedName;
        }
    }
}
