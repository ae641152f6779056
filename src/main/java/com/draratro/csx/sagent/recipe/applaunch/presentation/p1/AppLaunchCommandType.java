/*
 * Transportable enum of app launch commands: a default launch, and opening the settings app.
 */
package com.draratro.csx.sagent.recipe.applaunch.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum AppLaunchCommandType implements Transportable {
    LAUNCH_DEFAULT,

    // 設定アプリの起動
    OPEN_SETTING;
}
