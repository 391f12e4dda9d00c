package com.jalmenix.gkkdmedan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONObject;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import shopserver.ShopServer;

/**
 * Base of the app's tests: starts the stand-in shop server once per test run and points the app
 * at it (the property AppUtils.baseUrl reads) before any app class loads. Started with
 * -Dgkkdmedan.baseUrl=... the tests run against a server that is already running instead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopServerTest {
    /**
     * Static, so one server serves every test class in the run; the null check below keeps it from
     * starting twice.
     */
    protected static ShopServer server;

    @BeforeClass
    public static void startServer() {
        // A preset gkkdmedan.baseUrl skips the local server, and server then stays null.
        if (server == null && System.getProperty("gkkdmedan.baseUrl") == null) {
            server = ShopServer.start(0);
            System.setProperty("gkkdmedan.baseUrl", server.baseUrl());
        }
    }

    /** Idles the main looper until the condition holds, failing after a fixed number of tries. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // 400 tries with a 25 ms sleep each give about ten seconds, plus idling time, before the
        // test fails.
        for (int i = 0; i < 400; i++) {
            // Runs work posted back to the main thread, such as network callbacks, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives worker threads time to progress between idles.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; later sleeps then throw at once, so an interrupted
                // wait runs its tries without pausing and times out quickly.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the steps while the server answers the path with HTTP 401 (standin/refuse). */
    protected static void whileRefused(String path, Runnable steps) {
        // The refusal is lifted in finally, so a failing step never leaves the path refused for
        // later tests.
        post("standin/refuse", "path", path, "flag", "1");
        try {
            steps.run();
        } finally {
            post("standin/refuse", "path", path, "flag", "0");
        }
    }

    /** Posts a form (name, value, name, value ...) to a path of the server and reads its JSON. */
    protected static JSONObject post(String path, String... nameValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Arguments come in name-value pairs; an odd count throws and surfaces as the
            // AssertionError below. Only values are encoded: ("q", "a b", "n", "1") gives
            // "q=a+b&n=1".
            for (int i = 0; i < nameValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(System.getProperty("gkkdmedan.baseUrl") + path).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw, so a refused call ends in the
            // AssertionError below.
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(bytes);
            }
            // The reply must be a single JSON object; anything else fails the same way.
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError("call to " + path + " failed", e);
        }
    }

    /** Logs the user in on the server and keeps the token as the app's session does. */
    protected static String logIn(String user, String password) {
        try {
            // getString throws when the reply has no token, so a refused login fails here.
            String token = post("api/v3/basic/login.php", "email", user, "password", password,
                    "hl", "English", "appuid", "gkkdmedan").getString("token");
            new SessionManager(RuntimeEnvironment.getApplication()).saveLoginToken(token);
            return token;
        } catch (Exception e) {
            throw new AssertionError("login of " + user + " failed", e);
        }
    }

    /** Registers a fresh user (password rahasia123) and keeps its session; returns its username. */
    protected static String register(String name) {
        // Lowercased, spaces removed, then up to six digits of nanoTime: "New User" might become
        // "newuser482913".
        String id = name.toLowerCase().replace(" ", "") + System.nanoTime() % 1000000;
        // optString gives "" when there is no token, which the check below turns into a named
        // failure.
        String token = post("api/v3/basic/register.php", "name", name, "username", id, "email", id + "@example.com",
                "password", "rahasia123", "phone", "081200001111", "appuid", "gkkdmedan").optString("token");
        if (token.isEmpty()) {
            throw new AssertionError("registration of " + name + " failed");
        }
        new SessionManager(RuntimeEnvironment.getApplication()).saveLoginToken(token);
        return id;
    }

    /** The session's token. */
    protected static String token() {
        return new SessionManager(RuntimeEnvironment.getApplication()).getUserToken();
    }

    /** Drags a finger from right to left across the view, as a user swipes a pager to its next page. */
    protected static void swipe(View view) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long time = SystemClock.uptimeMillis();
        for (int n = 0; n < actions.length; n++) {
            // x runs 200, 150, 100, 50 at y 20, events 20 ms apart: a 150 px leftward drag over 60
            // ms, all sharing one down time.
            MotionEvent event = MotionEvent.obtain(time, time + 20 * n, actions[n], 200 - 50 * n, 20, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The first page a pager shows. */
    protected static View shownPage(ViewGroup pager) {
        for (int n = 0; n < pager.getChildCount(); n++) {
            if (pager.getChildAt(n).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(n);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** A picture as the server serves it, read by the JDK. */
    protected static BufferedImage served(String path) throws IOException {
        return ImageIO.read(new URL(System.getProperty("gkkdmedan.baseUrl") + path));
    }

    /** Whether a pixel is the red of the pictures pickImage picks, give or take JPEG's losses. */
    protected static boolean pickedRed(int rgb) {
        // Red above 200, green and blue below 50: 0xF80A05 passes, while 0xF8A000 fails on green.
        return (rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 50 && (rgb & 0xff) < 50;
    }

    /** Taps a photo control, picks a picture in the cropper and hands its result back to the host. */
    protected static void pickImage(Activity host, View control) {
        control.performClick();
        // The control must start the cropper for result from the host; this takes that recorded
        // start.
        Intent cropIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The cropper first starts its own picker, answered below with the saved file.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        File picture = new File(host.getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        // A solid red 80x60 picture, saved as JPEG at quality 90 under a fresh name so repeated
        // picks never reuse a file.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The cropper's result is read right after the pick, so it must be set by then; it is then
        // delivered to the host as the system would.
        shadowOf(host).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
