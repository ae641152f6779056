/*
 * Mutable final implementation of the p2 AppLaunchPresentation with seven String fields. Each
 * field is returned by a getter and filled by a setter, with no checks, and is null until set.
 */
package com.draratro.csx.sagent.recipe.applaunch.presentation.p2;

public final class AppLaunchPresentationImplement extends AppLaunchPresentation {

    private String mAppName;

    private String mNotFoundAppMessage;

    private String mNotFoundAppMessageDisp;

    private String mAppStartErrorMessage;

    private String mAppStartErrorMessageDisp;

    private String mFoundAppMessage;

    private String mFoundAppMessageDisp;


    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public String getAppStartErrorMessage() {
        return mAppStartErrorMessage;
    }

    @Override
    public String getAppStartErrorMessageDisp() {
        return mAppStartErrorMessageDisp;
    }

    @Override
    public String getFoundAppMessage() {
        return mFoundAppMessage;
    }

    @Override
    public String getFoundAppMessageDisp() {
        return mFoundAppMessageDisp;
    }

    @Override
    public String getNotFoundAppMessage() {
        return mNotFoundAppMessage;
    }

    @Override
    public String getNotFoundAppMessageDisp() {
        return mNotFoundAppMessageDisp;
    }

    /**
     * The parameter shares the field's name, so the this. prefix is what makes the assignment
     * reach the field rather than the parameter.
     */
    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    /**
     * Same shadowing as setAppName: without this., the parameter would be assigned to itself.
     */
    public void setFoundAppMessage(String mFoundAppMessage) {
        this.mFoundAppMessage = mFoundAppMessage;
    }

    public void setFoundAppMessageDisp(String mFoundAppMessageDisp) {
        this.mFoundAppMessageDisp = mFoundAppMessageDisp;
    }

    /**
     * The parameter is spelled noFoundAppMessage, but it sets the field read by
     * getNotFoundAppMessage.
     */
    public void setNotFoundAppMessage(String noFoundAppMessage) {
        this.mNotFoundAppMessage = noFoundAppMessage;
    }

    public void setNotFoundAppMessageDisp(String notFoundAppMessageDisp) {
        this.mNotFoundAppMessageDisp = notFoundAppMessageDisp;
    }

    /**
     * The setter names keep the m prefix, unlike the matching getters.
     */
    public void setmAppStartErrorMessage(String appStartErrorMessage) {
        this.mAppStartErrorMessage = appStartErrorMessage;
    }

    /**
     * Fills the field that getAppStartErrorMessageDisp returns.
     */
    public void setmAppStartErrorMessageDisp(String appStartErrorMessageDisp) {
        this.mAppStartErrorMessageDisp = appStartErrorMessageDisp;
    }


}
