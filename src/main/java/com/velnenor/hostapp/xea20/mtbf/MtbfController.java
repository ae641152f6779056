package com.velnenor.hostapp.xea20.mtbf;

/**
 * Controls all Accessory related communication with the back-end to enable Mean Time Between Failure
 * (MTBF) reporting.
 */
public class MtbfController implements MtbfSender {

    /**
     * Use this name to obtain this controller:
     * {@link Feature#get(String, android.content.Context)}
     */
    public static final String FEATURE_NAME = "hostapp_feature_mtbf";

    /**
     * Every call is forwarded unchanged to this sender. Nothing is checked for null here.
     */
    private MtbfSender mMtbfSender;

    /**
     * Constructor to set the {@link MtbfSender} that calls are delegated to.
     * 
     * @param mtbfSender Reference to a {@link MtbfSender} object to use for sending.
     */
    public MtbfController(MtbfSender mtbfSender) {
        mMtbfSender = mtbfSender;
    }


    /**
     * Forwards the numeric crash reason as given.
     */
    @Override
    public void sendAccessoryCrashInfo(String softwareVersion, String slaveSoftwareVersion,
                                       String address, int crashReason) {
        mMtbfSender.sendAccessoryCrashInfo(softwareVersion, slaveSoftwareVersion, address, crashReason);
    }

    /**
     * Forwards the text crash log as given.
     */
    @Override
    public void sendAccessoryCrashInfo(String softwareVersion, String slaveSoftwareVersion,
                                       String address, String crashLog) {
        mMtbfSender.sendAccessoryCrashInfo(softwareVersion, slaveSoftwareVersion, address, crashLog);
    }

    /**
     * Forwards a status report. No crash fields are involved.
     */
    @Override
    public void sendAccessoryStatusInfo(String softwareVersion, String slaveSoftwareVersion, String address) {
        mMtbfSender.sendAccessoryStatusInfo(softwareVersion, slaveSoftwareVersion, address);
    }
}
