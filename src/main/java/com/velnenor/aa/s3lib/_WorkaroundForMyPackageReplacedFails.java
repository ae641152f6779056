/*
 * Detects that the installed build has changed since the previous run and, if so, calls the core's
 * _pseudo_BOOT_COMPLETED. check reads a build identifier from the application's metadata and
 * compares it with the line stored in files/s3_instance/buildInstance. It then rewrites that file
 * with the current identifier. Only watch points entered from outside do any work, and the static
 * checked flag makes every later call in the same process return at once.
 */
package com.velnenor.aa.s3lib;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

class _WorkaroundForMyPackageReplacedFails {
    private static boolean checked = false;

    static void check(Context context, final S3Core mCore, S3Core.WatchPoint watchPoint) {
        if(!watchPoint.enterFromExternal) {
            return;
        }

        if(checked) {
            return;
        }
        // The flag is set before any early return, so a missing metadata value or a failed mkdirs
        // is not retried in this process.
        checked = true;

        String buildInstance = null;
        try {
            // Any exception here, including a NullPointerException when the app has no metadata
            // bundle, leaves buildInstance null and ends the check.
            buildInstance = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData
                    .getString("com.velnenor.aa.s3lib.buildInstance", null);
        } catch (Exception e) {
            // nop
        }

        if(buildInstance == null) {
            return;
        }

        File dir = new File(context.getFilesDir(), "s3_instance");
        if(!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, "buildInstance");

        // For Boot the stored value is not compared, so _pseudo_BOOT_COMPLETED is not called and
        // the file is only refreshed below.
        if(watchPoint == S3Core.WatchPoint.Boot) {
            Utils.log(mCore, LogLevel.Info, "_WorkaroundForMyPackageReplacedFails: received WatchPoint.Boot");
        } else {
            String prvBuildInstance;
            try {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                    prvBuildInstance = reader.readLine();
                }
            }
            catch(FileNotFoundException e) {
                // A missing file, as on the first run, becomes null, which never equals the
                // non-null buildInstance, so that run triggers _pseudo_BOOT_COMPLETED.
                prvBuildInstance = null;
            }
            catch(Exception e) {
                Utils.log(mCore, LogLevel.Error, "failed to read file: " + file.getPath(), e);
                // Returning before the write keeps the previously stored identifier when the file
                // cannot be read.
                return;
            }

            if(!buildInstance.equals(prvBuildInstance)) {
                Utils.log(mCore, LogLevel.Info, "_WorkaroundForMyPackageReplacedFails: package replaced");
                mCore._pseudo_BOOT_COMPLETED();
            }
        }
        Utils.log(mCore, LogLevel.Info, "_WorkaroundForMyPackageReplacedFails: buildInstance = " + buildInstance);
        try {
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                // The trailing newline lets readLine return exactly the identifier on the next
                // run.
                writer.write(buildInstance + "\n");
            }
        }
        catch(Exception e) {
            Utils.log(mCore, LogLevel.Error, "failed to write file: " + file.getPath(), e);
        }
    }
}
