package com.draratro.csx.sagent.client.service.lib.tts_data_install;

import android.content.Context;

public final class ToshibaG3v1DevelopmentAssetsDataInstallExecutor extends
        ToshibaG3v1BaseDataInstallExecutor {

    public ToshibaG3v1DevelopmentAssetsDataInstallExecutor(Context activityContext,
            Context context) {
        // Reads its config from the bundled assets, so it needs no preference lookup.
        super(activityContext, context, "file:///android_asset/tts-data-config-ja-dev.xml");
    }
}
