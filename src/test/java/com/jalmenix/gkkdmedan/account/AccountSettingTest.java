/*
 * Tests the settings screen AccouSingActivity, opened from the profile or built directly: its
 * shipment tab, whose province, city and district come from picker lists, and its password tab.
 * The tests check both the field errors and what the server stores afterwards. Tests that save use
 * a user fresh from register, while the error tests, which save nothing, log in as andi. The
 * helpers set, text and pick work on the screen's views by id.
 */
package com.jalmenix.gkkdmedan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.act.AccouSingActivity;
import com.jalmenix.gkkdmedan.act.ap.AppViewActivity;
import com.jalmenix.gkkdmedan.act.aut.LgnAct;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.wdg.tl.acstl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J48 shipping address and bank account, J49 change the password: the settings screen of the profile page. */
public class AccountSettingTest extends ShopServerTest {

    /**
     * Replaces the text of the EditText with the given id; the view must be an EditText or the
     * cast fails.
     */
    static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Opens a region picker, picks the named row and confirms it. */
    static void pick(AccouSingActivity settings, int button, String name) {
        settings.findViewById(button).performClick();
        // The picker shows its rows in a view with id list; waiting for a laid-out child means the
        // list has rows before the test scans it.
        waitFor(name, () -> settings.findViewById(R.id.list) != null
                && ((ListView) settings.findViewById(R.id.list)).getChildCount() > 0);
        ListView list = settings.findViewById(R.id.list);
        // row stays -1 when no item equals the name, and the assert then fails with the name as
        // its message; when several items match, the last one is kept.
        int row = -1;
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            if (name.equals(list.getAdapter().getItem(n))) {
                row = n;
            }
        }
        assertTrue(name, row >= 0);
        shadowOf(list).performItemClick(row);
        // Here the check menu item confirms the picked row; outside the picker the same id saves
        // the whole form.
        shadowOf(settings).clickMenuItem(R.id.check);
    }

    @Test
    public void savesTheShippingAddressAndBankAccountThroughTheRegionPickers() throws Exception {
        // A newly registered user has the name from registration prefilled, as the first assert
        // shows.
        register("Tono Sihombing");
        AppViewActivity launcher = AccountPageTest.openProfile();
        AccouSingActivity settings = AccountPageTest.openFromProfile(launcher, R.id.button_edit_setting, AccouSingActivity.class, R.id.address_name);
        assertEquals("Tono Sihombing", text(settings, R.id.address_name));
        set(settings, R.id.address_address, "Jl. Sisingamangaraja No. 5");
        set(settings, R.id.bank_account_name, "Tono Sihombing");
        set(settings, R.id.bank_account_number, "9876543210");
        // Picks go province, city, district, and each one fills its own field, as the later
        // asserts read.
        pick(settings, R.id.address_province_button, "Sumatera Utara");
        pick(settings, R.id.address_city_button, "Kota Medan");
        pick(settings, R.id.address_district_button, "Medan Baru");
        long settled = System.currentTimeMillis() + 1000; // a user's pause: nothing may load the saved address over the picks
        waitFor("a second", () -> System.currentTimeMillis() > settled);
        assertEquals("Sumatera Utara", text(settings, R.id.address_province));
        assertEquals("Kota Medan", text(settings, R.id.address_city));
        assertEquals("Medan Baru", text(settings, R.id.address_district));
        assertEquals("Jl. Sisingamangaraja No. 5", text(settings, R.id.address_address));

        shadowOf(settings).clickMenuItem(R.id.check);
        // Saving finishes the screen with RESULT_OK once the server answers; the address is then
        // read back from the server, not from the screen.
        waitFor("the saved address", settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        JSONObject address = post("api/v3/account/shipment_view.php", "token",
                new SessionManager(settings).getUserToken(), "hl", "English").getJSONObject("user_address");
        assertEquals("Jl. Sisingamangaraja No. 5", address.getString("address"));
        assertEquals(3920, address.getInt("district"));
        // The server reports the city as Medan, while the picker row read Kota Medan.
        assertEquals("Medan", address.getString("city_name"));
        assertEquals("9876543210", address.getString("bank_account_number"));
    }

    @Test
    public void shipmentFormShowsEmptyShortAndMissingRegionErrors() {
        logIn("andi", "rahasia123");
        AccouSingActivity settings = Robolectric.buildActivity(AccouSingActivity.class).setup().get();
        // Waiting for the loaded name comes first so the later load cannot fill the cleared field
        // again.
        waitFor("andi's name", () -> "Andi Wijaya".equals(text(settings, R.id.address_name)));
        set(settings, R.id.address_name, "");
        set(settings, R.id.address_address, "Jl. Baru");
        shadowOf(settings).clickMenuItem(R.id.check);
        assertEquals("Full name is required", EditProfileTest.error(settings, R.id.address_name_layout));
        assertEquals("Address must be at least 10 characters", EditProfileTest.error(settings, R.id.address_address_layout));
        assertEquals("Province is required", EditProfileTest.error(settings, R.id.address_province_layout));
        assertEquals("District is required", EditProfileTest.error(settings, R.id.address_district_layout));
        // Failed checks keep the screen open.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void changedPasswordIsTheOnlyOneLgnActAccepts() {
        String username = register("Lina Tarigan");
        AppViewActivity launcher = AccountPageTest.openProfile();
        AccouSingActivity settings = AccountPageTest.openFromProfile(launcher, R.id.button_edit_setting, AccouSingActivity.class, R.id.address_name);
        acstl tabs = settings.findViewById(R.id.account_setting_tab);
        ((View) tabs.getTabAt(1).customView.getParent()).performClick();
        waitFor("the old password field", () -> settings.findViewById(R.id.old_password_layout).getVisibility() == View.VISIBLE);
        set(settings, R.id.old_password, "rahasia123");
        set(settings, R.id.new_password, "sandibaru9");
        set(settings, R.id.repeat_password, "sandibaru9");
        shadowOf(settings).clickMenuItem(R.id.check);
        waitFor("the saved password", settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // A new LgnAct, not started for a result, checks the stored password: the old one is
        // refused with a toast and keeps the screen open, and the new one finishes it with
        // RESULT_OK.
        LgnAct login = Robolectric.buildActivity(LgnAct.class).setup().get();
        set(login, R.id.login_email, username + "@example.com");
        set(login, R.id.login_password, "rahasia123");
        login.findViewById(R.id.login_button).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email address or the password is wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        set(login, R.id.login_password, "sandibaru9");
        login.findViewById(R.id.login_button).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void passwordFormShowsEmptyShortAndMismatchErrors() {
        logIn("andi", "rahasia123");
        AccouSingActivity settings = Robolectric.buildActivity(AccouSingActivity.class).setup().get();
        acstl tabs = settings.findViewById(R.id.account_setting_tab);
        ((View) tabs.getTabAt(1).customView.getParent()).performClick();
        waitFor("the old password field", () -> settings.findViewById(R.id.old_password_layout).getVisibility() == View.VISIBLE);
        set(settings, R.id.old_password, "rah");
        set(settings, R.id.repeat_password, "sandibaru9");
        shadowOf(settings).clickMenuItem(R.id.check);
        assertEquals("Old password must be at least 6 characters", EditProfileTest.error(settings, R.id.old_password_layout));
        assertEquals("New password is required", EditProfileTest.error(settings, R.id.new_password_layout));

        set(settings, R.id.old_password, "rahasia123");
        set(settings, R.id.new_password, "sandibaru8");
        shadowOf(settings).clickMenuItem(R.id.check);
        assertEquals("Passwords do not match", EditProfileTest.error(settings, R.id.repeat_password_layout));
        assertFalse(settings.isFinishing());
    }
}
