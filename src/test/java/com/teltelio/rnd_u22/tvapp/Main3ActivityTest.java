/*
 * Tests the screen that stores downloaded slides through DataBaseHandler and shows them in a
 * flipper. Each test serves an album, launches Main3Activity, and polls the stored rows with
 * waitFor. Idling the main looper for 7 s triggers a refresh. Overriding the AsyncTask executor
 * captures the downloads, so the test can finish them after a later refresh.
 */
package com.teltelio.rnd_u22.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Main3ActivityTest extends LiveScreens {
    /** The stored rows as "text/server id", each checked to decode to a picture. */
    static List<String> rows(DataBaseHandler db) {
        List<String> rows = new ArrayList<>();
        for (Contact row : db.getAllContacts()) {
            // Decoding each stored blob proves the whole picture was saved, not just a row.
            assertNotNull(BitmapFactory.decodeByteArray(row.getImage(), 0, row.getImage().length));
            // An entry without a description is stored with an empty name, giving rows such as
            // "/4".
            rows.add(row.getName() + "/" + row.get_Imgid());
        }
        return rows;
    }

    static long requestThreads() {
        // Counts Volley's network dispatcher threads, so that repeated refreshes can be required
        // to leave the count unchanged.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void storedSlidesReachTheScreenAndEachRefreshStoresTheCurrentList() throws Exception {
        Path root = album();
        Main3Activity activity = launch(Main3Activity.class, serve(root));
        DataBaseHandler db = new DataBaseHandler(activity);
        // The server numbers paths from 1 in sorted order: the demo folder is 1, a.png is 2, b.png
        // is 3 and c.png is 4. The folder itself is not stored.
        List<String> first = List.of("First slide/2", "Second slide/3", "/4");
        waitFor(() -> rows(db).equals(first));
        long threads = requestThreads();

        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertEquals(List.of("First slide", "Second slide", ""), texts(activity));
        waitFor(() -> rows(db).equals(first));

        // Deleting a.png renumbers the list: b.png becomes 2 and c.png becomes 3, so the expected
        // ids change as well as the text.
        Files.delete(root.resolve("demo/a.png"));
        Files.writeString(root.resolve("demo/b.png.txt"), "Changed");
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        // Moving off the first page lets the test check that the page on show survives the
        // refresh.
        flipper.showNext();
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertEquals(List.of("First slide", "Second slide", ""), texts(activity)); // replaced, not added
        assertEquals(View.VISIBLE, flipper.getChildAt(1).getVisibility()); // the page on show stays
        List<String> current = List.of("Changed/2", "/3");
        waitFor(() -> rows(db).equals(current));
        // The extra half second and looper run give any late download the chance to add a row
        // before the final check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(current, rows(db));
        // bitmapArray must hold one bitmap per current row rather than accumulating across
        // refreshes.
        assertEquals(current.size(), activity.bitmapArray.size());
        assertEquals(threads, requestThreads());
        clockFollowsTheDay(activity);
    }

    @Test
    public void downloadsLandingAfterTheNextRefreshAreStoredOnceAndAFailedOneNot() throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        // Download tasks are collected instead of run, which puts their completion under the
        // test's control.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        Path root = album();
        Main3Activity activity = launch(Main3Activity.class, serve(root));
        waitFor(() -> downloads.size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        // After the 7 s refresh, a second batch of three downloads is queued while all six are
        // still pending.
        waitFor(() -> downloads.size() == 6);
        Files.delete(root.resolve("demo/b.png")); // after both lists were served
        // All six run only after the second refresh. Each picture must still be stored once, and
        // b.png, now missing, must not be stored at all.
        downloads.forEach(Runnable::run);
        DataBaseHandler db = new DataBaseHandler(activity);
        waitFor(() -> rows(db).equals(List.of("First slide/2", "/4")));
        assertEquals("Image Does Not exist or Network Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entriesBeforeOneMissingAKeyAreStored() throws Exception {
        DataBaseHandler db = new DataBaseHandler(launch(Main3Activity.class, serveEntriesMissingKeys()));
        waitFor(() -> rows(db).equals(List.of("A/1", "/2")));
    }

    @Test
    public void destroyingTheScreenStopsItsRefresh() throws Exception {
        ActivityController<Main3Activity> screen = Robolectric.buildActivity(Main3Activity.class,
                new Intent().putExtra("server", serve(album()))).setup();
        screen.destroy();
        int runs = screen.get().x;
        // 14 s is twice the 7 s that the refresh tests idle to reach one refresh.
        shadowOf(Looper.getMainLooper()).idleFor(14, TimeUnit.SECONDS);
        assertEquals(runs, screen.get().x);
    }

    @Test
    public void unreachableServerToastsTheError() throws Exception {
        unreachableServerToasts(Main3Activity.class);
    }

    @Test
    public void noActiveNetworkHidesTheFlipperAndRequestsNothing() throws Exception {
        noNetworkRequestsNothing(Main3Activity.class);
    }
}
