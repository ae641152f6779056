/*
 * Samples device state (network connectivity, Wi-Fi, location mode, power saving and airplane
 * mode) into a set of cause strings plus a JSON map of observations, and keeps the result as a
 * LocationAvailability only when it differs from the last one. Each client task has a Controller
 * whose enabled flag decides whether it hears about changes. The controllers map and the latest
 * availability are saved together as one JSON state through the adapter and reloaded once, on
 * first use, by restore. A changed availability is written as an event, and when that event is
 * restored every enabled client is called with onLocationAvailabilityChanged. Enabling a
 * controller while an availability is already stored sends an intent back to this task, so that
 * one client gets the current value.
 */
package com.velnenor.aa.s3lib.task;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.velnenor.aa.s3lib.JsonCompatible;
import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAvailabilityTask extends S3Task {

    /**
     * The action and extra names are prefixed with the class name so they stay distinct from other
     * intents the adapter delivers.
     */
    private static final String prefix = "com.velnenor.aa.s3lib.task.LocationAvailabilityTask";
    private static final String EXTRA_CLIENT_TASK = prefix + ".EXTRA_CLIENT_TASK";
    private static final String ACTION_AFTER_ENABLED = prefix + ".ACTION_AFTER_ENABLED";

    public static class Factory extends S3Task.Factory {

        @Override
        protected S3Task createTask(Context context) {
            return new LocationAvailabilityTask(context);
        }
    }

    /**
     * Per-client handle, stored in controllers under its client task name and saved inside the
     * task state under "controllers"; a new one starts with enabled false.
     */
    private class Controller extends ILocationAvailability.Controller implements JsonCompatible {

        final String clientTask;
        boolean enabled;

        Controller(String clientTask) {
            this.clientTask = clientTask;
        }

        Controller(JSONObject json) throws JSONException {
            clientTask = json.getString("clientTask");
            enabled = json.getBoolean("enabled");
        }

        /**
         * The flag changes and the whole state is saved under the task lock, but the intent is
         * sent after the lock is released.
         */
        @Override
        public void setEnabled(boolean enabled) {
            synchronized (LocationAvailabilityTask.this) {
                this.enabled = enabled;

                save(getAdapter());

                // Nothing is sent when disabling or before any availability exists; otherwise
                // ACTION_AFTER_ENABLED reaches onIntent, which delivers the stored value to this
                // client only.
                if (!this.enabled || availability == null) return;

            }

            getAdapter().sendIntent(null, new Intent(
                    ACTION_AFTER_ENABLED).putExtra(EXTRA_CLIENT_TASK, clientTask),
                    null);
        }

        @Override
        public JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("clientTask", clientTask);
                json.put("enabled", enabled);
                return json;
            } catch (JSONException e) {
                // toJson declares no checked exception, so a JSONException from put is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Set only after a successful restore; after a JSONException it stays false, so the next entry
     * point tries to load the state again.
     */
    private boolean restored;
    /**
     * Last recorded availability; null until check records one or restore finds one in the saved
     * state.
     */
    private LocationAvailability availability;
    private final Map<String, Controller> controllers = new HashMap<>();

    private final ConnectivityManager cm;
    private final WifiManager wm;
    private final PowerManager pm;

    private LocationAvailabilityTask(Context context) {
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Every caller holds the task lock, which guards controllers and availability while they are
     * reloaded.
     */
    private void restore(Adapter adapter) {
        if (restored) return;
        try {
            JSONObject state = adapter.restore();
            controllers.putAll(JsonUtils.fromJSONObject(
                    state.optJSONObject("controllers"),
                    Controller.class,
                    new JsonUtils.Factory<Controller>() {
                        @Override public Controller newInstance(JSONObject json)
                                throws JSONException {
                            return new Controller(json);
                        }
                    }));
            // A state without an "availability" key gives null, matching save, which leaves the
            // key out when availability is null.
            availability = state.has("availability") ?
                    new LocationAvailability(state.getJSONObject("availability")) : null;
            restored = true;
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to restore state", e);
        }
    }

    /**
     * Writes a full snapshot of both fields on every call; a JSONException is only logged, so the
     * in-memory state stays as it is.
     */
    private void save(Adapter adapter) {
        try {
            JSONObject state = new JSONObject();
            state.put("controllers", JsonUtils.toJSONObject(controllers));
            if (availability != null)
                state.put("availability", availability.toJson());
            adapter.save(state);
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to save state", e);
        }
    }

    /**
     * The first request for a client creates and saves a Controller, and later calls for the same
     * client return that same instance.
     */
    @Override
    protected synchronized <T extends S3Task.Controller> T getController(
            Adapter adapter, Class<T> interfaceClass, String clientTask) {
        restore(adapter);
        // interfaceClass must be ILocationAvailability.Controller or one of its supertypes; any
        // other class is rejected.
        if (!interfaceClass.isAssignableFrom(ILocationAvailability.Controller.class))
            throw new IllegalArgumentException();
        Controller c = controllers.get(clientTask);
        if (c == null) {
            controllers.put(clientTask, c = new Controller(clientTask));
            save(adapter);
        }
        return interfaceClass.cast(c);
    }

    /**
     * Clients asking for this controller must implement ILocationAvailability, the interface used
     * for the change callbacks.
     */
    @Override
    protected Class<?> requiredInterface(Adapter adapter,
                                         Class<? extends S3Task.Controller> controllerClass) {
        if (!controllerClass.isAssignableFrom(ILocationAvailability.Controller.class))
            throw new IllegalArgumentException();
        return ILocationAvailability.class;
    }

    @Override
    protected String[] getRequiredPermissions(Adapter adapter) {
        return new String[] {
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
        };
    }

    /**
     * Removing the controller stops notifications to that client, and the smaller map is saved at
     * once.
     */
    @Override
    protected synchronized void onClientDeactivated(Adapter adapter, String clientTask) {
        restore(adapter);
        controllers.remove(clientTask);
        save(adapter);
    }

    /**
     * Returns without measuring in debug mode or when permissions are missing, leaving the stored
     * availability unchanged. Each probe has its own try block, so one failure adds "StateUnknown"
     * and the other probes still run; causes is a set, so several failures still add
     * "StateUnknown" only once.
     */
    public void check(Adapter adapter) {
        if (adapter.isDebugMode())
            return;

        if (!adapter.checkPermissions())
            return;

        final Set<String> causes = new HashSet<>();
        final JSONObject observations = new JSONObject();

        // Network connectivity
        {
            boolean su = false;
            boolean cmn = false;
            try {
                // Looks up NetworkInfo for each network; lookups that return null are skipped in
                // the loop below.
                Network[] nets = cm.getAllNetworks();
                NetworkInfo[] nis = null;
                if (nets != null && nets.length != 0) {
                    nis = new NetworkInfo[nets.length];
                    for (int i = 0; i < nets.length; ++i)
                        nis[i] = cm.getNetworkInfo(nets[i]);
                }
                if (nis != null && nis.length != 0) {
                    for (NetworkInfo ni: nis) {
                        // Any available network sets hasInternet. For example, only an available
                        // Wi-Fi network gives hasInternet true and connectedToMobileNetwork false.
                        if (ni == null || !ni.isAvailable())
                            continue;
                        su = true;
                        switch (ni.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                            cmn = true;
                            break;
                        }
                        JSONObject o = new JSONObject();
                        o.put("state", ni.getState().name());
                        o.put("detailed_state", ni.getDetailedState().name());
                        o.put("available", ni.isAvailable());
                        // Keyed by type name, so a later network with the same type name replaces
                        // the earlier entry.
                        observations.put("network_info_" + ni.getTypeName(), o);
                    }
                }
                if (!su)
                    causes.add("NoInternet");
                observations.put("hasInternet", su);
                observations.put("connectedToMobileNetwork", cmn);
            } catch (Exception e) {
                causes.add("StateUnknown");
                adapter.log(LogLevel.Trace, "failed to get connectivity status", e);
            }
        }

        // WiFi scan
        {
            boolean apMode;
            try {
                // Called by reflection by name; if the call fails in any way, hotspot mode is
                // taken as off.
                apMode = (Boolean) wm.getClass().getMethod(
                        "isWifiApEnabled").invoke(wm);
            } catch (Exception e) {
                apMode = false;
            }
            try {
                // && binds tighter than ||, so scanning counts as disabled when Wi-Fi and
                // always-on scanning are both off, or when the hotspot is on. For example, Wi-Fi
                // off with scanning always available and no hotspot adds no cause.
                if (!wm.isWifiEnabled() && !wm.isScanAlwaysAvailable() || apMode)
                    causes.add("WifiScanDisabled");
                observations.put("wifiApEnabled", apMode);
                observations.put("wifiEnabled", wm.isWifiEnabled());
                observations.put("wifiScanAlwaysAvailable", wm.isScanAlwaysAvailable());
            } catch (Exception e) {
                causes.add("StateUnknown");
                adapter.log(LogLevel.Trace, "failed to get WiFi status", e);
            }
        }

        // Location settings
        {
            String locationMode;
            try {
                // The Settings.Secure location modes 0 to 3 are off, sensors only, battery saving
                // and high accuracy; -1 is returned when the setting is absent and falls to the
                // default case.
                switch (Settings.Secure.getInt(
                        adapter.getContext().getContentResolver(),
                        Settings.Secure.LOCATION_MODE,
                        -1)) {
                case 0:
                    causes.add("LocationDisabledBySettings");
                    causes.add("GeofenceDisabledBySettings");
                    locationMode = "Off";
                    break;
                case 1:
                    causes.add("GeofenceDisabledBySettings");
                    locationMode = "SensorsOnly";
                    break;
                case 2:
                    causes.add("LocationBatterySaving");
                    locationMode = "BatterySaving";
                    break;
                case 3:
                    locationMode = "HighAccuracy";
                    break;
                default:
                    causes.add("StateUnknown");
                    locationMode = "Unknown";
                }
                observations.put("locationMode", locationMode);
            } catch (Exception e) {
                causes.add("StateUnknown");
                adapter.log(LogLevel.Trace, "failed to get location settings", e);
            }
        }

        // Power save mode
        try {
            final boolean pm_psm, pm_idle, pm_idlel;
            pm_psm = pm.isPowerSaveMode();
            // isDeviceIdleMode exists only from API level 23, so the version test runs first and
            // short-circuits on older devices.
            pm_idle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.isDeviceIdleMode();
            boolean idlel;
            try {
                // Looked up by reflection; any failure counts as not in light idle.
                idlel = (Boolean) pm.getClass().getMethod(
                        "isLightDeviceIdleMode").invoke(pm);
            } catch (Exception e) {
                idlel = false;
            }
            pm_idlel = idlel;
            if (pm_psm)
                causes.add("PowerSaveMode");
            if (pm_idle)
                causes.add("Doze");
            if (pm_idlel)
                causes.add("LightDoze");
            // These three flags are stored as the strings "true" or "false", while the other
            // observations are JSON booleans.
            observations.put("isPowerSaveMode", pm_psm + "");
            observations.put("isDeviceIdleMode", pm_idle + "");
            observations.put("isLightDeviceIdleMode", pm_idlel + "");
        } catch (Exception e) {
            causes.add("StateUnknown");
            adapter.log(LogLevel.Trace, "failed to get power save mode status", e);
        }

        // Airplane mode
        try {
            ContentResolver cr = adapter.getContext().getContentResolver();
            // A missing setting reads as 0, which means airplane mode is off.
            if (Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
                causes.add("AirplaneMode");
        } catch (Exception e) {
            causes.add("StateUnknown");
            adapter.log(LogLevel.Trace, "failed to get airplane mode status", e);
        }

        final LocationAvailability availability = new LocationAvailability(causes, observations);

        // Equality with the last stored availability ends the method, so an unchanged state causes
        // no save and no event; the event is written after the lock is released.
        synchronized (LocationAvailabilityTask.this) {
            restore(adapter);
            if (this.availability != null && this.availability.equals(availability))
                return;
            this.availability = availability;
            save(adapter);
        }

        try {
            // The event holds the availability JSON that onRestoredEvent reads back under "value".
            adapter.saveEvent(true, new JSONObject()
                    .put("type", "availability")
                    .put("value", availability.toJson())
            );
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to save event", e);
        }
    }

    @Override
    protected void onRestoredEvent(Adapter adapter, JSONObject event) throws JSONException {
        // Events of any other type are ignored.
        switch (event.getString("type")) {
        case "availability":
            final LocationAvailability availability =
                    new LocationAvailability(event.getJSONObject("value"));

            List<String> clientTasks = new ArrayList<>();
            // The enabled client names are copied while the lock is held, so the client callbacks
            // below run without the task lock.
            synchronized (LocationAvailabilityTask.this) {
                restore(adapter);
                for (Controller c: controllers.values())
                    if (c.enabled)
                        clientTasks.add(c.clientTask);
            }

            for (String clientTask: clientTasks)
                TaskUtils.invokeClientMethod(adapter,
                        ILocationAvailability.class, clientTask,
                        "onLocationAvailabilityChanged",
                        "availability = " + availability.toString(),
                        new TaskUtils.CallMethod<ILocationAvailability>() {

                            @Override
                            public void call(Adapter adapter, ILocationAvailability client) {
                                client.onLocationAvailabilityChanged(adapter, availability);
                            }
                        });

            break;
        }
    }

    @Override
    protected Intent onIntent(Adapter adapter, Intent intent) {
        // A null action becomes "" because a switch on a null String throws NullPointerException.
        String action = intent.getAction();
        if (action == null)
            action = "";
        switch (action) {
        case ACTION_AFTER_ENABLED:
            final String clientTask = intent.getStringExtra(EXTRA_CLIENT_TASK);
            final LocationAvailability availability;

            synchronized (LocationAvailabilityTask.this) {
                restore(adapter);
                // Before any availability has been recorded there is nothing to deliver, so the
                // intent is dropped.
                if (this.availability == null)
                    return null;
                availability = this.availability;
            }

            TaskUtils.invokeClientMethod(adapter,
                    ILocationAvailability.class, clientTask,
                    "onLocationAvailabilityChanged",
                    "availability = " + availability.toString(),
                    new TaskUtils.CallMethod<ILocationAvailability>() {

                        @Override
                        public void call(Adapter adapter, ILocationAvailability client) {
                            client.onLocationAvailabilityChanged(adapter, availability);
                        }
                    });

            break;
        }
        // No result intent is produced for any action.
        return null;
    }
}
