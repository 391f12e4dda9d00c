/*
 * Checks three actions of the item screen ItmVActivity against the test server. The like button
 * toggles the server's flag_like and num_like and swaps its icon. The share menu entry starts a
 * chooser around an ACTION_SEND text. The download entry saves the image shown in the slider under
 * the public Pictures directory. Storage access is controlled with Robolectric's permission
 * grants, and by blocking the target folder with a plain file. open and newUser come from
 * ItemViewTest.
 */
package com.jalmenix.gkkdmedan.item;

import static com.jalmenix.gkkdmedan.item.ItemViewTest.newUser;
import static com.jalmenix.gkkdmedan.item.ItemViewTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.graphics.drawable.ShapeDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.ShopServerTest;
import com.jalmenix.gkkdmedan.act.itm.ItmVActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** J16 like / unlike, J17 share, J18 save the current image to the gallery. */
public class ItemActionsTest extends ShopServerTest {

    static int likeIcon(ItmVActivity activity) {
        // getCreatedFromResId gives the drawable resource the icon was loaded from, so it can be
        // compared with R.drawable.like or like_transparent.
        return shadowOf(((ImageView) activity.findViewById(R.id.like_fab)).getDrawable()).getCreatedFromResId();
    }

    /** The item's flag_like for the user and its like count, as the server has them. */
    private static List<Integer> serverLike(String token) {
        // The token makes the server report flag_like for this user; optInt yields 0 for a missing
        // key.
        JSONObject item = post("api/v3/item/view.php", "view_uid", "item-kopi-gayo", "token", token).optJSONObject("item");
        return Arrays.asList(item.optInt("flag_like"), item.optInt("num_like"));
    }

    @Test
    public void likeAndUnlikeFollowTheServer() {
        String token = newUser();
        // The starting count is read first so the checks are relative: a count of 3 must become 4
        // after liking and 3 again after unliking.
        int likes = serverLike(token).get(1);
        ItmVActivity activity = open("item-kopi-gayo");
        assertEquals(R.drawable.like_transparent, likeIcon(activity));

        activity.findViewById(R.id.like_fab).performClick();
        // The icon change is awaited before the server is read. Then flag_like must be 1 and the
        // count one higher.
        waitFor("the liked icon", () -> likeIcon(activity) == R.drawable.like);
        assertEquals(Arrays.asList(1, likes + 1), serverLike(token));

        activity.findViewById(R.id.like_fab).performClick();
        waitFor("the unliked icon", () -> likeIcon(activity) == R.drawable.like_transparent);
        assertEquals(Arrays.asList(0, likes), serverLike(token));
    }

    @Test
    public void shareOffersTheItemsShareText() {
        ItmVActivity activity = open("item-kopi-gayo");
        // clickMenuItem runs the activity's menu handling for the share entry without a real menu
        // being opened.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real send intent in EXTRA_INTENT. Its text is the item name
        // followed by the link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Kopi Arabika Gayo 250 g https://www.example.com/gkkdmedan/kopi-gayo", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveImageWritesTheShownImageToThePictures() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItmVActivity activity = open("item-kopi-gayo");
        // slider_indicator holds one dot per image, and the current image's dot is painted in a
        // distinct colour.
        ViewGroup dots = activity.findViewById(R.id.slider_indicator);
        int marked = dot(dots, 0);
        swipe(activity.findViewById(R.id.slider_pager));
        // After the swipe the marked colour has moved from dot 0 to dot 1, so the second image is
        // the one shown.
        assertEquals(marked, dot(dots, 1));
        assertNotEquals(marked, dot(dots, 0));
        shadowOf(activity).clickMenuItem(R.id.download);
        waitFor("the saved toast", () -> "Image saved to gallery".equals(ShadowToast.getTextOfLatestToast()));

        // The file is named after the second image, kopi-gayo-2.png, inside GKKD_MEDAN, which
        // proves the shown image was written rather than the first.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GKKD_MEDAN/kopi-gayo-2.png");
        assertTrue(saved.length() > 0);
        // The last broadcast must ask the media scanner to index exactly the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void saveImageThatCannotBeWrittenSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file stands where the picture folder goes, so the image can't be written there.
        File blocker = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GKKD_MEDAN");
        // The parent folders may not exist yet, so they are created before the blocking file.
        blocker.getParentFile().mkdirs();
        // createNewFile returns false if something already stands there, and then the folder would
        // not be blocked, so its result is asserted.
        assertTrue(blocker.createNewFile());
        try {
            ItmVActivity activity = open("item-kopi-gayo");
            shadowOf(activity).clickMenuItem(R.id.download);
            waitFor("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(activity.getString(R.string.list_download_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Deleted in finally, so the blocker does not outlive this test even when an assertion
            // fails.
            blocker.delete();
        }
    }

    @Test
    public void saveImageWithoutStoragePermissionAsksForIt() {
        // With the permission denied, the download must ask for it instead of writing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ItmVActivity activity = open("item-kopi-gayo");
        shadowOf(activity).clickMenuItem(R.id.download);
        waitFor("the permission toast", () -> "Storage permission is needed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one permission, WRITE_EXTERNAL_STORAGE, must have been requested.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    private static int dot(ViewGroup dots, int n) {
        // The cast fails with ClassCastException if a dot's background is not a ShapeDrawable.
        return ((ShapeDrawable) dots.getChildAt(n).getBackground()).getPaint().getColor();
    }
}
