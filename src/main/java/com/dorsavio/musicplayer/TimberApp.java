/*
 * Opens the private "ads" preference file and starts fetches for slots ad1 and ad2 through
 * CustomAds. Every static accessor reads prefs, so none may run before onCreate has set it.
 */
package com.dorsavio.musicplayer;

import android.app.Application;
import android.content.SharedPreferences;

import com.dorsavio.musicplayer.Advertize.CustomAds.CustomAds;

/**
 * The application. It keeps the ad lists of the two slots as JSON in its SharedPreferences; a slot
 * that has never been saved reads as "". Its start fetches both slots.
 */
public class TimberApp extends Application {
    private static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("ads", MODE_PRIVATE);
        CustomAds customAds = new CustomAds(this);
        customAds.getAdsData("ad1");
        customAds.getAdsData("ad2");
    }

    public static String getAds1Data() {
        return prefs.getString("ads1", "");
    }

    public static void setAds1Data(String data) {
        // apply updates the in-memory value at once and writes to disk later, so a get right after
        // it sees the new list.
        prefs.edit().putString("ads1", data).apply();
    }

    public static String getAds2Data() {
        return prefs.getString("ads2", "");
    }

    public static void setAds2Data(String data) {
        prefs.edit().putString("ads2", data).apply();
    }
}
