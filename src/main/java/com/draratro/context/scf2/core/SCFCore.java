package com.draratro.context.scf2.core;

import android.content.Context;

import com.draratro.context.scf2.core.enums.PlaceType;
import com.draratro.context.scf2.core.enums.TransitionType;
import com.draratro.context.scf2.core.enums.TransportationType;
import com.draratro.context.scf2.core.exceptions.SCFBrokenModelFileException;
import com.draratro.context.scf2.core.types.Coordinate;
import com.draratro.context.scf2.core.types.EstimateInfo;
import com.draratro.context.scf2.core.types.Location;
import com.draratro.context.scf2.core.types.PlaceContext;
import com.draratro.context.scf2.core.types.PlaceInfo;
import com.draratro.context.scf2.core.types.StayInfo;
import com.draratro.context.scf2.core.types.Timestamp;
import com.draratro.context.scf2.core.types.TransportationContext;
import com.draratro.context.scf2.core.types.UpdateInfo;
import com.draratro.context.scf2.core.utils.ILogWriter;
import com.draratro.context.scf2.core.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place context engine: learns the places the user stays at from location samples, tells home
 * (most night-time stays) and work (most weekday daytime stays) apart, learns the commutes between
 * them from place transitions, and estimates from the latest transition whether the user is on the
 * way to or from work. The model is one JSON file.
 */
public final class SCFCore {

    /** Samples within this distance of a stay's first sample belong to the stay. */
    private static final double STAY_RADIUS_METER = 200.0;

    /** A stay this close to a known place is a stay at that place. */
    private static final double PLACE_RADIUS_METER = 200.0;

    /** Shorter stays are passing through. */
    private static final long MIN_STAY_MILLIS = 15 * 60 * 1000L;

    private static final String KEY_PLACES = "places";
    private static final String KEY_HOME_TO_WORK = "homeToWork";
    private static final String KEY_WORK_TO_HOME = "workToHome";

    private SCFCore() {
    }

    /**
     * Adds the stays found in the samples to the model.
     *
     * @param context                           a context
     * @param logWriter                         log output, may be null
     * @param modelFile                         the model; a missing file is an empty model
     * @param workDir                           working directory (unused)
     * @param sortedLocationList                samples, oldest first
     * @param ignoreMovementsShorterThanSeconds an excursion out of a stay that returns within this
     *                                          time does not end the stay
     * @param places                            receives every place of the model
     * @param stays                             receives the stays found
     * @return the time of the update, 0 when no stay was found
     * @throws SCFBrokenModelFileException if the model file holds no model
     */
    public static UpdateInfo updatePlaceContextModel(Context context, ILogWriter logWriter, File modelFile,
            File workDir, List<Location> sortedLocationList, int ignoreMovementsShorterThanSeconds,
            List<PlaceInfo> places, List<StayInfo> stays) {
        final Logger logger = new Logger(logWriter, "SCFCore");
        final JSONObject model = readModel(modelFile);
        try {
            final JSONArray placeArray = model.getJSONArray(KEY_PLACES);
            final long ignoreMillis = ignoreMovementsShorterThanSeconds * 1000L;
            int start = 0;
            while (start < sortedLocationList.size()) {
                final Location anchor = sortedLocationList.get(start);
                int last = start;
                int i = start + 1;
                while (i < sortedLocationList.size()) {
                    if (isNear(anchor, sortedLocationList.get(i))) {
                        last = i;
                        i++;
                        continue;
                    }
                    int back = returnIndex(sortedLocationList, anchor, i, ignoreMillis);
                    if (back < 0) {
                        break;
                    }
                    last = back;
                    i = back + 1;
                }
                addStay(placeArray, sortedLocationList, start, last, stays);
                start = i;
            }
            assignPlaceTypes(placeArray);
            for (int p = 0; p < placeArray.length(); p++) {
                places.add(toPlaceInfo(placeArray.getJSONObject(p)));
            }
            if (stays.isEmpty()) {
                return new UpdateInfo(0);
            }
            writeModel(modelFile, model);
        } catch (JSONException e) {
            logger.e("updatePlaceContextModel: bad model", e);
            throw new SCFBrokenModelFileException("bad model: " + modelFile, e);
        }
        return new UpdateInfo(System.currentTimeMillis());
    }

