package com.caltelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.excel.cab9.driversapp.stub.StubServers;

import java.util.function.BooleanSupplier;

/** What the tests share: the stand-in servers, and running the main looper until a reply has arrived. */
public final class AppTestSupport {
    private AppTestSupport() {}

    public static void awaitStandIns() throws Exception {
        StubServers.awaitUp(60_000);
    }

    /** Runs the main looper until the condition holds (a Retrofit reply is posted to it from OkHttp's thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
