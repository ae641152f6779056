/*
 * Checks that a generic AT response is a +XEVENT result and decodes its four arguments into three
 * voice-processing flags and an audio device. The constructor is private, so the static parse
 * method is the only way to build an instance. parse copies the command, type and arguments into a
 * new object, runs its checks in a fixed order and throws ParseException at the first one that
 * fails. The getters only read the fields that parse filled in.
 */
package jp.co.draratro.agent.client.audio.bt.xevent;

import java.text.ParseException;

import jp.co.draratro.agent.client.audio.bt.AtResponse;
import jp.co.draratro.agent.client.audio.bt.AudioDevice;

/**
 * Response: XEVENT result.
 */
public final class XEventResponse extends AtResponse { // NOPMD

    /**
     * Set together with noiseSuppress and autoGain from the code in the second argument; none of
     * the codes C01 to C06 turns on both echo cancel and noise suppress.
     */
    private boolean echoCancel;

    private boolean noiseSuppress;

    private boolean autoGain;

    /**
     * Filled in last, only after every string check has passed.
     */
    private AudioDevice device;

    /**
     * Create instance.
     *
     * @param commandString command
     * @param numberOfArgs  number of argument
     * @param args          argument
     */
    private XEventResponse(final String commandString, final Integer numberOfArgs, final Object[] args) { // NOPMD
        super(commandString, numberOfArgs, args); // NOPMD
    }

    /**
     * Return instance when analyze success.
     *
     * @param atResponse at response
     * @return instance of XEventResponse
     * @throws ParseException analyze failure.
     */
    public static XEventResponse parse(final AtResponse atResponse) throws ParseException { // NOPMD

        final String commandString = atResponse.getCommand();
        // The value from getCmdType is the one the check below requires to be exactly 2; if it is
        // null, intValue throws NullPointerException rather than ParseException.
        final Integer numberOfArgs = atResponse.getCmdType();
        final Object[] args = atResponse.getArgs();
        final XEventResponse result = new XEventResponse(commandString, numberOfArgs, args);

        // Each failed check uses its own error offset, 0 through 5 in check order, so the offset
        // tells which field was rejected; the message is the response's toString.
        if (false == "+XEVENT".equals(commandString)) {
            throw new ParseException(atResponse.toString(), 0); // NOPMD
        }
        if (2 != numberOfArgs.intValue()) {
            throw new ParseException(atResponse.toString(), 1); // NOPMD
        }
        // Requiring exactly four arguments keeps the index reads below in range.
        if (args.length != 4) {
            throw new ParseException(atResponse.toString(), 2); // NOPMD
        }
        if (false == "S_VC".equals(args[0])) {
            throw new ParseException(atResponse.toString(), 3); // NOPMD
        }
        // The second argument picks one of six fixed flag combinations. For example, C04 gives
        // echo cancel and auto gain on with noise suppress off. Any other value fails with offset
        // 4.
        if ("C01".equals(args[1])) {
            result.echoCancel = false;
            result.noiseSuppress = true;
            result.autoGain = false;
        } else if ("C02".equals(args[1])) {
            result.echoCancel = false;
            result.noiseSuppress = true;
            result.autoGain = true;
        } else if ("C03".equals(args[1])) {
            result.echoCancel = true;
            result.noiseSuppress = false;
            result.autoGain = false;
        } else if ("C04".equals(args[1])) {
            result.echoCancel = true;
            result.noiseSuppress = false;
            result.autoGain = true;
        } else if ("C05".equals(args[1])) {
            result.echoCancel = false;
            result.noiseSuppress = false;
            result.autoGain = false;
        } else if ("C06".equals(args[1])) {
            result.echoCancel = false;
            result.noiseSuppress = false;
            result.autoGain = true;
        } else {
            throw new ParseException(atResponse.toString(), 4); // NOPMD
        }
        if (false == "AM".equals(args[2])) {
            throw new ParseException(atResponse.toString(), 5); // NOPMD
        }
        // A fourth argument that is not a String reaches AudioDevice.parse as an empty string
        // instead of failing the cast.
        result.device = AudioDevice.parse(args[3] instanceof String ? String.class.cast(args[3]) : ""); // NOPMD
        return result;
    }

    public AudioDevice getDevice() {
        return device;
    }

    public boolean isEchoCancel() {
        return echoCancel;
    }

    public boolean isNoiseSuppress() {
        return noiseSuppress;
    }

    public boolean isAutoGain() {
        return autoGain;
    }

}
