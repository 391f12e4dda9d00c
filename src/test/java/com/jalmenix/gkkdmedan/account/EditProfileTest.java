/*
 * Drives the profile edit form with Robolectric against the shop server. One test registers a
 * user, opens the form from the profile page, picks a photo and crops it, and changes the name and
 * bio. It then saves through the check menu item and reads the account back over the server API,
 * checking the stored photo and the reloaded profile page. The other test checks the form's field
 * rules, which keep the form open while any error stands. The static error helper reads a
 * TextInputLayout's error as a String for both tests.
 */
package com.jalmenix.gkkdmedan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.act.AcctPrfUpdctty;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;

/** J47 edit the profile and its photo from the profile page. */
public class EditProfileTest extends ShopServerTest {

    /**
     * Returns null when the layout shows no error, so assertNull can confirm that a field passed.
     */
    static String error(Activity activity, int layout) {
        // The error is a CharSequence, so it is turned into a String; that lets assertEquals
        // compare it by content.
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void editsTheProfileAndUploadsACroppedPhoto() throws Exception {
        String username = register("Rina Kurnia");
        AppViewActivity launcher = AccountPageTest.openProfile();
        AcctPrfUpdctty form = AccountPageTest.openFromProfile(launcher, R.id.button_edit_profile, AcctPrfUpdctty.class, R.id.account_email);
        assertEquals("Rina Kurnia", ((EditText) form.findViewById(R.id.account_name)).getText().toString());
        // The email is shown but disabled, so this form cannot change it; the later username check
        // confirms the name given to register is kept too.
        assertFalse(form.findViewById(R.id.account_email).isEnabled());

        // the photo: the cropper asks for a picture, crops it and hands it back
        pickImage(form, form.findViewById(R.id.account_photo));

        ((EditText) form.findViewById(R.id.account_name)).setText("Rina K. Siregar");
        ((EditText) form.findViewById(R.id.account_bio)).setText("Penjahit di Medan.");
        shadowOf(form).clickMenuItem(R.id.check);
        // Saving waits on the server, and the form finishes only after the answer comes. The test
        // therefore polls isFinishing before it reads the result code.
        waitFor("the saved profile", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Reads the account back with the same session token the form used, so the checks cover
        // what the server stored and not only what the form shows.
        JSONObject account = post("api/v3/account/profile_view.php", "token",
                new SessionManager(form).getUserToken(), "hl", "English", "appuid", "gkkdmedan").getJSONObject("account");
        assertEquals("Rina K. Siregar", account.getString("name"));
        assertEquals("Penjahit di Medan.", account.getString("bio"));
        assertEquals(username, account.getString("username"));
        // the server serves the cropped picture that was picked
        BufferedImage photo = served("api/userphoto/" + account.getString("photo"));
        // The served photo must be 512 by 512, and its centre pixel at (256, 256) must pass
        // pickedRed, which ties it to the picked image.
        assertEquals("512x512", photo.getWidth() + "x" + photo.getHeight());
        assertTrue(pickedRed(photo.getRGB(256, 256)));

        // back on the profile page, which reloads
        shadowOf(launcher).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        // The profile page reloads only after it receives RESULT_OK, so the new name appears
        // later; contentEquals compares the TextView's CharSequence directly.
        waitFor("the new name", () -> "Rina K. Siregar".contentEquals(((TextView) launcher.findViewById(R.id.account_name)).getText()));
    }

    @Test
    public void emptyAndShortFieldsShowTheirErrors() {
        // Uses an existing account instead of registering, since no save is expected to succeed
        // here.
        logIn("andi", "rahasia123");
        AppViewActivity launcher = AccountPageTest.openProfile();
        AcctPrfUpdctty form = AccountPageTest.openFromProfile(launcher, R.id.button_edit_profile, AcctPrfUpdctty.class, R.id.account_email);
        ((EditText) form.findViewById(R.id.account_name)).setText("");
        ((EditText) form.findViewById(R.id.account_username)).setText("and");
        shadowOf(form).clickMenuItem(R.id.check);
        // Both errors appear after one tap, so the name rule and the username rule are checked
        // independently; the untouched email field gets no error.
        assertEquals("Name is required", error(form, R.id.account_name_layout));
        assertEquals("Username must be at least 4 characters", error(form, R.id.account_username_layout));
        assertNull(error(form, R.id.account_email_layout));
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.account_name)).setText("An");
        // Typing into the name field clears its error at once, before any new save attempt.
        assertNull(error(form, R.id.account_name_layout));
        shadowOf(form).clickMenuItem(R.id.check);
        // A two-letter name is still refused, so a name needs at least three characters, and the
        // form stays open.
        assertEquals("Name must be at least 3 characters", error(form, R.id.account_name_layout));
        assertFalse(form.isFinishing());
    }
}
