package jp.co.draratro.agent.client.model.Accessory;

/**
 * Wearing status of accessory.
 * NOTE: The accessory could be assistant device such as headset device.
 */
public final class AccessoryWearingStatus implements AccessoryStatus {
    private final boolean mIsWorn;

    public AccessoryWearingStatus(boolean isWorn) {
        mIsWorn = isWorn;
    }

    public boolean isWorn() {
        return mIsWorn;
    }
}
