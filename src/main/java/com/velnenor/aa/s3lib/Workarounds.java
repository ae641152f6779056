package com.velnenor.aa.s3lib;

import android.content.Context;
import android.os.Debug;

import java.io.File;

/**
 * Provides several workarounds for development time.
 */
@SuppressWarnings("UnnecessarilyQualifiedStaticUsage")
public class Workarounds {
	/**
	 * Deletes the stored build instance marker so that the library handles
	 * the next start like a package replacement.
	 * Does nothing unless a debugger is connected.
	 *
	 * @param context the context of the application.
	 */
	public static void forceInvokePackageReplaced(Context context) {
		// Only takes effect while a debugger is attached.
		if (!Debug.isDebuggerConnected()) return;
		Utils.log("unknown", LogLevel.Info, "forceInvokePackageReplaced");
		File f = new File(new File(context.getFilesDir(), "s3_instance"),
				"buildInstance");
		//noinspection ResultOfMethodCallIgnored
		f.delete();
	}
}
