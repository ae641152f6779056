/*
 * Holds an AT command received from a headset: the command string, its type code and its
 * arguments, plus a readable toString that names the type.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothHeadset;

import java.util.HashMap;

/**
 * AT command response model. Contain command and its argument.
 */
public class AtResponse {
    private final String command;
    private final Integer cmdType;

    /**
     * Stored and returned as the same array, not copied, so callers share it.
     */
    private final Object[] args;

    public AtResponse(String command, Integer cmdType, Object[] args) {
        this.command = command;
        this.cmdType = cmdType;
        this.args = args;
    }

    public final String getCommand() {
        return command;
    }

    public final Integer getCmdType() {
        return cmdType;
    }

    public final Object[] getArgs() {
        return args;
    }

    public String toString(){
        // Output looks like "cmd:X cmdType:READ args:{1, 2}"; cmdType and args must be non-null
        // here, and an unlisted type code prints as its number.
        StringBuilder sb = new StringBuilder();
        sb.append("cmd:");
        sb.append(this.command);
        sb.append(" cmdType:");
        sb.append(TYPE_NAMES.getTypeName(this.cmdType));
        sb.append(" args:{");
        for(int i = 0; i < this.args.length; i++){
            if(i > 0) sb.append(", ");
            sb.append(this.args[i]);
        }
        sb.append("}");

        return sb.toString();
    }

    private static final CommandTypeNames TYPE_NAMES = new CommandTypeNames();

    /**
     * Raw HashMap from the BluetoothHeadset AT command type constants to their names.
     */
    private static final class CommandTypeNames extends HashMap{
        public CommandTypeNames(){
            put(BluetoothHeadset.AT_CMD_TYPE_READ, "READ");
            put(BluetoothHeadset.AT_CMD_TYPE_TEST, "TEST");
            put(BluetoothHeadset.AT_CMD_TYPE_SET, "SET");
            put(BluetoothHeadset.AT_CMD_TYPE_BASIC, "BASIC");
            put(BluetoothHeadset.AT_CMD_TYPE_ACTION, "ACTION");
        }

        public String getTypeName(Object type){
            // super.get bypasses the overridden get below, which would otherwise call back into
            // this method without end.
            String name = (String)super.get(com.google.common.base.Preconditions.checkNotNull(type));

            return (name == null) ? type.toString() : name;
        }

        /**
         * Lookups through get never return null for a non-null key: unknown keys yield the key's
         * string.
         */
        public Object get(Object var){
            return getTypeName(var);
        }
    }
}
