package com.calrobex.freshnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start command share: the backend stand-in as its own process, the host's
 * media info for the streams, and running the main looper until a callback has come.
 */
public final class TestSupport {

    private static Process backend;
    private static final List<String> backendLog = new CopyOnWriteArrayList<>();

    private TestSupport() {
    }

    /** Starts stubs/backend on the given data file (stopping one already running) and waits until it listens. */
    public static void startBackend(String dataFile) throws Exception {
        stopBackend();
        String dir = System.getProperty("backend.dir");
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        ProcessBuilder builder = new ProcessBuilder(java, dir + "/Backend.java", dataFile,
                System.getProperty("backend.keystore"), "changeit");
        builder.redirectErrorStream(true);
        builder.environment().remove("JAVA_TOOL_OPTIONS");
        backend = builder.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(backend.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null && !line.contains("backend ready")) {
            System.out.println("backend: " + line);
        }
        if (line == null) {
            throw new IllegalStateException("the backend stand-in did not start");
        }
        backendLog.clear();
        Thread drain = new Thread(() -> {
            try {
                String request;
                while ((request = reader.readLine()) != null) {
                    backendLog.add(request);
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** The backend's lines since it started, one per request: "GET host/path?query -> status". */
    public static List<String> backendLog() {
        return backendLog;
    }

    /** The file path of a test resource, e.g. "/news/feed.json". */
    public static String resource(String name) throws Exception {
        return new File(TestSupport.class.getResource(name).toURI()).getPath();
    }

    public static void stopBackend() throws InterruptedException {
        if (backend != null) {
            backend.destroy();
            backend.waitFor();
            backend = null;
        }
    }

    /**
     * The host's part: Robolectric's MediaPlayer prepares only sources with media info. A day long,
     * so a stream does not end within a test (loopj's retry pauses move Robolectric's clock on).
     */
    public static void registerMedia(String... urls) {
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(86400000, 0));
        }
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