    /**
     * Counts the commutes (leaving home then entering work, and back) in the transitions.
     *
     * @param context                 a context
     * @param logWriter               log output, may be null
     * @param modelFile               the model; a missing file is an empty model
     * @param workDir                 working directory (unused)
     * @param sortedPlaceContextList  transitions, oldest first
     * @return the time of the update, 0 when no commute was found
     * @throws SCFBrokenModelFileException if the model file holds no model
     */
    public static UpdateInfo updateTransportationContextModel(Context context, ILogWriter logWriter, File modelFile,
            File workDir, List<PlaceContext> sortedPlaceContextList) {
        final Logger logger = new Logger(logWriter, "SCFCore");
        final JSONObject model = readModel(modelFile);
        int homeToWork = 0;
        int workToHome = 0;
        PlaceType lastExit = null;
        for (PlaceContext placeContext : sortedPlaceContextList) {
            if (placeContext.getTransitionType() == TransitionType.Exit) {
                lastExit = placeContext.getPlaceType();
            } else if (placeContext.getTransitionType() == TransitionType.Enter) {
                if (lastExit == PlaceType.Home && placeContext.getPlaceType() == PlaceType.Work) {
                    homeToWork++;
                } else if (lastExit == PlaceType.Work && placeContext.getPlaceType() == PlaceType.Home) {
                    workToHome++;
                }
                lastExit = null;
            }
        }
        if (homeToWork == 0 && workToHome == 0) {
            return new UpdateInfo(0);
        }
        try {
            model.put(KEY_HOME_TO_WORK, model.optInt(KEY_HOME_TO_WORK) + homeToWork);
            model.put(KEY_WORK_TO_HOME, model.optInt(KEY_WORK_TO_HOME) + workToHome);
        } catch (JSONException e) {
            logger.e("updateTransportationContextModel: bad model", e);
            throw new SCFBrokenModelFileException("bad model: " + modelFile, e);
        }
        writeModel(modelFile, model);
        return new UpdateInfo(System.currentTimeMillis());
    }

    /**
     * Estimates the movement from the latest transition: entering a place means not moving;
     * leaving home means going to work and leaving work means going home, once such a commute was
     * learned.
     *
     * @param context                a context
     * @param logWriter              log output, may be null
     * @param modelFile              the model; a missing file is an empty model
     * @param workDir                working directory (unused)
     * @param sortedPlaceContextList transitions, oldest first
     * @param result                 receives the estimate
     * @return whether an estimate was made
     * @throws SCFBrokenModelFileException if the model file holds no model
     */
    public static EstimateInfo estimateTransportationContext(Context context, ILogWriter logWriter, File modelFile,
            File workDir, List<PlaceContext> sortedPlaceContextList, TransportationContext result) {
        if (sortedPlaceContextList.isEmpty()) {
            return new EstimateInfo(false);
        }
        final JSONObject model = readModel(modelFile);
        final PlaceContext latest = sortedPlaceContextList.get(sortedPlaceContextList.size() - 1);
        TransportationType type = TransportationType.Other;
        if (latest.getTransitionType() == TransitionType.Enter) {
            type = TransportationType.NotMoving;
        } else if (latest.getTransitionType() == TransitionType.Exit) {
            if (latest.getPlaceType() == PlaceType.Home && model.optInt(KEY_HOME_TO_WORK) > 0) {
                type = TransportationType.GoingToWork;
            } else if (latest.getPlaceType() == PlaceType.Work && model.optInt(KEY_WORK_TO_HOME) > 0) {
                type = TransportationType.LeavingWork;
            }
        }
        if (type == TransportationType.Other) {
            return new EstimateInfo(false);
        }
        result.setTransportationType(type);
        return new EstimateInfo(true);
    }

    private static boolean isNear(Location anchor, Location location) {
        return anchor.getCoordinate().distanceMeterTo(location.getCoordinate()) <= STAY_RADIUS_METER;
    }

    /**
     * @return the index of the first sample after {@code from} that is near the anchor again within
     *         the given time, or -1
     */
    private static int returnIndex(List<Location> locations, Location anchor, int from, long withinMillis) {
        final long leftAt = locations.get(from).getTimestamp().getTimestampMillis();
        for (int j = from + 1; j < locations.size(); j++) {
            if (locations.get(j).getTimestamp().getTimestampMillis() - leftAt >= withinMillis) {
                return -1;
            }
            if (isNear(anchor, locations.get(j))) {
                return j;
            }
        }
        return -1;
    }

