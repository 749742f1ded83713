/*
 * Stores lists through TimberApp's setters, builds CustomAdsActivity under Robolectric and checks
 * the launcher entry, the grid, the empty state, pull-to-refresh, cell taps and the back button.
 * Lists are stored before open() because the screen reads them as it is built. A test that stores
 * nothing relies on Robolectric giving each test fresh preferences.
 */
package com.dorsavio.musicplayer.Advertize.CustomAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorsavio.musicplayer.R;
import com.dorsavio.musicplayer.TimberApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomAdsActivityTest {

    /** A stored list as CustomAds writes it: each name's package is "com.example.<name in lower case>". */
    static String ads(String... names) {
        // The separator test works because the builder holds only "[" before the first entry. For
        // example, ads("Alpha", "Beta") gives two objects, com.example.alpha and com.example.beta,
        // each with the same icon URL and no appDescription.
        StringBuilder json = new StringBuilder("[");
        for (String name : names)
            json.append(json.length() > 1 ? "," : "").append("{\"appName\":\"").append(name)
                    .append("\",\"packageName\":\"com.example.").append(name.toLowerCase())
                    .append("\",\"appIcon\":\"http://127.0.0.1:9/icon.png\"}");
        return json.append("]").toString();
    }

    private CustomAdsActivity open() {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // grid has laid out its cells before cellNames reads them.
        return Robolectric.buildActivity(CustomAdsActivity.class).setup().get();
    }

    private List<String> cellNames(CustomAdsActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.excludeRecyclerView);
        List<String> names = new ArrayList<>();
        // getChildCount counts only cells the grid has laid out, not adapter items, so this
        // matches the whole list only while every item fits on screen.
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
        return names;
    }

    @Test
    public void appStartsOnTheMoreAppsScreen() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TimberApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CustomAdsActivity.class.getName(), launch.getComponent().getClassName());
        Toolbar toolbar = open().findViewById(R.id.toolbar);
        assertEquals("More Apps", toolbar.getTitle().toString());
    }

    @Test
    public void gridShowsTheAd1ListInThreeColumns() {
        TimberApp.setAds1Data(ads("Alpha", "Beta", "Gamma", "Delta"));
        // ad2 gets a different list so the assertions below show that the grid reads only the ad1
        // slot.
        TimberApp.setAds2Data(ads("Other"));
        CustomAdsActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.excludeRecyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Delta"), cellNames(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.no_vdo_found_layout).getVisibility());
    }

    @Test
    public void emptyStateShowsWhenNothingIsStored() {
        // With nothing stored both slots read "", so the screen hides the swipe layout and shows
        // the empty-state layout instead.
        CustomAdsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_vdo_found_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_refresh).getVisibility());
    }

    @Test
    public void pullToRefreshRereadsTheStoredListWithoutDuplicates() throws Exception {
        TimberApp.setAds1Data(ads("Alpha"));
        CustomAdsActivity activity = open();
        TimberApp.setAds1Data(ads("Alpha", "Beta"));
        // SwipeRefreshLayout offers no getter for its refresh listener, so the test reads the
        // private mListener field; if the support library renames it, this fails with
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull =
                (SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh));
        // Refreshing twice with a two-item list stored must still give each name once, so a
        // refresh has to replace the adapter's list rather than append to it.
        pull.onRefresh();
        pull.onRefresh();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("Alpha", "Beta"), cellNames(activity));
    }

    @Test
    public void tapOpensTheStorePageAndLogsTheEvent() {
        TimberApp.setAds1Data(ads("Alpha", "Beta"));
        CustomAdsActivity activity = open();
        ((RecyclerView) activity.findViewById(R.id.excludeRecyclerView)).getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.beta", intent.getDataString());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Answers");
        // Answers here logs each event as "logCustom: <name>", and the last one must be named
        // <appName>_<packageName> of the tapped app.
        assertEquals("logCustom: Beta_com.example.beta", events.get(events.size() - 1).msg);
    }

    @Test
    public void navigationButtonGoesBack() {
        CustomAdsActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation icon is an ImageButton child of the toolbar, so clicking every such child
        // presses it.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(activity.isFinishing());
    }
}
