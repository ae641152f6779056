/*
 * Exposes each device command as one method that sends a kind code, a name and an optional text
 * argument through the shared CommandFramework's writeSuzakuCommand. Arguments always travel as
 * text: booleans become "1" or "0", ints become decimal strings via String.valueOf, and null means
 * the command carries no argument. Every method returns true and discards whatever the write call
 * yields, so a true result says nothing about delivery. Any reply is not returned here and is not
 * read by this class.
 */
package com.cymevan.spritzer.commandframework;

public class SuzakuCommandApi {
    /**
     * Text forms of on/off flags, shared by every toggle so all commands encode booleans the same
     * way.
     */
    private static final String TRUE_STR = "1";
    private static final String FALSE_STR = "0";
    /**
     * Framework every command goes through; the constructor does not check it, so a null framework
     * only fails, with a NullPointerException, on the first command call.
     */
    private CommandFramework mCmdFW;

    public SuzakuCommandApi(CommandFramework fw) {
        mCmdFW = fw;
    }

    public boolean EnterFotaMode() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.ENTER_FOTA_MODE.getKind(),
            SuzakuCommands.ENTER_FOTA_MODE.getName(),
            null
            );
        return true;
    }

    /**
     * Sends the same kind and name as EnterFotaMode; only the "CANCEL" argument, in place of null,
     * tells the device to abort.
     */
    public boolean AbortEnteringFotaMode() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.ENTER_FOTA_MODE.getKind(),
            SuzakuCommands.ENTER_FOTA_MODE.getName(),
            "CANCEL"
            );
        return true;
    }

    public boolean GetLastCrashLog() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.GET_LAST_CRASH_LOG.getKind(),
            SuzakuCommands.GET_LAST_CRASH_LOG.getName(),
            null
            );
        return true;
    }

    public boolean ForceCrash() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.FORCE_CRASH.getKind(),
            SuzakuCommands.FORCE_CRASH.getName(),
            null
            );
        return true;
    }

    public boolean GetBothFirmwareVersion() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.GET_BOTH_FIRMWARE_VERSION.getKind(),
            SuzakuCommands.GET_BOTH_FIRMWARE_VERSION.getName(),
            null
            );
        return true;
    }

    public boolean GetWearStatus() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.WEARING_DETECTION.getKind(),
            SuzakuCommands.WEARING_DETECTION.getName(),
            null);
        return true;
    }

    /**
     * StartTram13 and StopTram13 share TRAM_13 and differ only in the "1" or "0" argument.
     */
    public boolean StartTram13() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.TRAM_13.getKind(),
            SuzakuCommands.TRAM_13.getName(),
            TRUE_STR
            );
        return true;
    }

    public boolean StopTram13() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.TRAM_13.getKind(),
            SuzakuCommands.TRAM_13.getName(),
            FALSE_STR
            );
        return true;
    }

    /**
     * Both branches send the same command and differ only in the argument, which gives the same
     * result as passing enable ? TRUE_STR : FALSE_STR, the form EnableDrc uses.
     */
    public boolean MusicGestureControl(boolean enable) {
        if (enable) {
            mCmdFW.writeSuzakuCommand(
                SuzakuCommands.MUSIC_GESTURE_CONTROL.getKind(),
                SuzakuCommands.MUSIC_GESTURE_CONTROL.getName(),
                TRUE_STR
                );
        } else {
            mCmdFW.writeSuzakuCommand(
                SuzakuCommands.MUSIC_GESTURE_CONTROL.getKind(),
                SuzakuCommands.MUSIC_GESTURE_CONTROL.getName(),
                FALSE_STR
                );
        }
        return true;
    }

    public boolean CallGestureControl(boolean enable) {
        if (enable) {
            mCmdFW.writeSuzakuCommand(
                SuzakuCommands.CALL_GESTURE_CONTROL.getKind(),
                SuzakuCommands.CALL_GESTURE_CONTROL.getName(),
                TRUE_STR
                );
        } else {
            mCmdFW.writeSuzakuCommand(
                SuzakuCommands.CALL_GESTURE_CONTROL.getKind(),
                SuzakuCommands.CALL_GESTURE_CONTROL.getName(),
                FALSE_STR
                );
        }
        return true;
    }

    public boolean ClearPhaseControl(boolean enable) {
        if (enable) {
            mCmdFW.writeSuzakuCommand(
                SuzakuCommands.CLEAR_PHASE_CONTROL.getKind(),
                SuzakuCommands.CLEAR_PHASE_CONTROL.getName(),
                TRUE_STR
                );
        } else {
            mCmdFW.writeSuzakuCommand(
                SuzakuCommands.CLEAR_PHASE_CONTROL.getKind(),
                SuzakuCommands.CLEAR_PHASE_CONTROL.getName(),
                FALSE_STR
                );
        }
        return true;
    }

    /**
     * The value is not range-checked: language 3 sends "3", and a negative value such as -3 sends
     * "-3".
     */
    public boolean SetLanguage(int language) {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.SET_LANGUAGE.getKind(),
            SuzakuCommands.SET_LANGUAGE.getName(),
            String.valueOf(language)
            );
        return true;
    }

    public boolean SetSoundMode(int mode) {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.CHANGE_SOUND_MODE.getKind(),
            SuzakuCommands.CHANGE_SOUND_MODE.getName(),
            String.valueOf(mode)
            );
        return true;
    }

    public boolean GetBatteryLevels() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.GET_BATTERY_LEVELS.getKind(),
            SuzakuCommands.GET_BATTERY_LEVELS.getName(),
            null);

        return true;
    }

    public boolean StartGestureDetection() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.GESTURE_DETECTION.getKind(),
            SuzakuCommands.GESTURE_DETECTION.getName(),
            TRUE_STR
            );
        return true;
    }

    public boolean StopGestureDetection() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.GESTURE_DETECTION.getKind(),
            SuzakuCommands.GESTURE_DETECTION.getName(),
            FALSE_STR
            );
        return true;
    }

    /**
     * The int is sent as decimal text, so 12 becomes the argument "12".
     */
    public boolean EnableVolumeSync(int volume) {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.ENABLE_VOLUME_SYNC.getKind(),
            SuzakuCommands.ENABLE_VOLUME_SYNC.getName(),
            String.valueOf(volume)
            );
        return true;
    }

    public boolean FinishSendingCallerNameReadoutFile() {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.FINISH_SENDING_CALLER_NAME_READOUT_FILE.getKind(),
            SuzakuCommands.FINISH_SENDING_CALLER_NAME_READOUT_FILE.getName(),
            null
            );
        return true;
    }

    /**
     * Packs two flags into one space-separated argument with walkandtalk first, so (true, false)
     * sends "1 0" and (false, true) sends "0 1".
     */
    public boolean EnableTouchControl(boolean walkandtalk, boolean run) {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.ENABLE_TOUCH_CONTROL.getKind(),
            SuzakuCommands.ENABLE_TOUCH_CONTROL.getName(),
            (walkandtalk ? TRUE_STR : FALSE_STR ) + " " +
            (run ? TRUE_STR : FALSE_STR )
            );
        return true;
    }

    /**
     * The codec number is sent unchecked as decimal text, e.g. 2 becomes "2".
     */
    public boolean SetA2dpCodec(int codec) {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.SET_A2DP_CODEC.getKind(),
            SuzakuCommands.SET_A2DP_CODEC.getName(),
            String.valueOf(codec)
            );
        return true;
    }

    public boolean SetVrScoAudioParam(int param) {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.SET_VR_SCO_AUDIO_PARAM.getKind(),
            SuzakuCommands.SET_VR_SCO_AUDIO_PARAM.getName(),
            String.valueOf(param)
            );
        return true;
    }

    /**
     * Single flag sent as "1" or "0"; note this command uses kind ADO, not NOM.
     */
    public boolean EnableDrc(boolean param) {
        mCmdFW.writeSuzakuCommand(
            SuzakuCommands.ENABLE_DRC.getKind(),
            SuzakuCommands.ENABLE_DRC.getName(),
            param ? TRUE_STR : FALSE_STR
            );
        return true;
    }
}