    private static void addStay(JSONArray placeArray, List<Location> locations, int first, int last,
            List<StayInfo> stays) throws JSONException {
        final Location start = locations.get(first);
        final Location end = locations.get(last);
        final long duration = end.getTimestamp().getTimestampMillis() - start.getTimestamp().getTimestampMillis();
        if (duration < MIN_STAY_MILLIS) {
            return;
        }
        double lat = 0;
        double lon = 0;
        double acc = 0;
        for (int i = first; i <= last; i++) {
            lat += locations.get(i).getCoordinate().getLatitude();
            lon += locations.get(i).getCoordinate().getLongitude();
            acc += locations.get(i).getCoordinate().getAccuracyMeter();
        }
        final int count = last - first + 1;
        final Coordinate center = new Coordinate(lat / count, lon / count, acc / count);

        JSONObject place = findPlace(placeArray, center);
        if (place == null) {
            place = new JSONObject();
            place.put("id", nextPlaceId(placeArray));
            place.put("lat", center.getLatitude());
            place.put("lon", center.getLongitude());
            place.put("acc", center.getAccuracyMeter());
            placeArray.put(place);
        } else {
            final long known = place.getLong("duration");
            final double weight = (double) duration / (known + duration);
            place.put("lat", place.getDouble("lat") + (center.getLatitude() - place.getDouble("lat")) * weight);
            place.put("lon", place.getDouble("lon") + (center.getLongitude() - place.getDouble("lon")) * weight);
        }
        place.put("duration", place.optLong("duration") + duration);
        place.put("stays", place.optInt("stays") + 1);

        final long middle = start.getTimestamp().getTimestampMillis() + duration / 2;
        final Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        local.setTimeInMillis(middle + start.getTimestamp().getTimezoneOffsetMillis());
        final int hour = local.get(Calendar.HOUR_OF_DAY);
        final int day = local.get(Calendar.DAY_OF_WEEK);
        if (hour >= 22 || hour < 6) {
            place.put("night", place.optLong("night") + duration);
        } else if (day != Calendar.SATURDAY && day != Calendar.SUNDAY && hour >= 9 && hour < 18) {
            place.put("workday", place.optLong("workday") + duration);
        }
        stays.add(new StayInfo(place.getInt("id"), start.getTimestamp(), end.getTimestamp()));
    }

    private static JSONObject findPlace(JSONArray placeArray, Coordinate center) throws JSONException {
        JSONObject nearest = null;
        double nearestDistance = PLACE_RADIUS_METER;
        for (int p = 0; p < placeArray.length(); p++) {
            final JSONObject place = placeArray.getJSONObject(p);
            final double distance = center.distanceMeterTo(
                    new Coordinate(place.getDouble("lat"), place.getDouble("lon"), 0));
            if (distance <= nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static int nextPlaceId(JSONArray placeArray) throws JSONException {
        int max = 0;
        for (int p = 0; p < placeArray.length(); p++) {
            max = Math.max(max, placeArray.getJSONObject(p).getInt("id"));
        }
        return max + 1;
    }

    private static void assignPlaceTypes(JSONArray placeArray) throws JSONException {
        JSONObject home = maxBy(placeArray, "night", null);
        JSONObject work = maxBy(placeArray, "workday", home);
        for (int p = 0; p < placeArray.length(); p++) {
            final JSONObject place = placeArray.getJSONObject(p);
            final PlaceType type = place == home ? PlaceType.Home : place == work ? PlaceType.Work : PlaceType.Other;
            place.put("type", type.toInt());
        }
    }

    private static JSONObject maxBy(JSONArray placeArray, String key, JSONObject excluded) throws JSONException {
        JSONObject best = null;
        long bestValue = 0;
        for (int p = 0; p < placeArray.length(); p++) {
            final JSONObject place = placeArray.getJSONObject(p);
            if (place != excluded && place.optLong(key) > bestValue) {
                best = place;
                bestValue = place.optLong(key);
            }
        }
        return best;
    }

    private static PlaceInfo toPlaceInfo(JSONObject place) throws JSONException {
        return new PlaceInfo(place.getInt("id"),
                new Coordinate(place.getDouble("lat"), place.getDouble("lon"), place.getDouble("acc")),
                PlaceType.fromInt(place.optInt("type", PlaceType.Other.toInt())),
                place.getLong("duration"), place.getInt("stays"));
    }

    private static JSONObject readModel(File modelFile) {
        if (modelFile == null || !modelFile.exists() || modelFile.length() == 0) {
            return emptyModel();
        }
        try {
            final JSONObject model = new JSONObject(
                    new String(Files.readAllBytes(modelFile.toPath()), StandardCharsets.UTF_8));
            model.getJSONArray(KEY_PLACES);
            return model;
        } catch (IOException | JSONException e) {
            throw new SCFBrokenModelFileException("bad model: " + modelFile, e);
        }
    }

    private static JSONObject emptyModel() {
        try {
            return new JSONObject().put(KEY_PLACES, new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeModel(File modelFile, JSONObject model) {
        try {
            Files.write(modelFile.toPath(), model.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write model: " + modelFile, e);
        }
    }
}
