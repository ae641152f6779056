/*
 * Abstract app launch presentation that exposes a command type and the AppLaunchItem describing
 * the app to launch.
 */
package com.draratro.csx.sagent.recipe.applaunch.presentation.p1;

import com.draratro.csx.sagent.recipe.applaunch.presentation.p1.container.AppLaunchItem;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

public abstract class AppLaunchPresentation extends BasePresentation {
    /**
     * @return AppLaunchCommandType.
     */
    public abstract AppLaunchCommandType getAppLaunchCommandType();
    
    /**
     * The item carries the display name, package name and class name of the target app.
     */
    public abstract AppLaunchItem getAppLaunchItem();
    
}
