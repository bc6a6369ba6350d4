/*
 * Holds one WallpaperServer for the whole JVM, serving wallpapers.json with uploads in a new
 * temporary directory, on the port from the belbetia.server URL. It also provides the helpers the
 * tests share: a main-looper wait capped at 10 s, a throwaway HTTP server that fails every
 * request, and a reset of the static state that would otherwise leak between Robolectric tests.
 */
package com.prisanex.belbetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import wallpaperserver.WallpaperServer;

/** Test helpers: the server stand-in on the port of the belbetia.server setting, and main-looper waits. */
final class TestServer {
    /**
     * Created lazily under the class lock by start() and never stopped here.
     */
    private static WallpaperServer server;

    static synchronized WallpaperServer start() {
        if (server == null) {
            try {
                // The JSON path is relative to the working directory. An IOException from the temp
                // directory or the server becomes an unchecked IllegalStateException.
                server = new WallpaperServer(Paths.get("stubs/server/wallpapers.json"), Files.createTempDirectory("uploads"));
                server.start(URI.create(System.getProperty("belbetia.server")).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds (Volley and Glide deliver there), at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each idle, so one already true returns without running
        // the looper. Otherwise each pass runs the pending main-looper tasks and sleeps 20 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Hands load the URL of a server that answers every request with 500, runs the main looper for
     * 1.5 s (where Volley reports the failures): the requests that server was sent.
     */
    static int requestsToAFailingServer(Consumer<String> load) throws IOException {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 takes a free loopback port, and backlog 0 uses the system default.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            load.accept("http://127.0.0.1:" + failing.getAddress().getPort() + "/list.php");
            long end = System.currentTimeMillis() + 1500;
            // waitFor only pumps the looper for a fixed 1.5 s here. Whatever was counted by then
            // is returned, including any retries.
            waitFor(() -> System.currentTimeMillis() > end);
            return requests.get();
        } finally {
            // stop(0) shuts the server down at once, even if load threw.
            failing.stop(0);
        }
    }

    /**
     * Process-wide state as a fresh start has it: PrefsManager keeps one instance per process (each
     * Robolectric test has a new application), AppFile's values and the signed-in user outlive a test.
     */
    static PrefsManager freshState(android.content.Context context) {
        AppFile.adsLoaded = false;
        AppFile.saleOpened = false;
        AppFile.showAppSuggestor = false;
        AppFile.keysReady = false;
        settingsActivity.colorChanged = false;
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        try {
            // Clears the singleton by reflection so the next getInstance builds a PrefsManager on
            // this test's application. Renaming the field turns this into an
            // IllegalStateException.
            java.lang.reflect.Field instance = PrefsManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return PrefsManager.getInstance(context, "belbetia_default");
    }

    private TestServer() {
    }
}
