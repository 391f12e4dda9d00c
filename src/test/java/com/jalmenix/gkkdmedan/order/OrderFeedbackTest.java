/*
 * Checks the review form (ordgivrevact) and the complaint form (ordgivcomact) that are opened from
 * an order's detail screen. Each form is filled and sent. The result is then read from stored(id)
 * and from the server's image files, and a sent review is also looked up on the item's itreact
 * screen. The swipe, shownPage, pickImage, served and pickedRed helpers handle the image slots and
 * the stored images. closeWhileUploading runs the main looper one task at a time until the upload
 * dialog appears. It then waits until the server holds both images, destroys the form, and runs
 * the queued replies. Those late replies must not make the destroyed form finish.
 */
package com.jalmenix.gkkdmedan.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.act.itm.itreact;
import com.jalmenix.gkkdmedan.act.ord.ordetact;
import com.jalmenix.gkkdmedan.act.ord.ordgivcomact;
import com.jalmenix.gkkdmedan.act.ord.ordgivrevact;
import com.jalmenix.gkkdmedan.act.ord.ordsubcomact;
import com.jalmenix.gkkdmedan.helper.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

/**
 * J43, J44: a received order's review (stars, note, an image; then on the item's reviews) and a
 * complaint on a sent order (note, an image; then the "complaint submitted" screen).
 */
public class OrderFeedbackTest extends OrderTestBase {
    @Test
    public void reviewWithAnImageShowsOnTheItemsReviews() throws Exception {
        newBuyer();
        String id = sentOrder("item-dodol-durian");
        // The order must be received before the review button is offered.
        post("api/v3/order/receive.php", "token", token, "unique_id", id);
        ordetact detail = open(ordetact.class, id);
        waitFor("the review button", () -> detail.findViewById(R.id.button_give_review).isShown());
        detail.findViewById(R.id.button_give_review).performClick();
        // The form is started for a result; the detail screen uses that result to drop its review
        // button.
        Intent reviewIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        ordgivrevact form = Robolectric.buildActivity(ordgivrevact.class, reviewIntent).setup().get();

        View submit = form.findViewById(R.id.button_give_review);
        submit.performClick();
        assertEquals("Please choose a rating", ShadowToast.getTextOfLatestToast());
        // A rejected submit leaves the button enabled, so the form can still be sent.
        assertTrue(submit.isEnabled());

        ((ViewGroup) form.findViewById(R.id.rating_layout)).getChildAt(3).performClick();
        ((EditText) form.findViewById(R.id.give_review_note)).setText("Legit, harum durennya");
        // The second photo slot, reached by swiping.
        ViewPager slots = form.findViewById(R.id.image_pager);
        swipe(slots);
        // shownPage gives the slot page now on screen, so the picked image goes into the second
        // slot.
        pickImage(form, shownPage(slots));
        submit.performClick();
        // The form finishes itself once the server has taken the review.
        waitFor("the review sent", form::isFinishing);
        // Robolectric does not deliver results on its own, so the form's result code is passed
        // back by hand.
        shadowOf(detail).receiveResult(reviewIntent, shadowOf(form).getResultCode(), null);
        waitFor("the review button gone", () -> !detail.findViewById(R.id.button_give_review).isShown());
        JSONObject review = stored(id).getJSONObject("review");
        // The second slot is stored as image2 and fetched back as a picture.
        BufferedImage image = served("api/reviewimage/" + review.getString("image2"));
        assertEquals("80x60", image.getWidth() + "x" + image.getHeight());
        // The pixel at (40, 30) is the centre of the 80x60 image.
        assertTrue(pickedRed(image.getRGB(40, 30)));

        itreact reviews = Robolectric.buildActivity(itreact.class, new Intent(RuntimeEnvironment.getApplication(),
                itreact.class).putExtra(AppUtils.extraSelectedListViewId, "item-dodol-durian")).setup().get();
        ListView list = reviews.findViewById(R.id.review_list);
        waitFor("the item's reviews", () -> list.getAdapter() != null);
        // Skipping the header views gives the first review card.
        View card = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Rina Pembeli Legit, harum durennya", text(card, R.id.name, R.id.comment));
        assertEquals(1, ((ViewPager) card.findViewById(R.id.review_images_pager)).getChildCount());
        // Child 3 of rating_layout is the fourth star, so the stored rating is 4.
        assertEquals(4, review.getInt("rating"));
    }

