package com.example.taimu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.taimu.utils.SharePreferenceUtils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import trackerserver.TrackerServer;

/** Starts the tracker stand-in seeded from stubs/seed.json and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    protected TrackerServer server;

    @Before
    public void startServer() throws Exception {
        server = new TrackerServer(0);
        server.seed(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        server.start();
        TaimuApplication.server = System.getProperty("taimu.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // x.Ext keeps the first Application it was given; each test has a new one.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
    }

    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static SharePreferenceUtils config() {
        return new SharePreferenceUtils(RuntimeEnvironment.getApplication(), "CONFIG");
    }

    /** xUtils drops a click that comes within 300 ms of the one before, as a double click. */
    protected static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(301);
        activity.findViewById(id).performClick();
    }

    /** Runs the main looper, clock included, until the condition holds (at most 20 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
