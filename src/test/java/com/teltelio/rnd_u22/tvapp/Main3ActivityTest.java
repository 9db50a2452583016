package com.teltelio.rnd_u22.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
            assertNotNull(BitmapFactory.decodeByteArray(row.getImage(), 0, row.getImage().length));
            rows.add(row.getName() + "/" + row.get_Imgid());
        }
        return rows;
    }

    @Test
    public void storedSlidesReachTheScreenAndEachRefreshStoresTheCurrentList() throws Exception {
        Path root = album();
        Main3Activity activity = launch(Main3Activity.class, serve(root));
        DataBaseHandler db = new DataBaseHandler(activity);
        List<String> first = List.of("First slide/2", "Second slide/3", "/4");
        waitFor(() -> rows(db).equals(first));

        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertEquals(List.of("First slide", "Second slide", ""), texts(activity));
        waitFor(() -> rows(db).equals(first));

        Files.delete(root.resolve("demo/a.png"));
        Files.writeString(root.resolve("demo/b.png.txt"), "Changed");
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        List<String> current = List.of("Changed/2", "/3");
        waitFor(() -> rows(db).equals(current));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(current, rows(db));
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
