/*
 * Gathers app-wide constants and static helpers for a shop app: namespaced intent-extra keys,
 * activity request codes, shared key strings, and server endpoint addresses that are all built
 * once from one base address when the class loads. The theme helpers all go through
 * getLayoutColor, which reads the saved color choice from SessionManager preferences, so every
 * view tinted through them shows the same color. Four order-status lookups turn a numeric status
 * into one of four wordings from string resources. Nested enums describe the theme palette, the
 * two-level product category tree and the account screen tabs, and the remaining methods format
 * timestamps, hide the keyboard, draw rating stars, Base64-encode images and save a bitmap to the
 * public Pictures folder.
 */
package com.jalmenix.gkkdmedan.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.account.PasswordFormFragment;
import com.jalmenix.gkkdmedan.account.ProfileFragment;
import com.jalmenix.gkkdmedan.account.ShoppingOrderFragment;
import com.jalmenix.gkkdmedan.account.UserAddressFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members and nested enums, so callers reach everything through the class name,
 * and all state here is set during class initialization.
 */
public final class AppUtils {
    /**
     * Must stay declared above the extra keys: static initializers run in textual order, and each
     * key below is built from this prefix when the class loads.
     */
    private static String appPackageName = "com.jalmenix.gkkdmedan";

    /**
     * Intent extra keys, each the package name plus a suffix. For example, the order key is the
     * package name followed by ".selected_order_id". The prefix keeps them apart from extras that
     * other components put into the same Intent. The sender and the receiver must both use the
     * same field, because the text is the only link between them.
     */
    public static String extraSelectedAppViewId = appPackageName + ".selected_app_view_id";
    public static String extraDiscussionViewUid = appPackageName + ".selected_discussion_view_id";
    public static String extraSelectedMessageFromViewId = appPackageName + ".selected_message_from_view_id";
    public static String extraSelectedMessageFromType = appPackageName + ".selected_message_from_type";
    public static String extraSelectedMessageToViewId = appPackageName + ".selected_message_to_view_id";
    public static String extraSelectedMessageToType = appPackageName + ".selected_message_to_type";
    public static String extraSelectedMessageContent = appPackageName + ".selected_message_content";
    public static String extraSelectedOrderId = appPackageName + ".selected_order_id";
    public static String extraSelectedListOriginProvince = appPackageName + ".selected_list_origin_province";
    public static String extraSelectedListOriginCity = appPackageName + ".selected_list_origin_city";
    public static String extraSelectedListOriginDistrict = appPackageName + ".selected_list_origin_district";
    public static String extraSelectedListOriginNameDistrict = appPackageName + ".selected_list_origin_name_district";
    public static String extraSelectedListViewId = appPackageName + ".selected_list_view_id";
    public static String extraSelectedAppCodename = appPackageName + ".selected_app_codename";
    public static String extraSelectedListNumberId = appPackageName + ".selected_list_number_id";

    /**
     * Request codes passed when starting an activity for a result. The code handed back tells the
     * caller which launch finished, so each value in this list (1, 130, 131, 140, 150, 153, 170,
     * 200, 210) must stay distinct from the others.
     */
    public static int requestCodeDefault = 1;

    public static int requestCodeGallery = 130;

    public static int requestCodeCamera = 131;

    public static int requestCodeCrop = 140;

    public static int requestCodeLogin = 150;

    public static int requestCodeCheckout = 153;

    public static int requestCodeAddress = 170;

    public static int requestCodeReview = 200;

    public static int requestCodeDiscussionChildAdd = 210;

    /**
     * Shared key and value strings. Code that writes one side and code that reads the other both
     * refer to these fields, so editing a value here changes both at once.
     */
    public static String keyError = "error";

    public static String keyErrorMessage = "error_msg";

    public static String keyResponse = "RESPONSE";

    public static String valueError = "ERROR";

    public static String keyHl = "hl";

    public static String keyAppUid = "appuid";

    public static String keyToken = "token";

    public static String keyCropImage = "crop_image";

    public static String keyMessageBroadcast = "message_broadcast";

    public static String keySiteName = "jgjk";

    /**
     * Compared by exact equality in encodeBitmapToBase64. Any other format string, including "PNG"
     * in upper case, falls back to JPEG.
     */
    public static String formatPng = "png";

    public static String keyFirebaseType = "firebase_type";

    /**
     * A set flag is written as the text "1", not "true".
     */
    public static String flagTrue = "1";

    /**
     * Scales red, green and blue each to 80 percent with rounding and keeps alpha unchanged.
     * Example: 0xFF3366CC has red 51, green 102 and blue 204, which become 41, 82 and 163, giving
     * 0xFF2952A3. Because 0.8 times 255 is 204, every result channel stays within 0 to 204.
     */
    public static int darkenColor(int color){
        return Color.argb(Color.alpha(color),
                Math.min(Math.round(0.8f * Color.red(color)), 255),
                Math.min(Math.round(0.8f * Color.green(color)), 255),
                Math.min(Math.round(0.8f * Color.blue(color)), 255));
    }

    // Scales a percentage (0-100) to the 0-255 range.
    public static int percentToAlpha(int percent) {
        // The multiply comes before the divide, so integer division drops only the final
        // remainder. For example, 50 gives 12750 / 100 = 127, 100 gives 255 and 0 gives 0. Inputs
        // outside 0 to 100 are not clamped.
        return percent * 255 / 100;
    }

    /**
     * A palette of five theme colors, each pairing a normal color resource with a selected one.
     * getLayoutColor picks a constant by its position in values(), which equals colorIndex for
     * every constant here. Reordering the constants would therefore change which color a stored
     * index selects.
     */
    public enum ThemeColor {
        RED(0, R.color.app_red, R.color.app_red_selected),
        BLUE(1, R.color.app_blue, R.color.app_blue_selected),
        GREEN(2, R.color.app_green, R.color.app_green_selected),
        YELLOW(3, R.color.app_yellow, R.color.app_yellow_selected),
        PURPLE(4, R.color.app_purple, R.color.app_purple_selected);

        private int colorIndex;
        public int colorRes;
        private int selectedColorRes;

        ThemeColor(int colorIndex, int colorRes, int selectedColorRes) {
            this.colorIndex = colorIndex;
            this.colorRes = colorRes;
            this.selectedColorRes = selectedColorRes;
        }
    }

