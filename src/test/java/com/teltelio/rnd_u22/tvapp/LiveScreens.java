/*
 * Gives the screen tests their shared setup. album() builds a temporary picture folder, and
 * serve() starts SlideServer on it at a free port and returns the base URL. launch() passes that
 * URL to the screen as the "server" extra, and waitFor() polls while draining the main looper. The
 * static checks for the clock, an unreachable server and a missing network are reused by several
 * screens, and the server is stopped after every test.
 */
package com.teltelio.rnd_u22.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import slideserver.SlideServer;

/** The slide server stand-in on a temporary album, and the screens launched against it. */
public abstract class LiveScreens {
    /**
     * Each test gets a fresh folder, so album() may run only once per test: newFolder fails if
     * "demo" already exists.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * serve() sets this field, and the null check skips tests that never started a server.
     */
    HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** An album folder "demo" with a.png and b.png described and c.png not. */
    Path album() throws IOException {
        Path demo = tmp.newFolder("demo").toPath();
        for (String name : new String[] {"a", "b", "c"}) {
            // Blank 4 by 3 RGB PNGs are enough for BitmapFactory to decode.
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", demo.resolve(name + ".png").toFile());
        }
        Files.writeString(demo.resolve("a.png.txt"), "First slide");
        Files.writeString(demo.resolve("b.png.txt"), "Second slide");
        // album() returns the root rather than demo, so the listed paths read demo/a.png,
        // demo/b.png and demo/c.png.
        return tmp.getRoot().toPath();
    }

    String serve(Path folder) throws IOException {
        // Port 0 lets the system pick a free port, which is read back from the server address.
        server = SlideServer.start(0, folder);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tv/";
    }

    /** A list whose second entry lacks its description, where parsing stops, and a third entry. */
    String serveEntriesMissingKeys() throws IOException {
        Path root = album();
        Files.createDirectories(root.resolve("var/albums"));
        // With the base moved to /tv/var/albums/, the file context serves the list from
        // root/upload.php and the pictures from root/var/albums/demo/, which is why demo is moved
        // there.
        Files.move(root.resolve("demo"), root.resolve("var/albums/demo"));
        // Entry 2 has no description, and entry 3 has neither a path nor a description. The tests
        // expect entry 1 complete, entry 2 with an empty text, and nothing of entry 3.
        Files.writeString(root.resolve("upload.php"), "{\"result\":[{\"id\":\"1\",\"title\":\"a\",\"image_file_path\":\"demo/a.png\","
                + "\"description\":\"A\"},{\"id\":\"2\",\"title\":\"b\",\"image_file_path\":\"demo/b.png\"},{\"id\":\"3\",\"title\":\"c\"}]}");
        return serve(root) + "var/albums/"; // the screen asks for var/albums/upload.php
    }

    static <T extends Activity> T launch(Class<T> screen, String server) {
        // setup() drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(screen, new Intent().putExtra("server", server)).setup().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop polls up to 200 times with 50 ms sleeps, about 10 s in all. Each sleep lets the
        // background threads progress, then the looper runs whatever they posted. The final assert
        // fails the test if done is still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static List<String> texts(Activity activity) {
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            // Every page must hold a decoded drawable, but only its text is collected, in child
            // order.
            assertNotNull(((ImageView) flipper.getChildAt(i).findViewById(R.id.firstImage)).getDrawable());
            texts.add(((TextView) flipper.getChildAt(i).findViewById(R.id.firstText)).getText().toString());
        }
        return texts;
    }

    /** In time zones 26 hours apart, each tick shows that zone's date and weekday. */
    static void clockFollowsTheDay(Activity activity) {
        // The default zone is restored in finally so that later tests see the original zone even
        // when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            // These zones are 26 hours apart, so at any instant their calendar dates differ. A
            // display that kept the first zone's date therefore fails on the second.
            for (String id : new String[] {"GMT-12:00", "GMT+14:00"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                // Idling one second lets the screen's clock update run in the new zone.
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                Date now = new Date();
                assertEquals(new SimpleDateFormat("MMMM dd yyyy ", Locale.getDefault()).format(now),
                        ((TextView) activity.findViewById(R.id.dateTextView)).getText().toString());
                String clock = ((TextView) activity.findViewById(R.id.timeTextView)).getText().toString();
                // The clock is expected to read the weekday, a comma, then the time. Only the part
                // before the first comma is compared.
                assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(now), clock.substring(0, clock.indexOf(',')));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Against a closed port the screen toasts the connection error. */
    static <T extends Activity> T unreachableServerToasts(Class<T> screen) throws IOException, InterruptedException {
        int port;
        // Binding port 0 and then closing the socket yields a port that has no listener, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        T activity = launch(screen, "http://127.0.0.1:" + port + "/tv/");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is used as the failure message, so a failure shows what was actually
        // toasted.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connect"));
        return activity;
    }

    /** Without an active network the screen hides its flipper and never connects to the server. */
    static void noNetworkRequestsNothing(Class<? extends Activity> screen) throws IOException {
        // A null active network makes the screen's connectivity check find no network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try (ServerSocket socket = new ServerSocket(0)) {
            Activity activity = launch(screen, "http://127.0.0.1:" + socket.getLocalPort() + "/tv/");
            // Eight seconds of looper time passes the 7 s the refresh tests idle to reach a
            // refresh.
            shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
            socket.setSoTimeout(1000);
            // The socket stays bound. If the screen had connected, accept would return, so a
            // timeout after 1 s proves that no connection was made.
            assertThrows(SocketTimeoutException.class, socket::accept);
            assertEquals(View.GONE, activity.findViewById(R.id.FlipperLayout).getVisibility());
        }
    }
}
