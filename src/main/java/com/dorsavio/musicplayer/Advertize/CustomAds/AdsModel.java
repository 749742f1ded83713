/*
 * Holds four strings with no checks of its own; a field absent from the parsed JSON stays null.
 * appDescription can be set but has no getter here, so code that needs it, such as CustomAdsTest,
 * reads it from the raw JSON.
 */
package com.dorsavio.musicplayer.Advertize.CustomAds;

/**
 * One app of the ad listing. Gson stores and reads these fields in the JSON kept by TimberApp.
 */
public class AdsModel {
    private String appName;
    private String packageName;
    private String appIcon;
    private String appDescription;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }
}
