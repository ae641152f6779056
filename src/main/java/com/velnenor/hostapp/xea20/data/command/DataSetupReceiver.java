/*
 * Turns each DataSetupCommand into a series of open, requestMessage, stop and close calls on the
 * DataSetup feature, through one shared instance. getInstance replaces the stored context on every
 * call, and action reads it back, so the context passed in last is the one used. action records
 * each command so that STOP_BACKGROUND_UPDATE can check the one before it. No DataSetup call is
 * made until TutorialSettingsManager reports the voice assistant setup as completed.
 */
package com.velnenor.hostapp.xea20.data.command;

import android.content.Context;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.data.state.DataSetupState;
import com.velnenor.hostapp.xea20.data.state.DataSetupStateProvider;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import java.lang.ref.WeakReference;

/**
 * To control DataSetup according to the events of a specific timing.
 */
public class DataSetupReceiver {

    /**
     * The tag is the command enum's class, so log lines from here carry that name rather than this
     * class's.
     */
    protected static final Class<DataSetupCommand> LOG_TAG = DataSetupCommand.class;

    private static DataSetupReceiver sDataSetupReceiver;

    /**
     * Held weakly so the singleton does not keep the context alive; if it has been collected,
     * get() yields null and that null is passed on.
     */
    private static WeakReference<Context> sContext;

    /**
     * The command from the latest action call; it is read only to derive the previous command.
     */
    private DataSetupCommand mDataSetupCommandId;

    /**
     * Private constructor for Singleton pattern.
     */
    private DataSetupReceiver() {
        // NOP
    }

    /**
     * Gets DataSetupReceiver instance.
     *
     * @param context Weak reference to context.
     * @return single instance of DataSetupReceiver.
     */
    public static DataSetupReceiver getInstance(final Context context) {
        // Overwritten even when the instance already exists.
        sContext = new WeakReference<>(context);
        if (sDataSetupReceiver == null) {
            sDataSetupReceiver = new DataSetupReceiver();
        }
        return sDataSetupReceiver;
    }

    /**
     * Checks whether the state of DataSetup is OFF or not.
     *
     * @return true if the state of DataSetup is OFF, otherwise false.
     */
    private boolean isOffDataSetup() {
        return DataSetupState.OFF.equals(DataSetupStateProvider.getInstance().getState());
    }

    /**
     * Executes DataSetup according to an instruction with a timing.
     *
     * @param dataSetupCommands is an instruction of DataSetup.
     */
    public void action(final DataSetupCommand dataSetupCommands) {
        // Saved before the overwrite below, so that STOP_BACKGROUND_UPDATE compares against the
        // command before it.
        final DataSetupCommand previousCommandId = mDataSetupCommandId;
        mDataSetupCommandId = dataSetupCommands;
        final DataSetup dataSetup;
        final Context context = sContext.get();
        TutorialSettingsManager tutorialSettingsManager
                = new TutorialSettingsManager(context);
        // The command is already recorded here, so a command skipped by this return still counts
        // as the previous one later.
        if (!tutorialSettingsManager.isVoiceAssistantSetupProgressCompleted()) {
            return;
        }
        dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", context);
        switch (mDataSetupCommandId) {
            case POWER_CONNECTED_AND_BT_DISCONNECTED_START:
                // The charge/disconnect start runs only when setup is OFF, so it never interrupts
                // a run that is already going.
                if (isOffDataSetup()) {
                    dataSetup.open();
                    dataSetup.requestMessage(1);
                    dataSetup.requestMessage(3);
                    dataSetup.requestMessage(30);
                }
                break;
            case LAUNCH_APP_UPDATE_CHECK_START:
                dataSetup.open();
                dataSetup.requestMessage(1);
                dataSetup.requestMessage(30);
                break;
            case UI_UPDATE_CHECK_START:
                // When setup is not OFF, the current run is stopped and closed before the fresh
                // open, so this request replaces it.
                if (!isOffDataSetup()) {
                    dataSetup.open();
                    dataSetup.stop();
                    dataSetup.close();
                }
                dataSetup.open();
                dataSetup.requestMessage(1);
                dataSetup.requestMessage(30);
                break;
            case UI_DOWNLOAD_AND_UPDATE_START:
                if (!isOffDataSetup()) {
                    dataSetup.open();
                    dataSetup.stop();
                    dataSetup.close();
                }
                dataSetup.open();
                dataSetup.requestMessage(2);
                dataSetup.requestMessage(30);
                break;
            case SELECT_FALLBACK_LANGUAGE:
                if (!isOffDataSetup()) {
                    dataSetup.open();
                    dataSetup.stop();
                    dataSetup.close();
                }
                dataSetup.open();
                dataSetup.requestMessage(4);
                break;
            case FORCE_STOP:
                dataSetup.open();
                dataSetup.stop();
                dataSetup.close();
                break;
            // For example, POWER_CONNECTED_AND_BT_DISCONNECTED_START followed by this command
            // stops setup, but LAUNCH_APP_UPDATE_CHECK_START followed by it does nothing.
            case STOP_BACKGROUND_UPDATE:
                // Stops only when the previous command started a background update.
                if (previousCommandId
                        == DataSetupCommand.POWER_CONNECTED_AND_BT_DISCONNECTED_START) {
                    dataSetup.open();
                    dataSetup.stop();
                    dataSetup.close();
                }
                break;
            default:
                break;
        }
        // Logged for every command that passes the tutorial check, including those that change
        // nothing.
        HostAppLog.d(LOG_TAG, "Executed action() command: %s", dataSetupCommands.name());
    }
}
