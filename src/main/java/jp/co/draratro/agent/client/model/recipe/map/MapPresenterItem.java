/*
 * Turns a MapPresentation into an Intent for Waze or Google Maps and starts it. When getMapApp is
 * "1", the Waze URI scheme is used. runPresentation releases headset audio, dispatches on the
 * display type, and reports NO_ERROR without waiting. Every intent goes through
 * delayedStartIntent: if the keyguard is up, the intent is stored in mStartIntent and an
 * ACTION_USER_PRESENT receiver plus a roughly 30-second polling thread are started. Whichever
 * finishes first calls releaseScreenLockReceiver, which unregisters the receiver and launches the
 * stored intent. The receiver clears mWaitingUnlockScreen so the thread ends without a second
 * release.
 */
package jp.co.draratro.agent.client.model.recipe.map;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapDisplayType;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapPresentation;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapRouteType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;

/**
 * This class for the presentation of Map feature.
 */
public class MapPresenterItem extends BasePresenterItem {

    /** Context. */
    private Context mContext;
    /** BT Manager. */
    private HeadsetAudioController mBtManager;
    /** MapPresentation. */
    private MapPresentation mMapPresentation;
    /** Intent to be started later. */
    private Intent mStartIntent;
    /** a screen unlocking waiting flag. */
    private boolean mWaitingUnlockScreen;
    /** a receiver incidental with screen locking. */
    private UnLockReceiver mScreenLockReceiver;

    /**
     * Constructor.
     *
     * @param param presenter param
     */
    public MapPresenterItem(PresenterParam param) {
        super(param);
        mContext = param.getContext();
        mBtManager = param.getBtManager();
    }

    /**
     * Converts the route type to the Maps Application direction flag.
     *
     * @param type route type.
     * @return Maps Application direction flag.
     */
    private String convertRoutTypeToDirFlg(MapRouteType type) {
        // A null route type falls back to "d", the same value as CAR and the default branch.
        if (type == null) {
            return "d";
        }
        // The letter becomes dirflg in the maps URL and mode in the navigation URI, e.g. WALK
        // gives "w", so showNavi appends "&dirflg=w".
        switch (type) {
            case CAR:
                return "d";
            case WALK:
                return "w";
            case TRAIN:
                return "r";
            case BICYCLE:
                return "b";
            default:
                return "d";
        }
    }

