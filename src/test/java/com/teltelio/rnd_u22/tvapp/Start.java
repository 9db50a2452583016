package com.teltelio.rnd_u22.tvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import slideserver.SlideServer;

/**
 * Starts one screen under Robolectric as the app would, against the slide server stand-in on
 * stubs/albums, lets about 20 s of its clock run, and prints what it shows. Not part of the tests:
 * mvn -q test -Dtest=Start -Dscreen=Main3Activity
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        HttpServer server = SlideServer.start(0, Paths.get("stubs/albums"));
        // The name defaults to MainActivity and is resolved in this package. For example,
        // -Dscreen=Main3Activity loads com.teltelio.rnd_u22.tvapp.Main3Activity, and a class that
        // is not an Activity fails in asSubclass.
        String screen = System.getProperty("screen", "MainActivity");
        Activity activity = LiveScreens.launch(
                Class.forName(Start.class.getPackage().getName() + "." + screen).asSubclass(Activity.class),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/tv/");
        for (int second = 0; second < 20; second++) {
            Thread.sleep(250); // the downloads run on background threads
            // Each step advances the looper clock a full second while only 250 ms pass in real
            // time, so 20 steps give the screen about 20 s of timers in about 5 s.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        System.out.println("== " + screen);
        System.out.println("date:  " + text(activity.findViewById(R.id.dateTextView)));
        System.out.println("clock: " + text(activity.findViewById(R.id.timeTextView)));
        ViewPager pager = activity.findViewById(R.id.pager);
        // A screen without a pager finds null here, and the null check skips this loop; the
        // flipper loop below works the same way.
        for (int i = 0; pager != null && i < pager.getAdapter().getCount(); i++) {
            System.out.println("page " + (i + 1) + ": " + size((ImageView) pager.getAdapter().instantiateItem(pager, i)));
        }
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        for (int i = 0; flipper != null && i < flipper.getChildCount(); i++) {
            View page = flipper.getChildAt(i);
            System.out.println("page " + (i + 1) + ": \"" + text(page.findViewById(R.id.firstText)) + "\" "
                    + size(page.findViewById(R.id.firstImage)));
        }
        // Only a screen that has a flipper can report it hidden.
        if (flipper != null && activity.findViewById(R.id.FlipperLayout).getVisibility() != View.VISIBLE) {
            System.out.println("slides hidden");
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        server.stop(0);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static String size(ImageView image) {
        // The page must hold a BitmapDrawable, and its size prints as width x height, for example
        // "4 x 3".
        BitmapDrawable picture = (BitmapDrawable) image.getDrawable();
        return picture.getBitmap().getWidth() + " x " + picture.getBitmap().getHeight();
    }
}