    /**
     * Reads three preference values: a palette index, a custom-color flag and a custom ARGB color.
     * The custom color is returned only when the flag equals 1 and the session reports premium. In
     * every other case the palette color at the stored index is resolved from resources. Example:
     * flag 1, premium false and index 2 returns the third palette color, not the custom one.
     */
    public static int getLayoutColor(Context context) {
        // A new SessionManager is created per call, so every theme helper rereads the preferences
        // and a color change takes effect on the next call with no cache to clear.
        SessionManager session = new SessionManager(context);
        // The stored index must be 0 to 4 because values() is indexed directly. With nothing
        // stored it defaults to 0, the first palette entry.
        int color = session.prefs.getInt("layout_color", 0);
        int colorCustomFlag = session.prefs.getInt("layout_color_custom_flag", 0);
        int colorCustom = session.prefs.getInt("layout_color_custom", 0);
        boolean premium = session.isPremium();

        if(colorCustomFlag == 1) {
            if(premium) {
                return colorCustom;
            } else {
                // A custom color saved earlier is ignored once premium is off, and the palette
                // choice applies instead.
                return ContextCompat.getColor(context, ThemeColor.values()[color].colorRes);
            }
        } else {
            return ContextCompat.getColor(context, ThemeColor.values()[color].colorRes);
        }
    }

    /**
     * setBackgroundColor installs a plain color fill, so shapes or ripples set in the layout are
     * lost. applyThemeBackgroundTint keeps the existing drawable and tints it instead.
     */
    public static void applyThemeBackground(Context context, View v) {
        v.setBackgroundColor(getLayoutColor(context));
    }

