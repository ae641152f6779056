/*
 * Exposes a firmware image bundled as an Android raw resource through the FotaImage interface. The
 * raw bytes are read lazily: the first call to getBlockData or getFirmwareSize streams the
 * resource from getInputStream into a byte array held in mFirmwareData, and later calls reuse that
 * array. The version string comes from a string resource and is turned into a number by
 * getVersionCode, which compareTo uses to order images. Equality compares the resources, the
 * resource id, the loaded bytes and the version code.
 */
package com.velnenor.hostapp.xea20.content;

import android.content.Context;
import android.content.res.Resources;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.storage.FotaImage;
import com.velnenor.hostapp.xea20.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Xea20FotaImage implements FotaImage {
    /**
     * Value that getType reports for every instance.
     */
    public static final int FOTA_IMAGE_TYPE = 0;

    private static final Class LOG_TAG = Xea20FotaImage.class;

    private final Resources mResources;
    private final int mImageRawResId;
    /**
     * Null until intFirmwareData reads the resource successfully; it stays null after a read
     * failure, so the next call tries again.
     */
    private byte[] mFirmwareData;

    public Xea20FotaImage(final Context context, final int imageRawResId) {
        mResources = context.getResources();
        mImageRawResId = imageRawResId;
    }

    /**
     * Loads the whole raw resource into mFirmwareData and returns at once when it is already
     * loaded.
     */
    private void intFirmwareData() {
        if (mFirmwareData != null) {
            return;
        }

        InputStream in = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            in = this.getInputStream();
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);

            // Copies in 4096-byte chunks until read returns -1 at end of stream, writing only the
            // number of bytes actually read each time.
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                dos.write(buffer, 0, length);
            }

            mFirmwareData = bos.toByteArray();
        } catch (final IOException e) {
            // On a read failure the error is only logged and mFirmwareData keeps its null value.
            HostAppLog.d(LOG_TAG, "IOException while reading fw image");
        } finally {
            // Streams are closed in reverse order of creation, each in its own try, so one failing
            // close does not skip the others.
            if (dos != null) {
                try {
                    dos.close();
                } catch (final IOException e) {
                    // Ignored
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (final IOException e) {
                    // Ignored
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    // Ignored
                }
            }
        }
    }

    @Override
    public int compareTo(final FotaImage another) {
        // Equal images rank 0; otherwise images are ordered by version code, so 1002003 sorts
        // after 1002002.
        if (equals(another)) {
            return 0;
        }

        return Integer.compare(getVersionCode(), another.getVersionCode());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Xea20FotaImage that = (Xea20FotaImage) o;

        if (mImageRawResId != that.mImageRawResId) {
            return false;
        }

        if (mResources != null ? !mResources.equals(that.mResources) : that.mResources != null) {
            return false;
        }

        // Both arrays still null because neither image has been loaded counts as equal.
        if (!Arrays.equals(mFirmwareData, that.mFirmwareData)) {
            return false;
        }

        return getVersionCode() == that.getVersionCode();
    }

    @SuppressWarnings("unused")
    public byte[] getBlockData(final int offset, final int length) {
        this.intFirmwareData();

        // With no data, whether the load failed or the resource is empty, an empty array comes
        // back instead of a block.
        if (mFirmwareData != null && mFirmwareData.length > 0) {
            final byte[] blockData = new byte[length];
            // The caller must keep offset plus length within the firmware size, or
            // System.arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(mFirmwareData, offset, blockData, 0, length);
            return blockData;
        }

        return new byte[0];
    }

    @Override
    public int getChecksum() {
        return 0;
    }

    @SuppressWarnings("unused")
    public int getFirmwareSize() {
        this.intFirmwareData();

        // Reports 0 when the resource could not be read.
        return mFirmwareData == null ? 0 : mFirmwareData.length;
    }

    @Override
    public InputStream getInputStream() {
        // Opens a new stream on each call; the caller owns it and must close it, as
        // intFirmwareData does.
        return mResources.openRawResource(mImageRawResId);
    }

    @Override
    public String getTargetHardware() {
        // This image does not specify targeted hardware
        return null;
    }

    @Override
    public int getType() {
        return FOTA_IMAGE_TYPE;
    }

    @Override
    public String getVersion() {
        return mResources.getString(R.string.bundled_firmware_app_version);
    }

    @Override
    public int getVersionCode() {
        // Expects at least three dot-separated numeric parts; fewer parts throw
        // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
        String[] split = getVersion().split("\\.");

        int versionCodeMajor = 0;
        int versionCodeMinor = 0;
        int versionCodeBuild = 0;

        // Weights 1000000, 1000 and 1, e.g. "1.2.3" gives 1002003; minor and build parts up to 999
        // keep their order.
        return versionCodeMajor + Integer.parseInt(split[0]) * 1000000
                + versionCodeMinor + Integer.parseInt(split[1]) * 1000
                + versionCodeBuild + Integer.parseInt(split[2]);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, except the version code, using the usual multiplier
        // of 31.
        int result = (mResources != null ? mResources.hashCode() : 0);
        result = 31 * result + mImageRawResId;
        result = 31 * result + Arrays.hashCode(mFirmwareData);
        return result;
    }
}