    @Test
    public void complaintWithAnImageReachesTheSeller() throws Exception {
        newBuyer();
        String id = sentOrder("item-bolu-meranti");
        ordetact detail = open(ordetact.class, id);
        waitFor("the complain button", () -> detail.findViewById(R.id.button_complain).isShown());
        detail.findViewById(R.id.button_complain).performClick();
        // A complaint is started without asking for a result, unlike a review.
        Intent complainIntent = shadowOf(detail).getNextStartedActivity();
        ordgivcomact form = Robolectric.buildActivity(ordgivcomact.class, complainIntent).setup().get();

        form.findViewById(R.id.button_give_complain).performClick();
        assertEquals("Please describe your complaint", ShadowToast.getTextOfLatestToast());
        // An empty note is refused before any request, so the server still has no complaints.
        assertEquals(0, stored(id).getJSONArray("complaints").length());

        ((EditText) form.findViewById(R.id.give_complain_note)).setText("Bolunya penyok");
        ViewPager slots = form.findViewById(R.id.image_pager);
        // Starting at the first slot, three swipes reach the fourth slot, whose image is stored as
        // image4.
        for (int n = 0; n < 3; n++) swipe(slots);
        pickImage(form, shownPage(slots));
        form.findViewById(R.id.button_give_complain).performClick();
        waitFor("the complaint sent", form::isFinishing);
        // After sending, the form starts the ordsubcomact screen.
        Intent submitted = shadowOf(form).getNextStartedActivity();
        assertEquals(ordsubcomact.class.getName(), submitted.getComponent().getClassName());

        JSONArray complaints = stored(id).getJSONArray("complaints");
        assertEquals("Bolunya penyok", complaints.getJSONObject(0).getString("note"));
        assertTrue(complaints.getJSONObject(0).getString("image4").endsWith(".jpg"));
        ordsubcomact done = Robolectric.buildActivity(ordsubcomact.class, submitted).setup().get();
        done.findViewById(R.id.button_finish).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void formsClosedWhileTheirImagesUploadStayClosed() throws Exception {
        newBuyer();
        String received = sentOrder("item-dodol-durian");
        post("api/v3/order/receive.php", "token", token, "unique_id", received);
        ActivityController<ordgivrevact> review = Robolectric.buildActivity(ordgivrevact.class,
                new Intent(RuntimeEnvironment.getApplication(), ordgivrevact.class).putExtra(AppUtils.extraSelectedOrderId, received)).setup();
        ((ViewGroup) review.get().findViewById(R.id.rating_layout)).getChildAt(4).performClick();
        // The supplier returns the stored review, which is null until the server saves one.
        closeWhileUploading(review, R.id.button_give_review, () -> stored(received).optJSONObject("review"));

        String sent = sentOrder("item-bolu-meranti");
        ActivityController<ordgivcomact> complaint = Robolectric.buildActivity(ordgivcomact.class,
                new Intent(RuntimeEnvironment.getApplication(), ordgivcomact.class).putExtra(AppUtils.extraSelectedOrderId, sent)).setup();
        ((EditText) complaint.get().findViewById(R.id.give_complain_note)).setText("Bolunya penyok");
        closeWhileUploading(complaint, R.id.button_give_complain,
                () -> stored(sent).optJSONArray("complaints").optJSONObject(0));
    }

    /**
     * Picks images into the first two slots and submits; once the server holds both, and before
     * their replies are handed to the form, the form is closed. The late replies leave it alone.
     */
    private static void closeWhileUploading(ActivityController<?> controller, int submit, Supplier<JSONObject> target)
            throws InterruptedException {
        Activity form = controller.get();
        ViewPager slots = form.findViewById(R.id.image_pager);
        // The first and second slots are filled, and they are stored as image and image2.
        pickImage(form, shownPage(slots));
        swipe(slots);
        pickImage(form, shownPage(slots));
        // The dialog showing before submit is kept, so it cannot be mistaken for the upload
        // dialog.
        Dialog earlier = ShadowDialog.getLatestDialog();
        form.findViewById(submit).performClick();
        // The app's tasks run one at a time until its upload dialog shows; the uploads' replies wait.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // runOneTask runs exactly one queued task, so the loop stops right after the dialog
        // appears. When the queue is empty it sleeps 5 ms to let background work post more tasks,
        // up to 2000 passes.
        for (int n = 0; ; n++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != earlier && dialog.isShowing()) break;
            if (n == 2000) fail("timed out waiting for the upload dialog");
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
        // The server is checked up to 400 times at 25 ms intervals (about 10 s) until both image
        // fields are set.
        for (int n = 0; ; n++) {
            JSONObject images = target.get();
            if (images != null && !images.isNull("image") && !images.isNull("image2")) break;
            if (n == 400) fail("timed out waiting for both images on the server");
            Thread.sleep(25);
        }
        Thread.sleep(200);
        // The form is destroyed through its lifecycle, not by finish().
        controller.pause().stop().destroy();
        // Running every queued task hands the late upload replies to the destroyed form.
        main.idle();
        // Only a call to finish() would make isFinishing true, so the late replies must not have
        // finished the form.
        assertFalse(form.isFinishing());
    }
}