    /**
     * Start the Intent, or keep it until the screen is unlocked.
     */
    private void delayedStartIntent(Intent intent) {
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked = km.inKeyguardRestrictedInputMode();
        // Clearing this first means that only the intent from this call can be pending; any
        // earlier stored intent is dropped.
        mStartIntent = null;
        // Exceptions from registering or starting, such as ActivityNotFoundException, are
        // swallowed here, so callers never see a launch failure.
        try {
            if (locked) {
                // Only one receiver and timer are set up per wait; a further locked call just
                // replaces the pending intent below.
                if (mScreenLockReceiver == null) {
                    mScreenLockReceiver = new UnLockReceiver();
                    mContext.registerReceiver(mScreenLockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
                    waitingUnlockScreenTimer();
                }
                mStartIntent = intent;
            } else {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            // none
        }
    }

    /**
     * convert to MapPresentation from Presentation.
     *
     * @param presentation presentation interface.
     * @return the MapPresentation, or null if it is not one.
     */
    private MapPresentation getMapPresentation(Presentation presentation) {
        if (presentation instanceof MapPresentation) {
            return (MapPresentation) presentation;
        }
        return null;
    }

    /**
     * Release unlock lock screen receiver.
     */
    private void releaseScreenLockReceiver() {
        // Nulling the field after unregistering means a second call does not unregister again.
        if (mContext != null && mScreenLockReceiver != null) {
            mContext.unregisterReceiver(mScreenLockReceiver);
            mScreenLockReceiver = null;
        }
        // The stored intent is launched after the receiver is removed, including when the timer
        // calls this on timeout; launch errors are ignored.
        if (mStartIntent != null) {
            try {
                mContext.startActivity(mStartIntent);
            } catch (Exception e) {
                // none
            }
        }
    }

    /**
     * Show map.
     *
     * @param useLatLng being specified by Latitude and longitude on coordinates.
     */
    private void showMap(boolean useLatLng) {
        // Any value other than "1", including null, goes straight to Google Maps.
        if ("1".equals(mMapPresentation.getMapApp())) {
            try {
                StringBuilder builder = new StringBuilder();
                if (useLatLng) {
                    builder.append("waze://?ll=");
                    builder.append(mMapPresentation.getLatitude());
                    builder.append(",");
                    builder.append(mMapPresentation.getLongitude());
                } else {
                    builder.append("waze://?q=");
                    builder.append(mMapPresentation.getLocation());
                }
                showMapWaze(builder.toString());
                return;
            } catch (ActivityNotFoundException e) {
                // none
            }
        }
        // Reached when the map app is not "1", or when ActivityNotFoundException escapes the Waze
        // branch.
        showMapGoogle(useLatLng);
    }

    /**
     * Show the Map(Google).
     *
     * @param useLatLng being specified by Latitude and longitude on coordinates.
     */
    private void showMapGoogle(boolean useLatLng) {
        String iSearch = null;
        Uri geoLocation = null;
        if (useLatLng) {
            // Produces, for example, "geo:35.0,139.0".
            iSearch = "geo:" + mMapPresentation.getLatitude() + "," + mMapPresentation.getLongitude();
            geoLocation = Uri.parse(iSearch);
        } else {
            String location = mMapPresentation.getLocation();
            // A blank or null location leaves geoLocation null, so the intent carries no data and
            // only the package is set.
            if (!StringUtils.isNotBlank(location)) {
                geoLocation = null;
            } else {
                double latitude = mMapPresentation.getLatitude();
                double longitude = mMapPresentation.getLongitude();
                // The value 0,0 is treated as no coordinates, giving "geo:0,0?q=Tokyo"; otherwise
                // the point is included, giving "geo:35.0,139.0?q=Tokyo".
                if (latitude == 0 && longitude == 0) {
                    iSearch = "geo:0,0?q=" + location;
                } else {
                    iSearch = "geo:" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "?q=" + location;
                }
                geoLocation = Uri.parse(iSearch);
            }
        }

        Intent intent;
        if (geoLocation != null) {
            intent = new Intent(Intent.ACTION_VIEW, geoLocation);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }

        // Limits resolution to the Google Maps package, whichever URI was built.
        intent.setPackage("com.google.android.apps.maps");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        delayedStartIntent(intent);
    }

    /**
     * Show the Map(Waze).
     *
     * @param uri String of start Uri to Waze Application.
     */
    private void showMapWaze(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        delayedStartIntent(intent);
    }

    /**
     * Show the Navi.
     */
    private void showNavi() {
        MapRouteType routeType = mMapPresentation.getRouteType();
        String startLocation = mMapPresentation.getStartLocation();
        String goalLocation = mMapPresentation.getGoalLocation();
        String dirflg = convertRoutTypeToDirFlg(routeType);

        // The Waze branch uses only the goal; the start location and route type are not used
        // there.
        if ("1".equals(mMapPresentation.getMapApp())) {
            String uri = "waze://?q=" + goalLocation + "&navigate=yes";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            delayedStartIntent(intent);
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        String strAddr = "http://maps.google.com/maps?saddr=" + startLocation + "&daddr=" + goalLocation + "&dirflg=" + dirflg;
        intent.setData(Uri.parse(strAddr));
        delayedStartIntent(intent);
    }

    /**
     * Start Navi.
     */
    private void startNavi() {
        MapRouteType routeType = mMapPresentation.getRouteType();
        mMapPresentation.getStartLocation();
        String goalLocation = mMapPresentation.getGoalLocation();
        String dirflg = convertRoutTypeToDirFlg(routeType);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targets the navigation activity directly by class name instead of relying on intent
        // resolution.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");

        // For example, goal "B" with CAR gives "google.navigation:q=B&mode=d".
        String addr = "google.navigation:q=" + goalLocation + "&mode=" + dirflg;
        intent.setData(Uri.parse(addr));
        delayedStartIntent(intent);
    }

    /**
     * Wait the screen unlocking.
     */
    private void waitingUnlockScreenTimer() {
        // If a wait is already running, no second timer is started.
        if (mWaitingUnlockScreen) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            // 300 ticks of 100 ms gives a timeout of about 30 seconds.
            int timerCount = 300;

            public void run() {
                mWaitingUnlockScreen = true;
                while (mWaitingUnlockScreen && timerCount > 0) {
                    try {
                        Thread.sleep(100);
                        timerCount--;
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // A still-set flag means the timeout was reached, so the receiver is removed and
                // the stored intent is launched anyway.
                if (mWaitingUnlockScreen) {
                    releaseScreenLockReceiver();
                }
                mWaitingUnlockScreen = false;
            }
        });
        thread.start();
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext recipeContext, PresenterItemListener callback) {
        mMapPresentation = getMapPresentation(presentation);
        // Audio is released before any map app launch, for every presentation type.
        mBtManager.releaseAudioDelayed(false);
        // A non-map presentation is not treated as an error; the method only reports NO_ERROR.
        if (mMapPresentation != null) {
            MapDisplayType type = mMapPresentation.getDisplayType();
            switch (type) {
                case SHOW_MAP:
                    showMap(false);
                    break;
                case SHOW_NAVI:
                    showNavi();
                    break;
                case START_NAVI:
                    startNavi();
                    break;
                case SHOW_MAP_CURRENT_POSITION:
                    showMap(true);
                    break;
                default:
                    break;
            }
        }
        // This is reported immediately, even when the intent is still waiting for the screen to
        // unlock.
        callback.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
    }

    /**
     * Screen unlocking receiver.
     */
    private class UnLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is cleared before releasing, so the polling thread stops without calling
            // release itself.
            mWaitingUnlockScreen = false;
            releaseScreenLockReceiver();
        }
    }
}
