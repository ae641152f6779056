package com.velnenor.hostapp.xea20.mtbf;

/**
 * Sends information about accessory crashes and status to {@link
 * DropBoxManager} for MTBF reporting.
 */
public interface MtbfSender {
    
    /**
     * Stores accessory crash information in {@link DropBoxManager}.
     *
     * @param softwareVersion Software version of the accessory
     * @param slaveSoftwareVersion Software version of the slave in the accessory (if applicable)
     * @param address MAC address of the accessory
     * @param reason Crash reason code
     */
    public void sendAccessoryCrashInfo(String softwareVersion, String slaveSoftwareVersion, String address, int reason);
    /**
     * Stores accessory crash information in {@link DropBoxManager}.
     *
     * @param softwareVersion Software version of the accessory
     * @param slaveSoftwareVersion Software version of the slave in the accessory (if applicable)
     * @param address MAC address of the accessory
     * @param crashLog String representation of accessory crash reason
     */
    public void sendAccessoryCrashInfo(String softwareVersion, String slaveSoftwareVersion, String address, String crashLog);
    
    /**
     * Stores accessory status information in {@link DropBoxManager}.
     *
     * @param softwareVersion Software version of the accessory
     * @param slaveSoftwareVersion Software version of the slave in the accessory (if applicable)
     * @param address MAC address of the accessory
     */
    public void sendAccessoryStatusInfo(String softwareVersion, String slaveSoftwareVersion, String address);
}
