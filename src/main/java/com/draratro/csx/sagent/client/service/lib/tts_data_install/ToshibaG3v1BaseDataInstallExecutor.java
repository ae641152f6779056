/*
 * Supplies the shared setup for a family of data install executors. Each concrete subclass passes
 * only a base URI. This constructor adds the fixed data file name, a final path and a temporary
 * path under the app's files directory, and a key built from a table of character codes. The two
 * paths differ only by the ".download" suffix, so both sit side by side in the same directory.
 */
package com.draratro.csx.sagent.client.service.lib.tts_data_install;

import android.content.Context;

import com.draratro.csx.sagent.client.data_install.data_install_executor.DataInstallExecutor;

import java.io.File;
import java.io.UnsupportedEncodingException;

public abstract class ToshibaG3v1BaseDataInstallExecutor extends DataInstallExecutor {

    private static final String DATA_FILE_NAME = "mirai-default-ja_JP";

    private static final String TEMP_DATA_FILE_NAME = DATA_FILE_NAME + ".download";

    // Character codes of the key passed to the data installer
    private static final int[] DATA_KEY_CODES = new int[] {
            112, 108, 97, 99, 101, 104, 111, 108, 100, 101, 114, 107, 101, 121
    };

    /**
     * Narrows each entry of the code table to a byte and decodes the resulting byte array as
     * UTF-8. The literal names indices 0 through 13 one by one, so if the table changes length
     * this list must change with it. The method is static because it runs inside the super()
     * argument list, before any instance exists.
     */
    private static String createDataKey() {
        try {
            return new String(new byte[] {
                    (byte)DATA_KEY_CODES[0],
                    (byte)DATA_KEY_CODES[1],
                    (byte)DATA_KEY_CODES[2],
                    (byte)DATA_KEY_CODES[3],
                    (byte)DATA_KEY_CODES[4],
                    (byte)DATA_KEY_CODES[5],
                    (byte)DATA_KEY_CODES[6],
                    (byte)DATA_KEY_CODES[7],
                    (byte)DATA_KEY_CODES[8],
                    (byte)DATA_KEY_CODES[9],
                    (byte)DATA_KEY_CODES[10],
                    (byte)DATA_KEY_CODES[11],
                    (byte)DATA_KEY_CODES[12],
                    (byte)DATA_KEY_CODES[13]
            }, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; it
            // only turns the checked exception into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    protected ToshibaG3v1BaseDataInstallExecutor(Context activityContext,
            Context context, String dataBaseUri) {
        // Both paths are resolved against context.getFilesDir(), not the activity context, so they
        // point into that context's private storage.
        super(activityContext, context, dataBaseUri, DATA_FILE_NAME,
                new File(context.getFilesDir(), DATA_FILE_NAME).getAbsolutePath(),
                new File(context.getFilesDir(), TEMP_DATA_FILE_NAME).getAbsolutePath(),
                createDataKey());

    }
}
