/*
 * Holds at most one FotaImage per integer type in a map, rejecting null and duplicate types on add
 * and throwing when a requested type is missing.
 */
package com.velnenor.hdl.features.fota.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FotaImageStorage {

    /**
     * Keyed by each image's getType() value.
     */
    HashMap<Integer, FotaImage> mImageMap = new HashMap<Integer, FotaImage>();

    public void addFotaImage(FotaImage fotaImage) {
        if (fotaImage == null) {
            throw new IllegalArgumentException("fotaImage may not be null");
        }
        // Replacing an image needs removeFotaImage first, since a second add for the same type
        // throws.
        if (mImageMap.containsKey(fotaImage.getType())) {
            throw new IllegalArgumentException("provider already has a fota image with type "
                    + fotaImage.getType());
        }
        mImageMap.put(fotaImage.getType(), fotaImage);
    }

    public FotaImage getFotaImage(int type) {
        FotaImage image = mImageMap.get(type);
        if (image == null) {
            throw new IllegalArgumentException("No fota image with type " + type
                    + " in the provider");
        }
        return image;
    }

    public List<FotaImage> getFotaImages() {
        // A new list each call, so changing it leaves the map alone; order follows the HashMap,
        // not the images' ordering.
        return new ArrayList<FotaImage>(mImageMap.values());
    }

    public void removeFotaImage(int type) {
        // Removing an absent type does nothing.
        mImageMap.remove(type);
    }

}