    public static void applyThemeBackgroundTint(Context context, View v) {
        // Background tint lists exist from API 21. On older devices the view keeps its original
        // look and the call does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The list has only the enabled state set. A disabled view matches no entry and
            // receives the list's default color, which is its only color, so every state ends up
            // with the theme color.
            v.setBackgroundTintList(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{
                            AppUtils.getLayoutColor(context)
                    }
            ));
            // Forces a redraw so the new tint shows at once.
            v.invalidate();
        }
    }

    /**
     * Unlike the background tint, this list has two entries, checked in order. A disabled button
     * draws its check mark or radio circle in black, and an enabled one uses the theme color.
     * Nothing happens below API 21.
     */
    public static void applyThemeButtonTint(Context context, CompoundButton button) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            button.setButtonTintList(new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled},
                            new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{
                            Color.BLACK,
                            AppUtils.getLayoutColor(context)
                    }
            ));
            button.invalidate();
        }
    }

    /**
     * Sets a single color for every state, so pressed or disabled text colors from the layout are
     * replaced.
     */
    public static void applyThemeTextColor(Context context, TextView v) {
        v.setTextColor(getLayoutColor(context));
    }

    /**
     * Looks only at the active network. When there is none, getActiveNetworkInfo gives null and
     * the method returns false instead of throwing. A network that is present but still connecting
     * also counts as not connected.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Null returns false before any matching. matches() requires the whole sequence to fit the
     * platform web-address pattern, so a URL embedded among other words fails.
     */
    public final static boolean isValidUrl(CharSequence target) {
        if (target == null) {
            return false;
        }
        return (Patterns.WEB_URL.matcher(target).matches());
    }

    /**
     * Accepts only text that fits a Java int. "-42" and "+7" pass, while "4.2", " 5" with a
     * leading space, "" and "2147483648" fail, the last because it overflows int. Null also
     * returns false, since both a parse failure and null end in the empty catch.
     */
    public static boolean isNumeric(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException | NullPointerException e) {}
        return false;
    }

    /**
     * Maps a numeric order status to its header string. Codes -4 to -1 and 0 to 4 each have their
     * own resource, and any other value falls to the _null string instead of throwing. The three
     * methods below use the same codes, so a new status needs a case in all four.
     */
    public static String getOrderStatusHeader(int orderStatus, Context c) {
        switch (orderStatus) {
            case -4:
                return c.getResources().getString(R.string.order_status_header_customer_not_received);
            case -3:
                return c.getResources().getString(R.string.order_status_header_supplier_canceled);
            case -2:
                return c.getResources().getString(R.string.order_status_header_customer_canceled);
            case -1:
                return c.getResources().getString(R.string.order_status_header_supplier_rejected);
            case 0:
                return c.getResources().getString(R.string.order_status_header_waiting_supplier_confirmation);
            case 1:
                return c.getResources().getString(R.string.order_status_header_supplier_confirm);
            case 2:
                return c.getResources().getString(R.string.order_status_header_customer_confirm);
            case 3:
                return c.getResources().getString(R.string.order_status_header_supplier_send);
            case 4:
                return c.getResources().getString(R.string.order_status_header_customer_received);
            default:
                return c.getResources().getString(R.string.order_status_header_null);
        }
    }

    /**
     * Same status codes as getOrderStatusHeader, returning the detail wording for each. Unknown
     * codes give the detail _null string.
     */
    public static String getOrderStatusDetail(int orderStatus, Context c) {
        switch (orderStatus) {
            case -4:
                return c.getResources().getString(R.string.order_status_detail_customer_not_received);
            case -3:
                return c.getResources().getString(R.string.order_status_detail_supplier_canceled);
            case -2:
                return c.getResources().getString(R.string.order_status_detail_customer_canceled);
            case -1:
                return c.getResources().getString(R.string.order_status_detail_supplier_rejected);
            case 0:
                return c.getResources().getString(R.string.order_status_detail_waiting_supplier_confirmation);
            case 1:
                return c.getResources().getString(R.string.order_status_detail_supplier_confirm);
            case 2:
                return c.getResources().getString(R.string.order_status_detail_customer_confirm);
            case 3:
                return c.getResources().getString(R.string.order_status_detail_supplier_send);
            case 4:
                return c.getResources().getString(R.string.order_status_detail_customer_received);
            default:
                return c.getResources().getString(R.string.order_status_detail_null);
        }
    }

    /**
     * Same code table again, returning the plain status text. Unknown codes give the _null string.
     */
    public static String getOrderStatusText(int orderStatus, Context c) {
        switch (orderStatus) {
            case -4:
                return c.getResources().getString(R.string.order_status_customer_not_received);
            case -3:
                return c.getResources().getString(R.string.order_status_supplier_canceled);
            case -2:
                return c.getResources().getString(R.string.order_status_customer_canceled);
            case -1:
                return c.getResources().getString(R.string.order_status_supplier_rejected);
            case 0:
                return c.getResources().getString(R.string.order_status_waiting_supplier_confirmation);
            case 1:
                return c.getResources().getString(R.string.order_status_supplier_confirm);
            case 2:
                return c.getResources().getString(R.string.order_status_customer_confirm);
            case 3:
                return c.getResources().getString(R.string.order_status_supplier_send);
            case 4:
                return c.getResources().getString(R.string.order_status_customer_received);
            default:
                return c.getResources().getString(R.string.order_status_null);
        }
    }

    /**
     * Fourth copy of the table, for the title wording. Its cases must stay in step with the other
     * three lookups.
     */
    public static String getOrderStatusTitle(int orderStatus, Context c) {
        switch (orderStatus) {
            case -4:
                return c.getResources().getString(R.string.order_status_title_customer_not_received);
            case -3:
                return c.getResources().getString(R.string.order_status_title_supplier_canceled);
            case -2:
                return c.getResources().getString(R.string.order_status_title_customer_canceled);
            case -1:
                return c.getResources().getString(R.string.order_status_title_supplier_rejected);
            case 0:
                return c.getResources().getString(R.string.order_status_title_waiting_supplier_confirmation);
            case 1:
                return c.getResources().getString(R.string.order_status_title_supplier_confirm);
            case 2:
                return c.getResources().getString(R.string.order_status_title_customer_confirm);
            case 3:
                return c.getResources().getString(R.string.order_status_title_supplier_send);
            case 4:
                return c.getResources().getString(R.string.order_status_title_customer_received);
            default:
                return c.getResources().getString(R.string.order_status_title_null);
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and shifts it by the device's raw zone offset in whole
     * hours minus 7. It then shows only "HH:mm" when the shifted moment falls on today's calendar
     * date, and "MM/dd" otherwise.
     */
    public static String formatTimestamp(String timestamp) {
        String formattedTimestamp = "";

        // Built without a locale or zone, so it uses the device defaults. The parsed instant only
        // lines up with the intended local time after the shift below is applied.
        DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date parsed = null;
        try {
            parsed = isoFormat.parse(timestamp);
        } catch (ParseException e) {
            Log.e("DateTime", "Parsing ISO8601 datetime failed", e);
        }

        // Local time zone offset in milliseconds.
        int offset = TimeZone.getDefault().getRawOffset();
        // The conversion truncates toward zero: 19800000 ms for a +5:30 zone becomes 5 hours, so
        // half-hour zones lose 30 minutes. getRawOffset ignores daylight saving time, so the shift
        // does not change with the season.
        long hours = TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS);

        // Shift the timestamp from UTC+7 to the local time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        // Worked example: on a UTC+9 device, hours is 9 and the add is +2, so an input of 10:00
        // shows as 12:00. On a UTC device the add is -7, so 03:00 becomes 20:00 on the previous
        // day, which then counts as not today.
        calendar.add(Calendar.HOUR, (int) hours - 7);
        Date date = calendar.getTime();

        long timeInMillis = date.getTime();

        Date now = new Date(System.currentTimeMillis());

        // Pattern formats use the device default locale and zone, matching the calendar used for
        // the shift.
        SimpleDateFormat sdfYearMonthDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SimpleDateFormat sdfHourMinute = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat sdfMonthDate = new SimpleDateFormat("MM/dd", Locale.getDefault());

        // Same day shows the time, otherwise the date.
        String current = sdfYearMonthDate.format(now);
        // Comparing yyyyMMdd strings compares whole calendar dates, so 23:59 yesterday and 00:01
        // today count as different days although only minutes apart.
        String day =  sdfYearMonthDate.format(date);

        // The MM/dd form carries no year, so a timestamp from an earlier year shows the same text
        // as the same month and day this year.
        if (current.equals(day)) {
            // format receives a long here. DateFormat.format(Object) accepts a Number and reads it
            // as milliseconds since the epoch.
            formattedTimestamp = sdfHourMinute.format(timeInMillis);
        } else {
            formattedTimestamp = sdfMonthDate.format(timeInMillis);
        }
        return formattedTimestamp;
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. When nothing in the
     * activity has focus there is no token to pass, so the call does nothing and the keyboard may
     * stay open.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Read once from the system property gkkdmedan.baseUrl when the class loads, with a built-in
     * fallback. Every address below is concatenated from it during that same initialization, so
     * setting the property after this class has loaded changes none of them. The value must end
     * with a slash, because the paths are appended directly.
     */
    private static String baseUrl = System.getProperty("gkkdmedan.baseUrl", "https://shop.example/");
    /**
     * Root for the image and icon prefixes. The two page addresses below and the forgot-password
     * address are built straight from the base address instead.
     */
    private static String apiUrl = baseUrl + "api/";

    public static String privacyPolicyUrl = baseUrl + "pcy";

    public static String termsUrl = baseUrl + "trm";

    // userphoto.
    public static String userPhotoUrl = apiUrl + "userphoto/";

    // app identity.
    public static String appIconUrl = apiUrl + "appicon/";

    // company identity.
    public static String companyIconUrl = apiUrl + "compicon/";
    /**
     * The prefixes in this group end with a slash, unlike the .php endpoints, so a further path
     * segment can be appended directly.
     */
    public static String companyBackgroundUrl = apiUrl + "compbackground/";

    // image.
    public static String listImageUrl = apiUrl + "listimage/";

    // user review.
    public static String reviewImageUrl = apiUrl + "reviewimage/";

    /**
     * Equal in value to apiUrl plus "v3/". Each endpoint below is one PHP script under it, grouped
     * by the folder name that follows v3.
     */
    private static String apiV3Url = baseUrl + "api/v3/";

    //basic.
    public static String registerUrl = apiV3Url + "basic/register.php";
    /**
     * Each endpoint resolves against whatever base address was read at class load, so pointing the
     * app at another server only needs the system property, not edits to these lines.
     */
    public static String loginUrl = apiV3Url + "basic/login.php";

    //rajaongkir.
    public static String provinceUrl = apiV3Url + "rajaongkir/get_province.php";
    /**
     * The province, city, district and expedition lookups all live in the rajaongkir folder and
     * share the same v3 root as the rest.
     */
    public static String cityUrl = apiV3Url + "rajaongkir/get_city.php";
    public static String districtUrl = apiV3Url + "rajaongkir/get_district.php";
    public static String expeditionUrl = apiV3Url + "rajaongkir/get_expedition.php";
    public static String expeditionTypeUrl = apiV3Url + "rajaongkir/get_expedition_type.php";

    //myuser.
    public static String myUserViewAddressUrl = apiV3Url + "myuser/view_address.php";
    /**
     * The view and update scripts for the address are separate files, so reading and saving go to
     * different addresses.
     */
    public static String myUserUpdateAddressUrl = apiV3Url + "myuser/update_address.php";

    //item.
    public static String itemViewUrl = apiV3Url + "item/view.php";
    public static String itemLikeUrl = apiV3Url + "item/like.php";
    public static String itemAddCartUrl = apiV3Url + "item/add_cart.php";
    public static String itemReviewUrl = apiV3Url + "item/review.php";

    //message.
    public static String messageSendUrl = apiV3Url + "message/send.php";

    //cart.
    public static String cartHeaderUrl = apiV3Url + "cart/header.php";
    public static String cartViewUrl = apiV3Url + "cart/view.php";
    public static String cartViewAddressUrl = apiV3Url + "cart/view_address.php";
    public static String cartDeleteUrl = apiV3Url + "cart/delete.php";
    /**
     * cart/checkout.php and order/checkout.php are separate scripts, so the right one must be
     * picked by folder, not by the word checkout.
     */
    public static String cartCheckoutUrl = apiV3Url + "cart/checkout.php";

    //app.
    public static String appViewUrl = apiV3Url + "app/view.php";
    /**
     * app/view.php and app/view_list.php are distinct scripts in the same folder.
     */
    public static String appViewListUrl = apiV3Url + "app/view_list.php";

    //order.
    public static String orderCheckoutUrl = apiV3Url + "order/checkout.php";

    //item.
    public static String itemDiscussionUrl = apiV3Url + "item/discussion.php";
    /**
     * The discussion scripts come in pairs, a read script and an _add script, for the top level
     * and for child entries.
     */
    public static String itemDiscussionAddUrl = apiV3Url + "item/discussion_add.php";
    public static String itemDiscussionChildUrl = apiV3Url + "item/discussion_child.php";
    public static String itemDiscussionChildAddUrl = apiV3Url + "item/discussion_child_add.php";

    //message.
    public static String messageGetUrl = apiV3Url + "message/get.php";

    //order.
    public static String orderCheckoutServiceUrl = apiV3Url + "order/checkout_service.php";
    /**
     * The order folder holds one script per step shown in these names. The two upload scripts at
     * the end are addressed separately from give_review and give_complain.
     */
    public static String orderViewCheckoutUrl = apiV3Url + "order/view_checkout.php";
    public static String orderViewCheckPaymentUrl = apiV3Url + "order/view_check_payment.php";
    public static String orderViewAcceptedPaymentUrl = apiV3Url + "order/view_accepted_payment.php";
    public static String orderViewDetailUrl = apiV3Url + "order/view_detail.php";
    public static String orderConfirmPaymentUrl = apiV3Url + "order/confirm_payment.php";
    public static String orderViewDetailPaymentUrl = apiV3Url + "order/view_detail_payment.php";
    public static String orderViewTrackUrl = apiV3Url + "order/view_track.php";
    public static String orderReceiveUrl = apiV3Url + "order/receive.php";
    public static String orderGiveReviewUrl = apiV3Url + "order/give_review.php";
    public static String orderGiveComplainUrl = apiV3Url + "order/give_complain.php";
    public static String orderUploadReviewImageUrl = apiV3Url + "order/upload_review_image.php";
    public static String orderUploadComplainImageUrl = apiV3Url + "order/upload_complain_image.php";

    //account.
    public static String accountProfileUrl = apiV3Url + "account/profile.php";
    /**
     * The account folder splits each area into a view script and an update script, for example
     * shipment_view.php and shipment_update.php.
     */
    public static String accountProfileViewUrl = apiV3Url + "account/profile_view.php";
    public static String accountProfileUpdateUrl = apiV3Url + "account/profile_update.php";
    public static String accountPasswordUpdateUrl = apiV3Url + "account/password_update.php";
    public static String accountShoppingViewUrl = apiV3Url + "account/shopping_view.php";
    public static String accountUploadPhotoUrl = apiV3Url + "account/upload_photo.php";
    public static String accountShipmentViewUrl = apiV3Url + "account/shipment_view.php";
    public static String accountShipmentUpdateUrl = apiV3Url + "account/shipment_update.php";
    public static String accountPasswordViewUrl = apiV3Url + "account/password_view.php";

    //firebase.
    public static String firebaseRefreshTokenUrl = apiV3Url + "basic/firebase_refresh_token.php";

    //forgot password.
    public static String forgotPasswordUrl = baseUrl + "fgt/";

    /**
     * Leaf categories, each pairing a display-name string resource with a numeric id. The ids rise
     * in declaration order from 55 to 197, with no repeats among these constants and no overlap
     * with the group ids 39 to 54 in CategoryGroup. Ids are stored per constant rather than
     * derived from ordinal(), so inserting a constant does not renumber the others.
     */
    public enum ProductCategory {
        FASHION_WOMEN_TOPS(R.string.ca_fashion_women_tops, 55),
        FASHION_WOMEN_PANTS(R.string.ca_fashion_women_pants, 56),
        FASHION_WOMEN_DRESS(R.string.ca_fashion_women_dress, 57),
        FASHION_WOMEN_OVERALL(R.string.ca_fashion_women_overall, 58),
        FASHION_WOMEN_BAG(R.string.ca_fashion_women_bag, 59),
        FASHION_WOMEN_SHOES(R.string.ca_fashion_women_shoes, 60),
        FASHION_WOMEN_WATCHES(R.string.ca_fashion_women_watches, 61),
        FASHION_WOMEN_GLASSES(R.string.ca_fashion_women_glasses, 62),
        FASHION_WOMEN_ACCESSORIES(R.string.ca_fashion_women_accessories, 63),
        FASHION_WOMEN_BATIK(R.string.ca_fashion_women_batik, 64),
        FASHION_WOMEN_MUSLIM(R.string.ca_fashion_women_muslim, 65),
        FASHION_WOMEN_MATERNITY(R.string.ca_fashion_women_maternity, 66),
        FASHION_WOMEN_SPORTS(R.string.ca_fashion_women_sports, 67),
        FASHION_WOMEN_UNDERWEAR(R.string.ca_fashion_women_underwear, 68),
        FASHION_MEN_TOPS(R.string.ca_fashion_men_tops, 69),
        FASHION_MEN_PANTS(R.string.ca_fashion_men_pants, 70),
        FASHION_MEN_FORMAL(R.string.ca_fashion_men_formal, 71),
        FASHION_MEN_BAG(R.string.ca_fashion_men_bag, 72),
        FASHION_MEN_SHOES(R.string.ca_fashion_men_shoes, 73),
        FASHION_MEN_WATCHES(R.string.ca_fashion_men_watches, 74),
        FASHION_MEN_GLASSES(R.string.ca_fashion_men_glasses, 75),
        FASHION_MEN_ACCESSORIES(R.string.ca_fashion_men_accessories, 76),
        FASHION_MEN_BATIK(R.string.ca_fashion_men_batik, 77),
        FASHION_MEN_MUSLIM(R.string.ca_fashion_men_muslim, 78),
        FASHION_MEN_SPORTS(R.string.ca_fashion_men_sports, 79),
        FASHION_MEN_UNDERWEAR(R.string.ca_fashion_men_underwear, 80),
        BEAUTY_MAKE_UP(R.string.ca_beauty_make_up, 81),
        BEAUTY_FACIAL_CARE(R.string.ca_beauty_facial_care, 82),
        BEAUTY_BODY_CARE(R.string.ca_beauty_body_care, 83),
        BEAUTY_HAIR_CARE(R.string.ca_beauty_hair_care, 84),
        BEAUTY_NAIL_CARE(R.string.ca_beauty_nail_care, 85),
        BEAUTY_MEN_CARE(R.string.ca_beauty_men_care, 86),
        BEAUTY_PERFUME(R.string.ca_beauty_perfume, 87),
        HEALTH_MEDICINE(R.string.ca_health_medicine, 88),
        HEALTH_VITAMIN(R.string.ca_health_vitamin, 89),
        HEALTH_DIET(R.string.ca_health_diet, 90),
        HEALTH_MEDICAL(R.string.ca_health_medical, 91),
        HEALTH_OTHER(R.string.ca_health_other, 93),
        HANDPHONE_SMARTPHONE(R.string.ca_handphone_smartphone, 94),
        HANDPHONE_PHONE(R.string.ca_handphone_phone, 95),
        HANDPHONE_ACCESSORIES(R.string.ca_handphone_accessories, 96),
        HANDPHONE_TABLET(R.string.ca_handphone_tablet, 97),
        HANDPHONE_BATTERIES(R.string.ca_handphone_batteries, 98),
        HANDPHONE_CHARGER(R.string.ca_handphone_charger, 99),
        HANDPHONE_POWER_BANK(R.string.ca_handphone_power_bank, 100),
        COMPUTER_COMPUTER(R.string.ca_computer_computer, 101),
        COMPUTER_LAPTOP(R.string.ca_computer_laptop, 102),
        COMPUTER_COMPONENT(R.string.ca_computer_component, 103),
        COMPUTER_ACCESSORIES(R.string.ca_computer_accessories, 104),
        COMPUTER_NETWORK(R.string.ca_computer_network, 105),
        COMPUTER_PRINTER(R.string.ca_computer_printer, 106),
        COMPUTER_PRINTER_INK(R.string.ca_computer_printer_ink, 107),
        COMPUTER_FAX(R.string.ca_computer_fax, 108),
        COMPUTER_PROJECTOR(R.string.ca_computer_projector, 109),
        COMPUTER_MODEM(R.string.ca_computer_modem, 110),
        COMPUTER_HARDISK(R.string.ca_computer_hardisk, 111),
        COMPUTER_SOFTWARE(R.string.ca_computer_software, 112),
        CAMERA_ANALOG(R.string.ca_camera_analog, 113),
        CAMERA_DIGITAL(R.string.ca_camera_digital, 114),
        CAMERA_INSTANT(R.string.ca_camera_instant, 115),
        CAMERA_VIDEO(R.string.ca_camera_video, 116),
        CAMERA_LENS(R.string.ca_camera_lens, 117),
        CAMERA_FLASH(R.string.ca_camera_flash, 118),
        CAMERA_BATTERIES(R.string.ca_camera_batteries, 119),
        CAMERA_ACCESSORIES(R.string.ca_camera_accessories, 120),
        CAMERA_BAG(R.string.ca_camera_bag, 121),
        ELECTRONICS_TV(R.string.ca_electronics_tv, 122),
        ELECTRONICS_AUDIO_VIDEO(R.string.ca_electronics_audio_video, 123),
        ELECTRONICS_LAUNDRY(R.string.ca_electronics_laundry, 124),
        ELECTRONICS_FREEZER(R.string.ca_electronics_freezer, 125),
        ELECTRONICS_AC(R.string.ca_electronics_ac, 126),
        ELECTRONICS_KITCHEN(R.string.ca_electronics_kitchen, 127),
        ELECTRONICS_OTHER(R.string.ca_electronics_other, 128),
        BABY_AND_KIDS_BOY_CLOTHES(R.string.ca_baby_and_kids_boy_clothes, 129),
        BABY_AND_KIDS_GIRL_CLOTHES(R.string.ca_baby_and_kids_girl_clothes, 130),
        BABY_AND_KIDS_BABY_CLOTHES(R.string.ca_baby_and_kids_baby_clothes, 131),
        BABY_AND_KIDS_BOY_SHOES(R.string.ca_baby_and_kids_boy_shoes, 132),
        BABY_AND_KIDS_GIRL_SHOES(R.string.ca_baby_and_kids_girl_shoes, 133),
        BABY_AND_KIDS_BABY_SHOES(R.string.ca_baby_and_kids_baby_shoes, 134),
        BABY_AND_KIDS_BOY_ACCESSORIES(R.string.ca_baby_and_kids_boy_accessories, 135),
        BABY_AND_KIDS_GIRL_ACCESSORIES(R.string.ca_baby_and_kids_girl_accessories, 136),
        BABY_AND_KIDS_TOOLS(R.string.ca_baby_and_kids_tools, 137),
        BABY_AND_KIDS_BABY_CARE(R.string.ca_baby_and_kids_baby_care, 138),
        BABY_AND_KIDS_TOYS(R.string.ca_baby_and_kids_toys, 139),
        BABY_AND_KIDS_DIAPER(R.string.ca_baby_and_kids_diaper, 140),
        FOOD_AND_DRINK_FAST_FOOD(R.string.ca_food_and_drink_fast_food, 141),
        FOOD_AND_DRINK_CANNED(R.string.ca_food_and_drink_canned, 142),
        FOOD_AND_DRINK_SNACK(R.string.ca_food_and_drink_snack, 143),
        FOOD_AND_DRINK_DRINK(R.string.ca_food_and_drink_drink, 144),
        FOOD_AND_DRINK_ADULT_MILK(R.string.ca_food_and_drink_adult_milk, 145),
        FOOD_AND_DRINK_CHILDREN_MILK(R.string.ca_food_and_drink_children_milk, 146),
        FOOD_AND_DRINK_COFFE_TEA(R.string.ca_food_and_drink_coffe_tea, 147),
        FOOD_AND_DRINK_FAST_DRINK(R.string.ca_food_and_drink_fast_drink, 148),
        FOOD_AND_DRINK_INGREDIENTS(R.string.ca_food_and_drink_ingredients, 149),
        FOOD_AND_DRINK_SEASONING(R.string.ca_food_and_drink_seasoning, 150),
        FOOD_AND_DRINK_COMPLEMENTARY(R.string.ca_food_and_drink_complementary, 151),
        HOME_FURNITURE(R.string.ca_home_furniture, 152),
        HOME_HOME_CARE(R.string.ca_home_home_care, 153),
        HOME_TOOLS(R.string.ca_home_tools, 154),
        HOME_BED(R.string.ca_home_bed, 155),
        HOME_BATH(R.string.ca_home_bath, 156),
        HOME_KITCHEN(R.string.ca_home_kitchen, 157),
        HOME_DINING(R.string.ca_home_dining, 158),
        HOME_GARDEN(R.string.ca_home_garden, 159),
        HOME_DECORATION(R.string.ca_home_decoration, 161),
        SPORT_FITNESS(R.string.ca_sport_fitness, 162),
        SPORT_TOOLS(R.string.ca_sport_tools, 163),
        SPORT_ACCESSORIES(R.string.ca_sport_accessories, 164),
        AUTOMOTIVE_CAR(R.string.ca_automotive_car, 165),
        AUTOMOTIVE_MOTORCYCLE(R.string.ca_automotive_motorcycle, 166),
        AUTOMOTIVE_OIL(R.string.ca_automotive_oil, 167),
        AUTOMOTIVE_MAINTENANCE(R.string.ca_automotive_maintenance, 168),
        AUTOMOTIVE_CAR_ACCESSORIES(R.string.ca_automotive_car_accessories, 169),
        AUTOMOTIVE_MOTORCYCLE_ACCESSORIES(R.string.ca_automotive_motorcycle_accessories, 170),
        AUTOMOTIVE_WHEEL(R.string.ca_automotive_wheel, 171),
        OFFICE_AND_STATIONARY_STATIONARY(R.string.ca_office_and_stationary_stationary, 172),
        OFFICE_AND_STATIONARY_DRAWING(R.string.ca_office_and_stationary_drawing, 173),
        OFFICE_AND_STATIONARY_PAPER(R.string.ca_office_and_stationary_paper, 174),
        OFFICE_AND_STATIONARY_MAILING(R.string.ca_office_and_stationary_mailing, 175),
        OFFICE_AND_STATIONARY_MAP(R.string.ca_office_and_stationary_map, 176),
        OFFICE_AND_STATIONARY_OFFICE(R.string.ca_office_and_stationary_office, 177),
        HOBBY_BOOK(R.string.ca_hobby_book, 178),
        HOBBY_MUSIC(R.string.ca_hobby_music, 179),
        HOBBY_GAME(R.string.ca_hobby_game, 180),
        HOBBY_COLLECTION(R.string.ca_hobby_collection, 181),
        HOBBY_TOYS(R.string.ca_hobby_toys, 182),
        HOBBY_PET(R.string.ca_hobby_pet, 183),
        HOBBY_OTHER(R.string.ca_hobby_other, 184),
        SERVICE_RESTAURANT(R.string.ca_service_restaurant, 185),
        SERVICE_HOTEL(R.string.ca_service_hotel, 186),
        SERVICE_REPAIR(R.string.ca_service_repair, 187),
        SERVICE_WASH(R.string.ca_service_wash, 188),
        SERVICE_SPA(R.string.ca_service_spa, 189),
        SERVICE_SALON_MUA(R.string.ca_service_salon_mua, 190),
        SERVICE_KARAOKE(R.string.ca_service_karaoke, 191),
        SERVICE_HEALTH(R.string.ca_service_health, 192),
        SERVICE_CLEANING(R.string.ca_service_cleaning, 193),
        SERVICE_COURSE(R.string.ca_service_course, 194),
        SERVICE_PHOTOGRAPHY(R.string.ca_service_photography, 195),
        SERVICE_FREELANCER(R.string.ca_service_freelancer, 196),
        SERVICE_OTHER(R.string.ca_service_other, 197);

        public int titleResId;

        /**
         * Independent of ordinal(): the first constant has ordinal 0 but id 55.
         */
        public int categoryId;

        ProductCategory(int titleResId, int categoryId) {
            this.titleResId = titleResId;
            this.categoryId = categoryId;
        }
    }

    /**
     * Top-level categories with ids 39 to 54, each holding its leaf categories in the order
     * listed. The grouping exists only in these arrays, and a ProductCategory does not refer back
     * to its group, so finding the parent means scanning every group's subCategories. A new leaf
     * constant must also be added to one array here, or no group will contain it.
     */
    public enum CategoryGroup {
        FASHION_WOMEN(R.string.ca_fashion_women, 39, new ProductCategory[]{
                ProductCategory.FASHION_WOMEN_TOPS,
                ProductCategory.FASHION_WOMEN_PANTS,
                ProductCategory.FASHION_WOMEN_DRESS,
                ProductCategory.FASHION_WOMEN_OVERALL,
                ProductCategory.FASHION_WOMEN_BAG,
                ProductCategory.FASHION_WOMEN_SHOES,
                ProductCategory.FASHION_WOMEN_WATCHES,
                ProductCategory.FASHION_WOMEN_GLASSES,
                ProductCategory.FASHION_WOMEN_ACCESSORIES,
                ProductCategory.FASHION_WOMEN_BATIK,
                ProductCategory.FASHION_WOMEN_MUSLIM,
                ProductCategory.FASHION_WOMEN_MATERNITY,
                ProductCategory.FASHION_WOMEN_SPORTS,
                ProductCategory.FASHION_WOMEN_UNDERWEAR}),
        FASHION_MEN(R.string.ca_fashion_men, 40, new ProductCategory[]{
                ProductCategory.FASHION_MEN_TOPS,
                ProductCategory.FASHION_MEN_PANTS,
                ProductCategory.FASHION_MEN_FORMAL,
                ProductCategory.FASHION_MEN_BAG,
                ProductCategory.FASHION_MEN_SHOES,
                ProductCategory.FASHION_MEN_WATCHES,
                ProductCategory.FASHION_MEN_GLASSES,
                ProductCategory.FASHION_MEN_ACCESSORIES,
                ProductCategory.FASHION_MEN_BATIK,
                ProductCategory.FASHION_MEN_MUSLIM,
                ProductCategory.FASHION_MEN_SPORTS,
                ProductCategory.FASHION_MEN_UNDERWEAR
        }),
        BEAUTY(R.string.ca_beauty, 41, new ProductCategory[]{
                ProductCategory.BEAUTY_MAKE_UP,
                ProductCategory.BEAUTY_FACIAL_CARE,
                ProductCategory.BEAUTY_BODY_CARE,
                ProductCategory.BEAUTY_HAIR_CARE,
                ProductCategory.BEAUTY_NAIL_CARE,
                ProductCategory.BEAUTY_MEN_CARE,
                ProductCategory.BEAUTY_PERFUME
        }),
        HEALTH(R.string.ca_health, 42, new ProductCategory[]{
                ProductCategory.HEALTH_MEDICINE,
                ProductCategory.HEALTH_VITAMIN,
                ProductCategory.HEALTH_DIET,
                ProductCategory.HEALTH_MEDICAL,
                ProductCategory.HEALTH_OTHER
        }),
        HANDPHONE(R.string.ca_handphone, 43, new ProductCategory[]{
                ProductCategory.HANDPHONE_SMARTPHONE,
                ProductCategory.HANDPHONE_PHONE,
                ProductCategory.HANDPHONE_ACCESSORIES,
                ProductCategory.HANDPHONE_TABLET,
                ProductCategory.HANDPHONE_BATTERIES,
                ProductCategory.HANDPHONE_CHARGER,
                ProductCategory.HANDPHONE_POWER_BANK
        }),
        COMPUTER(R.string.ca_computer, 44, new ProductCategory[]{
                ProductCategory.COMPUTER_COMPUTER,
                ProductCategory.COMPUTER_LAPTOP,
                ProductCategory.COMPUTER_COMPONENT,
                ProductCategory.COMPUTER_ACCESSORIES,
                ProductCategory.COMPUTER_NETWORK,
                ProductCategory.COMPUTER_PRINTER,
                ProductCategory.COMPUTER_PRINTER_INK,
                ProductCategory.COMPUTER_FAX,
                ProductCategory.COMPUTER_PROJECTOR,
                ProductCategory.COMPUTER_MODEM,
                ProductCategory.COMPUTER_HARDISK,
                ProductCategory.COMPUTER_SOFTWARE
        }),
        CAMERA(R.string.ca_camera, 45, new ProductCategory[]{
                ProductCategory.CAMERA_ANALOG,
                ProductCategory.CAMERA_DIGITAL,
                ProductCategory.CAMERA_INSTANT,
                ProductCategory.CAMERA_VIDEO,
                ProductCategory.CAMERA_LENS,
                ProductCategory.CAMERA_FLASH,
                ProductCategory.CAMERA_BATTERIES,
                ProductCategory.CAMERA_ACCESSORIES,
                ProductCategory.CAMERA_BAG
        }),
        ELECTRONICS(R.string.ca_electronics, 46, new ProductCategory[]{
                ProductCategory.ELECTRONICS_TV,
                ProductCategory.ELECTRONICS_AUDIO_VIDEO,
                ProductCategory.ELECTRONICS_LAUNDRY,
                ProductCategory.ELECTRONICS_FREEZER,
                ProductCategory.ELECTRONICS_AC,
                ProductCategory.ELECTRONICS_KITCHEN,
                ProductCategory.ELECTRONICS_OTHER
        }),
        BABY_AND_KIDS(R.string.ca_baby_and_kids, 47, new ProductCategory[]{
                ProductCategory.BABY_AND_KIDS_BOY_CLOTHES,
                ProductCategory.BABY_AND_KIDS_GIRL_CLOTHES,
                ProductCategory.BABY_AND_KIDS_BABY_CLOTHES,
                ProductCategory.BABY_AND_KIDS_BOY_SHOES,
                ProductCategory.BABY_AND_KIDS_GIRL_SHOES,
                ProductCategory.BABY_AND_KIDS_BABY_SHOES,
                ProductCategory.BABY_AND_KIDS_BOY_ACCESSORIES,
                ProductCategory.BABY_AND_KIDS_GIRL_ACCESSORIES,
                ProductCategory.BABY_AND_KIDS_TOOLS,
                ProductCategory.BABY_AND_KIDS_BABY_CARE,
                ProductCategory.BABY_AND_KIDS_TOYS,
                ProductCategory.BABY_AND_KIDS_DIAPER
        }),
        FOOD_AND_DRINK(R.string.ca_food_and_drink, 48, new ProductCategory[]{
                ProductCategory.FOOD_AND_DRINK_FAST_FOOD,
                ProductCategory.FOOD_AND_DRINK_CANNED,
                ProductCategory.FOOD_AND_DRINK_SNACK,
                ProductCategory.FOOD_AND_DRINK_DRINK,
                ProductCategory.FOOD_AND_DRINK_ADULT_MILK,
                ProductCategory.FOOD_AND_DRINK_CHILDREN_MILK,
                ProductCategory.FOOD_AND_DRINK_COFFE_TEA,
                ProductCategory.FOOD_AND_DRINK_FAST_DRINK,
                ProductCategory.FOOD_AND_DRINK_INGREDIENTS,
                ProductCategory.FOOD_AND_DRINK_SEASONING,
                ProductCategory.FOOD_AND_DRINK_COMPLEMENTARY
        }),
        HOME(R.string.ca_home, 49, new ProductCategory[]{
                ProductCategory.HOME_FURNITURE,
                ProductCategory.HOME_HOME_CARE,
                ProductCategory.HOME_TOOLS,
                ProductCategory.HOME_BED,
                ProductCategory.HOME_BATH,
                ProductCategory.HOME_KITCHEN,
                ProductCategory.HOME_DINING,
                ProductCategory.HOME_GARDEN,
                ProductCategory.HOME_DECORATION
        }),
        SPORT(R.string.ca_sport, 50, new ProductCategory[]{
                ProductCategory.SPORT_FITNESS,
                ProductCategory.SPORT_TOOLS,
                ProductCategory.SPORT_ACCESSORIES
        }),
        AUTOMOTIVE(R.string.ca_automotive, 51, new ProductCategory[]{
                ProductCategory.AUTOMOTIVE_CAR,
                ProductCategory.AUTOMOTIVE_MOTORCYCLE,
                ProductCategory.AUTOMOTIVE_OIL,
                ProductCategory.AUTOMOTIVE_MAINTENANCE,
                ProductCategory.AUTOMOTIVE_CAR_ACCESSORIES,
                ProductCategory.AUTOMOTIVE_MOTORCYCLE_ACCESSORIES,
                ProductCategory.AUTOMOTIVE_WHEEL
        }),
        OFFICE_AND_STATIONARY(R.string.ca_office_and_stationary, 52, new ProductCategory[]{
                ProductCategory.OFFICE_AND_STATIONARY_STATIONARY,
                ProductCategory.OFFICE_AND_STATIONARY_DRAWING,
                ProductCategory.OFFICE_AND_STATIONARY_PAPER,
                ProductCategory.OFFICE_AND_STATIONARY_MAILING,
                ProductCategory.OFFICE_AND_STATIONARY_MAP,
                ProductCategory.OFFICE_AND_STATIONARY_OFFICE
        }),
        HOBBY(R.string.ca_hobby, 53, new ProductCategory[]{
                ProductCategory.HOBBY_BOOK,
                ProductCategory.HOBBY_MUSIC,
                ProductCategory.HOBBY_GAME,
                ProductCategory.HOBBY_COLLECTION,
                ProductCategory.HOBBY_TOYS,
                ProductCategory.HOBBY_PET,
                ProductCategory.HOBBY_OTHER
        }),
        SERVICE(R.string.ca_service, 54, new ProductCategory[]{
                ProductCategory.SERVICE_RESTAURANT,
                ProductCategory.SERVICE_HOTEL,
                ProductCategory.SERVICE_REPAIR,
                ProductCategory.SERVICE_WASH,
                ProductCategory.SERVICE_SPA,
                ProductCategory.SERVICE_SALON_MUA,
                ProductCategory.SERVICE_KARAOKE,
                ProductCategory.SERVICE_HEALTH,
                ProductCategory.SERVICE_CLEANING,
                ProductCategory.SERVICE_COURSE,
                ProductCategory.SERVICE_PHOTOGRAPHY,
                ProductCategory.SERVICE_FREELANCER,
                ProductCategory.SERVICE_OTHER
        });

        public int titleResId;

        public int categoryId;

        /**
         * The array is held by the enum constant itself, so any caller that writes into it changes
         * it for every other reader for the rest of the process.
         */
        public ProductCategory[] subCategories;

        CategoryGroup(int titleResId, int categoryId, ProductCategory[] subCategories) {
            this.titleResId = titleResId;
            this.categoryId = categoryId;
            this.subCategories = subCategories;
        }
    }

    /**
     * Each constant calls newInstance when the enum class is first used and keeps that one
     * fragment for the life of the process. Every reader of PROFILE.fragment or SHOPPING.fragment
     * therefore gets the same object. Loading this enum also loads ProfileFragment and
     * ShoppingOrderFragment.
     */
    public enum AccountTab {
        PROFILE(R.string.menu_tab_account_profile, ProfileFragment.newInstance()),
        SHOPPING(R.string.menu_tab_account_shopping, ShoppingOrderFragment.newInstance());

        public int titleResId;

        public Fragment fragment;

        AccountTab(int titleResId, Fragment fragment) {
            this.titleResId = titleResId;
            this.fragment = fragment;
        }
    }

    /**
     * Follows the same pattern as AccountTab for the settings screen. The shipment-address and
     * password fragments are created once at enum initialization and the same instances are
     * returned on every access.
     */
    public enum AccountSettingTab {
        SHIPMENT(R.string.menu_tab_account_setting_shipment, UserAddressFragment.newInstance()),
        PASSWORD(R.string.menu_tab_account_setting_password, PasswordFormFragment.newInstance());

        public int titleResId;

        public Fragment fragment;

        AccountSettingTab(int titleResId, Fragment fragment) {
            this.titleResId = titleResId;
            this.fragment = fragment;
        }
    }

    /**
     * Rebuilds the row from scratch and always adds exactly five ImageViews, filling the first
     * itemRating of them. Example: rating 3 gives three filled stars then two transparent ones.
     * Zero or a negative rating gives five transparent stars, and anything above 5 gives five
     * filled.
     */
    public static void showRatingStars(Activity activity, LinearLayout linearLayout, int itemRating) {
        // Removing the existing children first keeps repeated calls on the same layout from
        // stacking more stars.
        linearLayout.removeAllViews();

        // Width, height and end margin come from dimension resources resolved to pixels for the
        // current screen density. One params object is shared by all five images.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                activity.getResources().getDimensionPixelSize(R.dimen.item_view_rating_star_width),
                activity.getResources().getDimensionPixelSize(R.dimen.item_view_rating_star_height));
        // Only the end margin is set, which leaves a gap after each star, including the last one.
        layoutParams.setMargins(
                0,
                0,
                activity.getResources().getDimensionPixelSize(R.dimen.item_view_rating_star_margin_end),
                0);
        for (int i = 1; i <= 5; i++) {
            ImageView iv = new ImageView(activity);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(layoutParams);

            if (i <= itemRating) {
                iv.setImageResource(R.drawable.star);
            } else {
                iv.setImageResource(R.drawable.star_transparant);
            }

            linearLayout.addView(iv);
        }
    }

    /**
     * Compresses the bitmap into memory and returns its Base64 text. format must be non-null,
     * since equals is called on it, and only an exact match with formatPng gives PNG. Anything
     * else gives JPEG at quality 100, while PNG is lossless and ignores the quality value.
     * Base64.DEFAULT wraps the output with line breaks, so whatever reads the text must accept
     * newlines in it.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap, String format) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if(format.equals(AppUtils.formatPng)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Writes the bitmap as a JPEG into a folder under the public Pictures directory, then asks the
     * media scanner to index it, showing a toast for each outcome. The folder name is the app name
     * with every run of whitespace turned into one underscore and then upper-cased, so "My Shop"
     * becomes "MY_SHOP".
     */
    public static void saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" +
                context.getString(R.string.app_name).replaceAll("\\s+", "_").toUpperCase());
        boolean success = true;

        // On API 23 and later without the storage permission, this only starts the permission
        // request and reports failure, and nothing is written. The caller must invoke the method
        // again after the user grants access. context must be an Activity here because of the
        // cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                success = false;
            }
        }

        if (success) {
            if (!folder.exists()) {
                // mkdirs returns false when the directory cannot be created, and that leads to the
                // failure toast without any write.
                success = folder.mkdirs();
            }

            if (success) {
                // An existing file with the same name is overwritten. The content is always JPEG,
                // whatever extension fileName carries.
                File file = new File(folder, fileName);
                String path = file.getAbsolutePath();

                try {
                    OutputStream fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.close();
                } catch (Exception e) {
                    // On any write error the method returns before the scan broadcast, so the
                    // gallery is never asked to index that file.
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.list_download_failed), Toast.LENGTH_LONG).show();
                    return;
                }

                // Media scanner is used to be able to show the new image in the gallery
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // A File is rebuilt from the saved absolute path to form the file: Uri that the
                // scan intent carries.
                intent.setData(Uri.fromFile(new File(path)));
                context.sendBroadcast(intent);
                Toast.makeText(context, context.getString(R.string.list_download_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.list_download_failed), Toast.LENGTH_LONG).show();
            }
        } else {
            // This toast appears as soon as the permission request starts, before the user answers
            // the dialog.
            Toast.makeText(context, context.getString(R.string.list_download_failed_permission), Toast.LENGTH_LONG).show();
        }
    }

}
