/*
 * Tests the screen that downloads the listed pictures straight into flipper pages without storing
 * them. Page counts are polled, because each picture arrives from a background download before its
 * page is added. The last test checks ParseJSON directly: its results are static arrays, which are
 * read after parseJSON() runs.
 */
package com.teltelio.rnd_u22.tvapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Main4ActivityTest extends LiveScreens {
    @Test
    public void picturesBecomePagesWithTheirTextsAndDateLayoutTogglesFlipping() throws Exception {
        Main4Activity activity = launch(Main4Activity.class, serve(album()));
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        waitFor(() -> flipper.getChildCount() == 3);
        // c.png has no text file, so its page shows an empty text.
        assertEquals(List.of("First slide", "Second slide", ""), texts(activity));
        // No toast means every download succeeded.
        assertNull(ShadowToast.getTextOfLatestToast());

        View dateLayout = activity.findViewById(R.id.DateLayout);
        assertTrue(flipper.isFlipping());
        // A tap on the date area stops automatic flipping, and a second tap restarts it.
        dateLayout.performClick();
        assertFalse(flipper.isFlipping());
        dateLayout.performClick();
        assertTrue(flipper.isFlipping());
        clockFollowsTheDay(activity);
    }

    @Test
    public void entriesBeforeOneMissingAKeyBecomePages() throws Exception {
        Main4Activity activity = launch(Main4Activity.class, serveEntriesMissingKeys());
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        // Only entries 1 and 2 become pages; entry 3, which has no path, produces none.
        waitFor(() -> flipper.getChildCount() == 2);
        assertEquals(List.of("A", ""), texts(activity));
    }

    @Test
    public void aListedPictureThatCannotBeDeliveredToastsWhileTheOthersShow() throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        Path root = album();
        Main4Activity activity = launch(Main4Activity.class, serve(root));
        waitFor(() -> downloads.size() == 3);
        // b.png is removed after the list naming it was served, so its download gets a 404.
        Files.delete(root.resolve("demo/b.png")); // after the list was served
        downloads.forEach(Runnable::run);
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        // The failed picture gets no page, while the other two keep their list order.
        waitFor(() -> flipper.getChildCount() == 2);
        assertEquals("Image Does Not exist or Network Error", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("First slide", ""), texts(activity));
    }

    @Test
    public void unreachableServerToastsTheErrorAndHidesTheFlipper() throws Exception {
        // The flipper must be hidden by the time the error has been toasted.
        assertEquals(View.GONE, unreachableServerToasts(Main4Activity.class).FlipperLayout.getVisibility());
    }

    @Test
    public void noActiveNetworkHidesTheFlipperAndRequestsNothing() throws Exception {
        noNetworkRequestsNothing(Main4Activity.class);
    }

    @Test
    public void parseJSONReadsEntriesInOrderStopsAtAnEntryMissingAKeyAndEmptiesOnABadReply() {
        new ParseJSON("{\"result\":[{\"id\":\"1\",\"title\":\"t\",\"image_file_path\":\"demo/a.png\",\"description\":\"A\"},"
                + "{\"id\":\"2\",\"title\":\"u\",\"image_file_path\":\"demo/b.png\"},"
                + "{\"id\":\"3\",\"title\":\"v\",\"image_file_path\":\"demo/c.png\",\"description\":\"C\"}]}").parseJSON();
        // Entry 2 lacks a description, yet its id, title and path are read and only its quote
        // stays null. Entry 3 is left entirely null, although every array has room for all three
        // entries.
        assertArrayEquals(new String[] {"1", "2", null}, ParseJSON.ids);
        assertArrayEquals(new String[] {"t", "u", null}, ParseJSON.title);
        assertArrayEquals(new String[] {"demo/a.png", "demo/b.png", null}, ParseJSON.image_file_path);
        assertArrayEquals(new String[] {"A", null, null}, ParseJSON.quotes);

        // A reply that is not JSON leaves all four arrays empty instead of keeping the previous
        // results.
        new ParseJSON("<html>Error</html>").parseJSON();
        assertEquals(0, ParseJSON.ids.length + ParseJSON.title.length + ParseJSON.image_file_path.length + ParseJSON.quotes.length);
    }
}
