/*
 * Carries the values of a map presentation in plain fields. The setters store their argument as
 * given, and the overridden getters return the same value. No setter checks its input or relies on
 * a particular call order. A field left unset reads as null, or as 0.0 for latitude and longitude.
 */
package com.draratro.csx.sagent.recipe.map.presentation.p4;

/**
 * Presentation API implementation class of the map recipe
 */
public final class MapPresentationImplement extends MapPresentation {

    private MapDisplayType mMapDisplayType;
    private String mLocation;
    private String mStartLocation;
    private String mGoalLocation;
    /**
     * Accepts CAR, TRAIN, WALK or BICYCLE; MapRouteType.getEnum turns an unmatched name into CAR,
     * and containsType can check the name first.
     */
    private MapRouteType mRouteType;
    private String mMapApp;
    /**
     * An unset latitude reads as 0.0, which cannot be told apart from a real zero.
     */
    private double mLatitude;
    private double mLongitude;

    /**
     * Set the display type of the map
     *
     * @param aType display type of the map
     */
    public void setDisplayType(MapDisplayType aType) {
        mMapDisplayType = aType;
    }

    @Override
    public MapDisplayType getDisplayType() {
        return mMapDisplayType;
    }

    public void setLocation(String aLocation) {
        mLocation = aLocation;
    }

    @Override
    public String getLocation() {
        return mLocation;
    }

    public void setStartLocation(String aStartLocation) {
        mStartLocation = aStartLocation;
    }

    @Override
    public String getStartLocation() {
        return mStartLocation;
    }

    public void setGoalLocation(String aGoalLocation) {
        mGoalLocation = aGoalLocation;
    }

    @Override
    public String getGoalLocation() {
        return mGoalLocation;
    }

    public void setRouteType(MapRouteType aRouteType) {
        mRouteType = aRouteType;
    }

    @Override
    public MapRouteType getRouteType() {
        return mRouteType;
    }

    public void setMapApp(String aMapApp) {
        mMapApp = aMapApp;
    }

    @Override
    public String getMapApp() {
        return mMapApp;
    }

    public void setLatitude(double aLatitude) {
        mLatitude = aLatitude;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    public void setLongitude(double aLongitude) {
        mLongitude = aLongitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

}
