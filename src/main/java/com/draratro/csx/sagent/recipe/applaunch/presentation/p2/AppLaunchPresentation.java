/*
 * Abstract p2 app launch presentation that supplies the app name and, for the found, not-found and
 * start-error outcomes, a message plus a separate Disp variant.
 */
package com.draratro.csx.sagent.recipe.applaunch.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

public abstract class AppLaunchPresentation extends BasePresentation {

    public abstract String getAppName();

    public abstract String getAppStartErrorMessage();

    public abstract String getAppStartErrorMessageDisp();

    public abstract String getFoundAppMessage();

    public abstract String getFoundAppMessageDisp();

    public abstract String getNotFoundAppMessage();

    public abstract String getNotFoundAppMessageDisp();
}
