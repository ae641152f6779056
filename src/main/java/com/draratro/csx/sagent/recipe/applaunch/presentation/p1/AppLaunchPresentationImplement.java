/*
 * Mutable final implementation of the p1 AppLaunchPresentation; each getter returns a field filled
 * by its setter, stored by reference with no checks and null until that setter runs.
 */
package com.draratro.csx.sagent.recipe.applaunch.presentation.p1;

import com.draratro.csx.sagent.recipe.applaunch.presentation.p1.container.AppLaunchItem;

public final class AppLaunchPresentationImplement extends AppLaunchPresentation {
    private AppLaunchCommandType mAppLaunchCommandType;
    private AppLaunchItem mAppLaunchItem;
    
    @Override
    public AppLaunchCommandType getAppLaunchCommandType() {
        return mAppLaunchCommandType;
    }
    
    @Override
    public AppLaunchItem getAppLaunchItem() {
        return mAppLaunchItem;
    }
    
    public void setAppLaunchCommandType(AppLaunchCommandType appLaunchCommandType) {
        this.mAppLaunchCommandType = appLaunchCommandType;
    }
    
    public void setAppLaunchItem(AppLaunchItem appLaunchItem) {
        this.mAppLaunchItem = appLaunchItem;
    }
}
