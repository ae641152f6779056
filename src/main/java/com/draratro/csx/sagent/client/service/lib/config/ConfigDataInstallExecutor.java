/*
 * Sets up a data install executor whose files sit in the plugin context's files directory. The
 * installed file is named localName and the download file is localName plus ".download", so "cfg"
 * gives "cfg" and "cfg.download".
 */
package com.draratro.csx.sagent.client.service.lib.config;

import android.content.Context;

import com.draratro.csx.sagent.client.data_install.data_install_executor.DataInstallExecutor;
import com.draratro.csx.sagent.util.SAgentConfigLoader;

import java.io.File;

public class ConfigDataInstallExecutor extends DataInstallExecutor {
    public ConfigDataInstallExecutor(final Context serviceContext, final Context pluginContext, final String putDirName, final String localName) {
        super(serviceContext, pluginContext, putDirName, localName, new File(pluginContext.getFilesDir(), localName).getAbsolutePath(), new File(pluginContext.getFilesDir(), localName + ".download").getAbsolutePath(), getZipPassword(pluginContext));
    }

    /**
     * Reads the properties on each construction and returns the value stored under
     * DOWNLOADED_RESOURCE_ZIP_PASS.
     */
    private static String getZipPassword(final Context context) {
        final String passward = SAgentConfigLoader.loadProperties2(context).get("DOWNLOADED_RESOURCE_ZIP_PASS");
        return passward;
    }
}
