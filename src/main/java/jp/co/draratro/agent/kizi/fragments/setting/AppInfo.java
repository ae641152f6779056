package jp.co.draratro.agent.kizi.fragments.setting;

/**
 * Mutable app entry with a name, a package and a selection flag. selected starts false, and the
 * name and package stay null until set.
 */
public class AppInfo {
    private boolean selected;

    private String mAppName;
    private String mAppPackage;

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Get the app name.
     *
     * @return app name
     */
    public String getAppName() {
        return mAppName;
    }

    public String getAppPackage() {
        return mAppPackage;
    }

    /**
     * Set the app name.
     *
     * @param appName app name
     */
    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * Set the app package.
     *
     * @param appPackage app package
     */
    public void setAppPackage(String appPackage) {
        mAppPackage = appPackage;
    }
}
