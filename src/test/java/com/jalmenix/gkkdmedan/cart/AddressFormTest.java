/*
 * Drives the shipping address form through Robolectric against the shop server. The tests cover
 * saving it when it is opened from checkout, the per-field checks and the reset that a new
 * province pick causes, a start without network, and leaving the form while its address loads.
 * loaded blocks until the form's addressData is set, so steps that read or type into fields act on
 * a form that already has its address. pickMedanKota runs the province, city and district pickers
 * in that order, because each list follows the pick above it.
 */
package com.jalmenix.gkkdmedan.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.crt.ctact;
import com.jalmenix.gkkdmedan.act.usr.AddressUpdActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** J32: the shipping address form with its province, city and district pickers, from the checkout form. */
public class AddressFormTest extends CartTestBase {

    private static AddressUpdActivity loaded(AddressUpdActivity form) {
        // addressData stays null until the saved address arrives, so every test that types or
        // picks goes through this wait first.
        waitFor("the saved address", () -> form.addressData != null);
        return form;
    }

    private static String error(Activity form, int layout) {
        // getError returns null when the layout shows no error. That null is passed through rather
        // than turned into text, so assertNull can check that an error has cleared.
        CharSequence error = ((TextInputLayout) form.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    private static void pickMedanKota(AddressUpdActivity form) {
        // The positions are rows of each picker's list: 2 for the province, then 1 for the city
        // and 1 for the district. Each pick asserts its row text, so a change in list order fails
        // here and not in a later assertion.
        assertEquals("Sumatera Utara", pick(form, R.id.address_province_button, 2));
        assertEquals("Kota Medan", pick(form, R.id.address_city_button, 1));
        assertEquals("Medan Kota", pick(form, R.id.address_district_button, 1));
    }

    @Test
    public void savingTheAddressFormRefreshesTheCheckoutsAddress() throws Exception {
        String token = newBuyer(false, "item-kopi-gayo");
        ctact checkout = openCheckout("gkkdmedan", 3920, "Medan Baru");
        checkout.findViewById(R.id.update_address).performClick();
        // The update-address button starts the form for a result. The captured intent both builds
        // the form and is handed back in receiveResult, which pairs the reply with this request.
        ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
        AddressUpdActivity form = loaded(Robolectric.buildActivity(AddressUpdActivity.class, started.intent).setup().get());
        assertEquals("Rina", text(form, R.id.address_name));

        type(form, R.id.address_address, "Jl. Sisingamangaraja 5");
        pickMedanKota(form);
        assertEquals("Rina Sumatera Utara Kota Medan Medan Kota", text(form, R.id.address_name) + " "
                + text(form, R.id.address_province) + " " + text(form, R.id.address_city) + " " + text(form, R.id.address_district));
        shadowOf(form).clickMenuItem(R.id.check);
        waitFor("the form to close", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject saved = post("api/v3/myuser/view_address.php", "token", token).getJSONObject("user_address");
        // The server stores the district as an id. Picking Medan Kota saves 3925, the same id that
        // newBuyer posts for its address.
        assertEquals("Jl. Sisingamangaraja 5 3925", saved.getString("address") + " " + saved.getInt("district"));

        // Robolectric does not carry a result between activities on its own, so RESULT_OK is
        // delivered to the checkout by hand. That reply is what makes the checkout reload and show
        // the new address.
        shadowOf(checkout).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor("the new address", () -> text(checkout, R.id.district_text).equals("Medan Kota"));
        assertEquals("Jl. Sisingamangaraja 5", text(checkout, R.id.address_text));
    }

    @Test
    public void emptyShortAndUnpickedFieldsShowTheirErrorsAndANewProvinceClearsCityAndDistrict() throws Exception {
        String token = newBuyer(false);
        // Built with no extras, for a buyer who has no address, so every field and picker starts
        // empty.
        AddressUpdActivity form = loaded(Robolectric.buildActivity(AddressUpdActivity.class).setup().get());
        type(form, R.id.address_name, "Ri");
        type(form, R.id.address_phone_number, "0812");
        // One press sets every error at once. A 2-character name is under the minimum of 3, a
        // 4-digit phone under 8, the address is empty, and the three pickers are unpicked.
        shadowOf(form).clickMenuItem(R.id.check);
        assertEquals("Full name must be at least 3 characters", error(form, R.id.address_name_layout));
        assertEquals("Address is required", error(form, R.id.address_address_layout));
        assertEquals("Phone number must be at least 8 characters", error(form, R.id.address_phone_number_layout));
        assertEquals("Province is required", error(form, R.id.address_province_layout));
        assertEquals("City is required", error(form, R.id.address_city_layout));
        assertEquals("District is required", error(form, R.id.address_district_layout));
        type(form, R.id.address_address, "Jl. A");
        shadowOf(form).clickMenuItem(R.id.check);
        // A 5-character address is no longer empty but is under the minimum of 10, so the error
        // switches from required to too short.
        assertEquals("Address must be at least 10 characters", error(form, R.id.address_address_layout));

        type(form, R.id.address_name, "Rina Siregar");
        type(form, R.id.address_address, "Jl. Sisingamangaraja 5");
        type(form, R.id.address_phone_number, "081211112222");
        pickMedanKota(form);
        // Picking another province (row 0) after a full set empties the city and district, while
        // the typed name stays as it was.
        assertEquals("Bali", pick(form, R.id.address_province_button, 0));
        assertEquals("Bali", text(form, R.id.address_province));
        assertEquals("", text(form, R.id.address_city) + text(form, R.id.address_district));
        assertEquals("Rina Siregar", text(form, R.id.address_name));
        shadowOf(form).clickMenuItem(R.id.check);
        // This press reaches the server, whose refusal arrives as a toast. The form stays open and
        // the server still holds no district for this buyer.
        waitFor("the server's answer", () -> "Please choose the city.".equals(toast()));
        assertFalse(form.isFinishing());
        assertTrue(post("api/v3/myuser/view_address.php", "token", token).getJSONObject("user_address").isNull("district"));
        assertNull(error(form, R.id.address_name_layout));

        // offline at start the saved address never loads: the check item asks for the region
        NetworkInfo net = network(null);
        // The network is off only while the form is set up, so the load at creation fails, while
        // the clicks that follow run with the network back.
        AddressUpdActivity offline = Robolectric.buildActivity(AddressUpdActivity.class).setup().get();
        network(net);
        shadowOf(offline).clickMenuItem(R.id.check);
        assertEquals("Province is required", error(offline, R.id.address_province_layout));
        assertFalse(offline.isFinishing());
        // nor does a picker open, whose pick would go into the missing address
        offline.findViewById(R.id.address_province_button).performClick();
        assertNull(offline.findViewById(R.id.list));
    }

    @Test
    public void aFormLeftWhileItsAddressLoadsShowsItOnReturn() throws Exception {
        newBuyer(true);
        ActivityController<AddressUpdActivity> screen = Robolectric.buildActivity(AddressUpdActivity.class).create().start().resume();
        screen.pause().stop().restart().start().resume();
        // pause, stop, restart and resume run before the address has been awaited. The name still
        // appears once addressData is set, so a reply that lands while the screen is stopped still
        // reaches it.
        assertEquals("Rina Siregar", text(loaded(screen.get()), R.id.address_name));
    }
}
