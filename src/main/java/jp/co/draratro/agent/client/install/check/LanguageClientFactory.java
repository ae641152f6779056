/*
 * Each createClient call builds a new AssetInstallClient as the LanguageManager, passing null as
 * its middle argument.
 */
package jp.co.draratro.agent.client.install.check;

import android.content.Context;

public enum LanguageClientFactory {
    INSTANCE;

    public static LanguageManager createClient(Context context, InstallCheckListener listener) {
        return new AssetInstallClient(context, null, listener);
    }
}
