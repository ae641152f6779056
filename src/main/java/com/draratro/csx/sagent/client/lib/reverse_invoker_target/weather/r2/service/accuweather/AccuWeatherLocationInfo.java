/*
 * Mirrors a location record from the source: a key, type, rank and localized name, plus nested
 * country, administrative area, geographic position and time zone. Every field is private with
 * getters only, so values are filled reflectively and stay null when missing from the input.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

/**
 * A class defining weather information of location. <br>
 * This class is used to parse result of accuweather api. 
 *
 */
public class AccuWeatherLocationInfo {
    private String Key;
    /**
     * Type is kept as a raw string; AccuWeatherLocationType.getEnum matches it ignoring case and
     * returns UNKNOWN when nothing matches, null included.
     */
    private String Type;
    private Integer Rank;
    private String LocalizedName;
    private CountryInfo Country;
    private AdministrativeAreaInfo AdministrativeArea;
    /**
     * Latitude and Longitude inside are Double wrappers, so a position missing either value yields
     * null rather than zero.
     */
    private GeoPositionInfo GeoPosition;
    private TimeZoneInfo TimeZone;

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

    static public class AdministrativeAreaInfo {
        private String LocalizedName;

        public String getLocalizedName() {
            return LocalizedName;
        }
    }

    static public class CountryInfo {
        private String ID;
        private String LocalizedName;

        public String getID() {
            return ID;
        }
        public String getLocalizedName() {
            return LocalizedName;
        }
    }

    static public class GeoPositionInfo {
        private Double Latitude;
        private Double Longitude;

        public Double getLatitude() {
            return Latitude;
        }
        public Double getLongitude() {
            return Longitude;
        }
    }

    static public class TimeZoneInfo {
        private String Name;
        /**
         * GmtOffset is a Float, so it can hold offsets that are not whole hours.
         */
        private Float GmtOffset;

        public Float getGmtOffset() {
            return GmtOffset;
        }
        public String getName() {
            return Name;
        }
    }
}
