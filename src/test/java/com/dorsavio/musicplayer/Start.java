/*
 * All waiting goes through idle(), which sleeps 100 ms for worker threads and then runs what they
 * posted to the main looper. fetched() holds once both slots hold JSON and every ad1 entry's icon
 * exists as <package>.jpg in the hidden app folder, the same place CustomAdsTest checks. Native
 * graphics mode lets draw() produce real pixels for the PNG.
 */
package com.dorsavio.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorsavio.musicplayer.Advertize.CustomAds.AdsModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as its host, opens the manifest's launcher activity, prints
 * what the screen shows and writes it to target/screen.png. With -Dphotoset.host set, it first lets the
 * app's fetches and icon downloads finish, for ten seconds at most. The README's start command runs it; the
 * test suite's pattern leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File icons = new File(Environment.getExternalStorageDirectory(), "." + app.getPackageName());
        // Up to 100 rounds of 100 ms; without the property the loop does not run at all.
        for (int i = 0; i < 100 && System.getProperty("photoset.host") != null && !fetched(icons); i++)
            idle();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Taking the class from the launch intent opens whatever activity the manifest marks as
        // launcher; asSubclass throws ClassCastException if that class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Twenty rounds make a fixed two seconds; nothing checks that the icons have actually
        // loaded.
        for (int i = 0; i < 20; i++)
            idle(); // Glide loads the icons in the background
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        if (activity.findViewById(R.id.no_vdo_found_layout).getVisibility() == View.VISIBLE)
            System.out.println("Empty state: no apps are stored");
        RecyclerView grid = activity.findViewById(R.id.excludeRecyclerView);
        for (int i = 0; i < grid.getChildCount(); i++)
            System.out.println("Cell " + i + ": " + ((TextView) grid.getChildAt(i).findViewById(R.id.txtAppName)).getText());
        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only after setup's layout; createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes
        // FileOutputStream throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean fetched(File icons) {
        // These checks come first because Gson returns null for an empty string, which the loop
        // below would then dereference.
        if (TimberApp.getAds1Data().isEmpty() || TimberApp.getAds2Data().isEmpty())
            return false;
        for (AdsModel ad : new Gson().fromJson(TimberApp.getAds1Data(), AdsModel[].class))
            if (!new File(icons, ad.getPackageName() + ".jpg").exists())
                return false;
        return true;
    }
}
