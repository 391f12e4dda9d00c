package com.jalmenix.gkkdmedan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the app's tests: starts the stand-in shop server once per test run and points the app
 * at it (the property AppUtils.baseUrl reads) before any app class loads. Started with
 * -Dgkkdmedan.baseUrl=... the tests run against a server that is already running instead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopServerTest {
    protected static ShopServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null && System.getProperty("gkkdmedan.baseUrl") == null) {
            server = ShopServer.start(0);
            System.setProperty("gkkdmedan.baseUrl", server.baseUrl());
        }
    }

    /** Idles the main looper until the condition holds, failing after a fixed number of tries. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
