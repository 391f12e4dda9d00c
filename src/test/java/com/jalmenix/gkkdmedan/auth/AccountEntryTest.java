/*
 * Runs the login and register screens with Robolectric against the shop server. The tests cover
 * registering from the login link and then logging in, refusals with the server's or the local
 * message, and a refused request. They also cover the redirect for a logged-in user and the links
 * to terms, privacy, disclaimer and forgotten password. They read the stored session through
 * SessionManager and use post to check server state directly. page fetches a linked page over the
 * network once the browser intent is checked.
 */
package com.jalmenix.gkkdmedan.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.act.aut.RgtAct;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J1 register, J2 terms/privacy/disclaimer, J3 log in, J4 forgotten password. */
public class AccountEntryTest extends ShopServerTest {
    @Test
    public void registerFromLoginLinkThenLogInWithSameCredentials() throws Exception {
        // nanoTime gives a fresh username and email on each run, so registration does not collide
        // with accounts from earlier runs.
        String name = "u" + System.nanoTime(), email = name + "@example.com";
        LgnAct login = Robolectric.buildActivity(LgnAct.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // The register link starts RgtAct for a result, which the test later feeds back to the
        // login screen.
        IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RgtAct.class.getName(), toRegister.intent.getComponent().getClassName());

        // The register screen is built from the intent the login link sent.
        ActivityController<RgtAct> registerScreen = Robolectric.buildActivity(RgtAct.class, toRegister.intent).setup();
        RgtAct register = registerScreen.get();
        type(register, R.id.register_name, "New Buyer");
        type(register, R.id.register_username, name);
        type(register, R.id.register_email, email);
        type(register, R.id.register_password, "rahasia123");
        register.findViewById(R.id.register_button).performClick();
        // The user leaves the screen at once and comes back: the answer still closes it.
        registerScreen.pause().stop().restart().start().resume();
        waitFor("the registration", register::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Keeps the token stored by registration, to show later that the login stores a different
        // one.
        String registered = session().getUserToken();

        // The register link's result reaches the login screen, which passes RESULT_OK on.
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, null);
        // RESULT_OK from registration makes the login screen finish with RESULT_OK too.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        ActivityController<LgnAct> loginScreen = Robolectric.buildActivity(LgnAct.class).setup();
        LgnAct again = loginScreen.get();
        type(again, R.id.login_email, email);
        type(again, R.id.login_password, "rahasia123");
        again.findViewById(R.id.login_button).performClick();
        // Runs the same leave-and-return cycle while the login request is out.
        loginScreen.pause().stop().restart().start().resume();
        waitFor("the login", again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertNotEquals(registered, session().getUserToken());
        // Reads the profile with the new token to show it belongs to the registered username.
        JSONObject profile = post("api/v3/account/profile.php", "token", session().getUserToken(), "hl", "English");
        assertEquals(name, profile.getJSONObject("profile").getString("username"));
        // The server must link the install's Firebase token, read from preferences, to the same
        // username.
        assertEquals(name, post("standin/device", "firebase_token", installToken()).getString("username"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        LgnAct login = Robolectric.buildActivity(LgnAct.class).setup().get();
        type(login, R.id.login_email, "budi");
        type(login, R.id.login_password, "salah123");
        ((TextView) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The refusal arrives later, so the test waits for any toast before comparing its text.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email address or the password is wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void refusedLoginRequestEndsTheWaitWithoutRetrying() {
        whileRefused("api/v3/basic/login.php", () -> {
            LgnAct login = Robolectric.buildActivity(LgnAct.class).setup().get();
            type(login, R.id.login_email, "budi");
            type(login, R.id.login_password, "rahasia123");
            login.findViewById(R.id.login_button).performClick();
            // The progress dialog shows as soon as the button is tapped. After the refused request
            // it must close, leaving the screen open and no session stored.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor("the wait to end", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(login.isFinishing());
            assertFalse(session().isLoggedIn());
        });
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnyRequest() {
        LgnAct login = Robolectric.buildActivity(LgnAct.class).setup().get();
        type(login, R.id.login_password, "rahasia123");
        login.findViewById(R.id.login_button).performClick();
        // An empty email is caught locally: the credentials toast shows and no progress dialog is
        // ever created.
        assertEquals(login.getString(R.string.register_credentials), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerRefusesEmptyPasswordAndTakenEmailOnDoneKey() {
        RgtAct register = Robolectric.buildActivity(RgtAct.class).setup().get();
        type(register, R.id.register_email, "budi@example.com");
        TextView password = register.findViewById(R.id.register_password);
        // The Done key with no password gives the same local refusal. With a password, the request
        // goes out and the server's message replaces the toast.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(register.getString(R.string.register_credentials), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        password.setText("rahasia123");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits until the latest toast differs from the local one, which means the server's answer
        // has arrived.
        waitFor("the refusal", () -> !register.getString(R.string.register_credentials).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This email address is already registered.", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void loggedInUserOnRegisterGoesToTheLauncher() {
        logIn("sari", "rahasia123");
        RgtAct register = Robolectric.buildActivity(RgtAct.class).setup().get();
        // With a session present, opening the register screen forwards to AppViewActivity and
        // finishes.
        assertEquals(AppViewActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void termsPrivacyAndDisclaimerOpen() throws Exception {
        RgtAct register = Robolectric.buildActivity(RgtAct.class).setup().get();
        register.findViewById(R.id.agreement_term).performClick();
        // Each link must start a VIEW intent on its AppUtils address, and the page served there
        // must carry the expected heading.
        assertTrue(page(shadowOf(register).getNextStartedActivity(), AppUtils.termsUrl).contains("<h1>Terms of use</h1>"));
        register.findViewById(R.id.agreement_privacy).performClick();
        assertTrue(page(shadowOf(register).getNextStartedActivity(), AppUtils.privacyPolicyUrl).contains("<h1>Privacy policy</h1>"));

        register.findViewById(R.id.agreement_disclaimer).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(register.getString(R.string.disclaimer_title), shadowOf(dialog).getTitle());
        assertEquals(register.getString(R.string.disclaimer_content), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog is dismissed through the main looper, so idle runs that step before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgottenPasswordLinkOpensItsPage() throws Exception {
        LgnAct login = Robolectric.buildActivity(LgnAct.class).setup().get();
        login.findViewById(R.id.login_forgot).performClick();
        assertTrue(page(shadowOf(login).getNextStartedActivity(), AppUtils.forgotPasswordUrl).contains("<h1>Forgot password</h1>"));
    }

    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The page a browser intent opens, after checking it is a view of the expected address. */
    private static String page(Intent view, String url) throws Exception {
        // Action and address are checked first, so a wrong intent fails before any download.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        // try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String installToken() {
        // Reads the token kept in the Firebase instance-id preferences; the result is null if none
        // was saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.firebase.iid", 0).getString("token", null);
    }
}
