/*
 * Recipe function states for app launch: running the app, or cancelling.
 */
package com.draratro.csx.sagent.recipe.applaunch.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

public enum AppLaunchFunctionState implements RecipeFunctionState {
    // アプリ実行
    EXEC_APP,
    // キャンセル
    CANCEL;
}
