/*
 * Checks two start-up paths against the shop server that ShopServerTest provides. The first checks
 * that the Robolectric application is the app's own AppController, that it has set up Firebase
 * from string resources and that it has subscribed to the site topic. The second registers and
 * logs in a fresh user, runs FirebaseInstanceIDService once, and polls the server until the stored
 * push token shows up as a device tied to that user and to the app's uid.
 */
package com.jalmenix.gkkdmedan.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.FirebaseInstanceIDService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** N1 the Application's start-up and N4 the push-token refresh. */
public class StartUpTest extends ShopServerTest {
    @Test
    public void appStartUpSetsUpFirebaseFromResourcesAndSubscribesTheSiteTopic() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        // Both Firebase options are compared with string resources, so a change to those resources
        // is followed here without editing the test.
        assertEquals(app.getString(R.string.firebase_api_key), FirebaseApp.getInstance().options.apiKey);
        assertEquals(app.getString(R.string.firebase_application_id), FirebaseApp.getInstance().options.applicationId);
        assertTrue(com.google.firebase.messaging.FirebaseMessaging.getInstance().getSubscribedTopics().contains(AppUtils.keySiteName));
    }

    @Test
    public void tokenRefreshReachesTheServerForTheLoggedInUser() throws Exception {
        // A nanoTime suffix gives each run its own user name, so the registration does not clash
        // with an account an earlier run left on the server.
        String name = "t" + System.nanoTime();
        post("api/v3/basic/register.php", "username", name, "email", name + "@example.com", "password", "rahasia123");
        logIn(name, "rahasia123");

        // The service is created and given a single start command, and it is expected to send the
        // token it finds. The token is then read back from the shared preferences file named on
        // the next line.
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent()).create().startCommand(0, 1);
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid", 0).getString("token", null);
        // The device record reaches the server asynchronously, so the endpoint is polled.
        // optBoolean defaults to true, so a reply without an "error" key also counts as not there
        // yet.
        waitFor("the device on the server", () -> !post("standin/device", "firebase_token", token).optBoolean("error", true));
        assertEquals(name, post("standin/device", "firebase_token", token).getString("username"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_view_uid),
                post("standin/device", "firebase_token", token).getString("appuid"));
    }
}
