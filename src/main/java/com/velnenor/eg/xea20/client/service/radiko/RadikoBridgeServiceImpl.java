/*
 * Controls an external media app: pause, next and previous are sent as system media key presses
 * through AudioManager, while play launches an activity in the app with an explicit intent. play
 * runs only after isAvailable confirms that the installed package has exactly one signing
 * certificate, that the SHA-256 of that certificate matches RADIKO_KEY_HASH, and that its version
 * code is at least MINIMUM_VERSION_CODE. The only state is the Context given at construction,
 * which is used for system services, package lookups and starting the activity.
 */
package com.velnenor.eg.xea20.client.service.radiko;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.radiko.RadikoBridgeService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * BridgeService implementation for Radiko plugin.
 */
public class RadikoBridgeServiceImpl implements RadikoBridgeService {
    private static final Class<?> CLASS_TAG = RadikoBridgeServiceImpl.class;

    private static final String RADIKO_PKG_NAME = "jp.radiko.Player";

    /**
     * Compared with byte2hex output, so it must stay as 64 uppercase hex digits (a 32-byte digest)
     * with no separators.
     */
    private static final String RADIKO_KEY_HASH =
            "566B577514AE84D18EB149CC9B8E56B23FB75E2A27998414BA73AFADEF796912";

    /**
     * The installed versionCode must be at least this, so 71 is rejected and 72 is accepted.
     */
    private static final int MINIMUM_VERSION_CODE = 72;

    private Context mContext;

    /**
     * constructor.
     *
     * @param context {@link Context} instance
     */
    public RadikoBridgeServiceImpl(Context context) {
        mContext = context;
    }

    /**
     * Get audio manager.
     *
     * @return {@link AudioManager}
     */
    private AudioManager getAudioManager() {
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Send media key event.
     *
     * @param keyCode {@link KeyEvent#KEYCODE_MEDIA_PAUSE}, {@link KeyEvent#KEYCODE_MEDIA_NEXT},
     * {@link KeyEvent#KEYCODE_MEDIA_PREVIOUS}
     */
    private void sendMediaKeyEvent(int keyCode) {
        AudioManager am = getAudioManager();
        // The down event is followed by an up event with the same code, so the pair is delivered
        // as one complete key press.
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        am.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Convert a byte array to hex string
     */
    private static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        StringBuilder str = new StringBuilder();
        // Each byte is boxed, so %02X prints it as unsigned two-digit uppercase hex. For example,
        // {0x0A, -1} becomes "0AFF".
        for (Byte element : bytes) {
            str.append(String.format("%02X", element.byteValue()));
        }

        return str.toString();
    }

    /**
     * Compute SHA-256
     */
    private static byte[] computeSha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(data);
        }catch (NoSuchAlgorithmException e) {
            // A null result goes into byte2hex, which returns null. The equals check in
            // isAvailable then fails, so the app counts as unavailable when SHA-256 is missing.
            return null;
        }
    }

    /*------------------------------------------------------------------------*
     * RadikoBridgeService Interface
     *------------------------------------------------------------------------*/
    @Override
    public boolean isAvailable() {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(RADIKO_PKG_NAME, PackageManager.GET_SIGNATURES);
            // Exactly one certificate is required so that the single hash below covers the whole
            // signing identity. Zero or several certificates return false.
            if (info.signatures.length != 1) {
                EgfwLog.d(CLASS_TAG, "It has more than one signature certificate. "
                        + "This is unexpected.");
                return false;
            }

            final byte[] sha256 = computeSha256(info.signatures[0].toByteArray());
            if (!RADIKO_KEY_HASH.equals(byte2hex(sha256))) {
                EgfwLog.d(CLASS_TAG, "Hash is not matched with correct package. "
                        + "The package may be malicious one.");
                return false;
            }

            if (info.versionCode >= MINIMUM_VERSION_CODE) {
                return true;
            } else {
                EgfwLog.d(CLASS_TAG, "Version of Radiko app is too old. : " + info.versionCode);
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package ends here and falls through to the final false.
            EgfwLog.d(CLASS_TAG, RADIKO_PKG_NAME + " not found");
        }
        return false;
    }

    @Override
    public void pause() {
        // Pause, next and previous do not check isAvailable. The key goes to whichever app
        // currently receives media buttons.
        sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    @Override
    public void play() {
        // Unlike the media key methods, play first runs the full signature and version check, and
        // does nothing when that check fails.
        if (isAvailable()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(
                    new ComponentName(RADIKO_PKG_NAME, RADIKO_PKG_NAME + ".ActCustomSchema"));
            // This flag is needed for startActivity from a Context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This replaces the ACTION_VIEW passed to the constructor, so the activity receives
            // the background start action.
            intent.setAction("jp.radiko.player.ACTION_BACKGROUND_START");

            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                EgfwLog.e(CLASS_TAG, RADIKO_PKG_NAME + " not found. Could not start playing");
            }
        }
    }

    @Override
    public void skipToNext() {
        sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Override
    public void skipToPrev() {
        sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }
}
