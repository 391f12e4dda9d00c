/*
 * Holds one order parsed from a JSON object. An integer shape chooses which key set the
 * constructor reads, ranging from short list rows to full detail with line items, address and
 * courier tracks. Fields not read by the chosen shape keep Java defaults (null or 0). parseOrders
 * builds a list using the list-row shape 7. Most keys are read through an isNull guard, so absent
 * or JSON-null values become null or 0 instead of throwing.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Order2 {

    /**
     * Read in shapes 0, 1 and 2.
     */
    public int confirmationCode;

    /**
     * The bca account fields and rejectDate are read only in shapes 0 and 2.
     */
    public String uniqueId, bcaAccountNumber, bcaAccountName, rejectDate;
    public String orderNo;
    /**
     * category is read in shapes 0, 4 and 6; rejectDay in shapes 0 and 2.
     */
    public int rejectDay, category;
    /**
     * Filled with getInt, so it holds int-range values widened to long.
     */
    public long totalPrice;
    public String currency, creationDate, supplierIcon, supplierName, supplierViewUid, note, waybill, phoneNumber, provinceName, cityName, districtName, fullName, service, expedition, address, bookDate;
    /**
     * Flag and count fields default to 0 when the key is absent or null.
     */
    public int orderStatus, useExpedition, freightCharge, totalItem, withdrawalFlag;
    public String rejectNote;
    /**
     * hour and minute come with bookDate, in shapes 4 and 6 only.
     */
    public int reviewFlag, hour, minute;
    /**
     * Set only by shapes 4 and 6, and only when the "lines" array parses; otherwise null.
     */
    public ArrayList<OrderItem> lines;
    /**
     * Set only by shape 5; null otherwise.
     */
    public ArrayList<Manifest> tracks;
    public String customerName;

    /**
     * shape picks the response shape: shapes 0..8 each read a different key set. Any other value leaves
     * every field unset. A JSONException stops parsing at the failing key, so fields read before
     * it stay filled and later ones keep their defaults.
     */
    public Order2(JSONObject response, int shape) {
        if (shape == 0) {
            try {
                // getString turns any present value into text, so in this shape a JSONException
                // can come only from a getInt on a value that is neither a number nor a numeric
                // string.
                this.uniqueId = !response.isNull("unique_id") ? response.getString("unique_id") : null;
                this.bcaAccountNumber = !response.isNull("bca_account_number") ? response.getString("bca_account_number") : null;
                this.bcaAccountName = !response.isNull("bca_account_name") ? response.getString("bca_account_name") : null;
                this.rejectDate = !response.isNull("reject_date") ? response.getString("reject_date") : null;
                // Example: "total_price": "15000" parses to 15000 and 1500.7 truncates to 1500,
                // while "abc" throws, leaving confirmation_code and everything after it at their
                // defaults.
                this.totalPrice = !response.isNull("total_price") ? response.getInt("total_price") : 0;
                this.confirmationCode = !response.isNull("confirmation_code") ? response.getInt("confirmation_code") : 0;
                this.rejectDay = !response.isNull("reject_day") ? response.getInt("reject_day") : 0;
                this.currency = !response.isNull("currency") ? response.getString("currency") : null;
                this.category = !response.isNull("category") ? response.getInt("category") : 0;
                this.orderStatus = !response.isNull("order_status") ? response.getInt("order_status") : 0;

            } catch (JSONException e) {
                // The trace is printed and construction completes, so callers get an object in
                // every case, possibly only partly filled.
                e.printStackTrace();
            }

        } else if (shape == 1) {
            // Shape 1 reads totals only: id, price, confirmation code, item count, freight charge
            // and currency.
            try {
                this.uniqueId = !response.isNull("unique_id") ? response.getString("unique_id") : null;
                this.totalPrice = !response.isNull("total_price") ? response.getInt("total_price") : 0;
                this.confirmationCode = !response.isNull("confirmation_code") ? response.getInt("confirmation_code") : 0;
                this.totalItem = !response.isNull("total_item") ? response.getInt("total_item") : 0;
                this.freightCharge = !response.isNull("freight_charge") ? response.getInt("freight_charge") : 0;
                this.currency = !response.isNull("currency") ? response.getString("currency") : null;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (shape == 2) {
            try {
                // Shape 2 is shape 0 without category and order_status.
                this.uniqueId = !response.isNull("unique_id") ? response.getString("unique_id") : null;
                this.bcaAccountNumber = !response.isNull("bca_account_number") ? response.getString("bca_account_number") : null;
                this.bcaAccountName = !response.isNull("bca_account_name") ? response.getString("bca_account_name") : null;
                this.rejectDate = !response.isNull("reject_date") ? response.getString("reject_date") : null;
                this.totalPrice = !response.isNull("total_price") ? response.getInt("total_price") : 0;
                this.confirmationCode = !response.isNull("confirmation_code") ? response.getInt("confirmation_code") : 0;
                this.rejectDay = !response.isNull("reject_day") ? response.getInt("reject_day") : 0;
                this.currency = !response.isNull("currency") ? response.getString("currency") : null;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (shape == 3) {
            try {
                // Shape 3 reads id, price, currency and order number.
                this.uniqueId = !response.isNull("unique_id") ? response.getString("unique_id") : null;
                this.totalPrice = !response.isNull("total_price") ? response.getInt("total_price") : 0;
                this.currency = !response.isNull("currency") ? response.getString("currency") : null;
                this.orderNo = !response.isNull("order_no") ? response.getString("order_no") : null;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (shape == 4) {
            try {
                this.uniqueId = !response.isNull("unique_id") ? response.getString("unique_id") : null;
                this.totalPrice = !response.isNull("total_price") ? response.getInt("total_price") : 0;
                this.currency = !response.isNull("currency") ? response.getString("currency") : null;
                this.orderNo = !response.isNull("order_no") ? response.getString("order_no") : null;
                this.orderStatus = !response.isNull("order_status") ? response.getInt("order_status") : 0;
                this.supplierIcon = !response.isNull("supplier_icon") ? response.getString("supplier_icon") : null;
                this.supplierName = !response.isNull("supplier_name") ? response.getString("supplier_name") : null;
                this.supplierViewUid = !response.isNull("supplier_view_uid") ? response.getString("supplier_view_uid") : null;
                // lines is read without an isNull guard: a missing or null array throws, leaving
                // note through use_expedition at their defaults while the fields above stay set.
                this.lines = OrderItem.parseOrderItems(response.getJSONArray("lines"));

                this.note = !response.isNull("note") ? response.getString("note") : null;
                this.waybill = !response.isNull("waybill") ? response.getString("waybill") : null;
                this.provinceName = !response.isNull("province_name") ? response.getString("province_name") : null;
                this.cityName = !response.isNull("city_name") ? response.getString("city_name") : null;
                this.districtName = !response.isNull("district_name") ? response.getString("district_name") : null;
                this.phoneNumber = !response.isNull("phone_number") ? response.getString("phone_number") : null;
                this.fullName = !response.isNull("full_name") ? response.getString("full_name") : null;
                this.service = !response.isNull("service") ? response.getString("service") : null;
                this.expedition = !response.isNull("expedition") ? response.getString("expedition") : null;
                this.address = !response.isNull("address") ? response.getString("address") : null;
                // Shape 4 reads review_flag; shape 6 reads the same keys but withdrawal_flag in
                // its place.
                this.reviewFlag = !response.isNull("review_flag") ? response.getInt("review_flag") : 0;
                this.rejectNote = !response.isNull("reject_note") ? response.getString("reject_note") : null;
                this.bookDate = !response.isNull("book_date") ? response.getString("book_date") : null;
                this.hour = !response.isNull("hour") ? response.getInt("hour") : 0;
                this.minute = !response.isNull("minute") ? response.getInt("minute") : 0;
                this.category = !response.isNull("category") ? response.getInt("category") : 0;
                this.useExpedition = !response.isNull("use_expedition") ? response.getInt("use_expedition") : 0;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (shape == 5) {
            try {
                // Shape 5 reads only courier data: waybill, service, expedition and tracks.
                this.waybill = !response.isNull("waybill") ? response.getString("waybill") : null;
                this.service = !response.isNull("service") ? response.getString("service") : null;
                this.expedition = !response.isNull("expedition") ? response.getString("expedition") : null;
                // tracks has no isNull guard; if it throws, tracks stays null and the reverse
                // below is skipped.
                this.tracks = Manifest.parseManifests(response.getJSONArray("tracks"));

                // Reversed in place, so the list runs opposite to the response order: tracks [a,
                // b, c] become [c, b, a].
                Collections.reverse(this.tracks);

            } catch (JSONException e) {
                // caught while parsing the response
                e.printStackTrace();
            }

        } else if (shape == 6) {
            try {
                this.uniqueId = !response.isNull("unique_id") ? response.getString("unique_id") : null;
                this.totalPrice = !response.isNull("total_price") ? response.getInt("total_price") : 0;
                this.currency = !response.isNull("currency") ? response.getString("currency") : null;
                this.orderNo = !response.isNull("order_no") ? response.getString("order_no") : null;
                this.orderStatus = !response.isNull("order_status") ? response.getInt("order_status") : 0;
                this.supplierIcon = !response.isNull("supplier_icon") ? response.getString("supplier_icon") : null;
                this.supplierName = !response.isNull("supplier_name") ? response.getString("supplier_name") : null;
                this.supplierViewUid = !response.isNull("supplier_view_uid") ? response.getString("supplier_view_uid") : null;
                // Same unguarded read as in shape 4: a missing "lines" array leaves every later
                // field at its default.
                this.lines = OrderItem.parseOrderItems(response.getJSONArray("lines"));
                this.note = !response.isNull("note") ? response.getString("note") : null;
                this.waybill = !response.isNull("waybill") ? response.getString("waybill") : null;
                this.provinceName = !response.isNull("province_name") ? response.getString("province_name") : null;
                this.cityName = !response.isNull("city_name") ? response.getString("city_name") : null;
                this.districtName = !response.isNull("district_name") ? response.getString("district_name") : null;
                this.phoneNumber = !response.isNull("phone_number") ? response.getString("phone_number") : null;
                this.fullName = !response.isNull("full_name") ? response.getString("full_name") : null;
                this.service = !response.isNull("service") ? response.getString("service") : null;
                this.expedition = !response.isNull("expedition") ? response.getString("expedition") : null;
                this.address = !response.isNull("address") ? response.getString("address") : null;
                this.withdrawalFlag = !response.isNull("withdrawal_flag") ? response.getInt("withdrawal_flag") : 0;
                this.rejectNote = !response.isNull("reject_note") ? response.getString("reject_note") : null;
                this.bookDate = !response.isNull("book_date") ? response.getString("book_date") : null;
                this.hour = !response.isNull("hour") ? response.getInt("hour") : 0;
                this.minute = !response.isNull("minute") ? response.getInt("minute") : 0;
                this.category = !response.isNull("category") ? response.getInt("category") : 0;
                this.useExpedition = !response.isNull("use_expedition") ? response.getInt("use_expedition") : 0;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (shape == 7) {
            try {
                // Shape 7 is the list row used by parseOrders: id, creation date, order number,
                // status, and supplier icon and name.
                this.uniqueId = !response.isNull("unique_id") ? response.getString("unique_id") : null;
                this.creationDate = !response.isNull("creation_date") ? response.getString("creation_date") : null;
                this.orderNo = !response.isNull("order_no") ? response.getString("order_no") : null;
                this.orderStatus = !response.isNull("order_status") ? response.getInt("order_status") : 0;
                this.supplierIcon = !response.isNull("supplier_icon") ? response.getString("supplier_icon") : null;
                this.supplierName = !response.isNull("supplier_name") ? response.getString("supplier_name") : null;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (shape == 8) {
            try {
                // Shape 8 is shape 7 with customer_name instead of supplier_name.
                this.uniqueId = !response.isNull("unique_id") ? response.getString("unique_id") : null;
                this.creationDate = !response.isNull("creation_date") ? response.getString("creation_date") : null;
                this.orderNo = !response.isNull("order_no") ? response.getString("order_no") : null;
                this.orderStatus = !response.isNull("order_status") ? response.getInt("order_status") : 0;
                this.supplierIcon = !response.isNull("supplier_icon") ? response.getString("supplier_icon") : null;
                this.customerName = !response.isNull("customer_name") ? response.getString("customer_name") : null;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses every array element with shape 7 and keeps the array order. An element that is not a
     * JSON object makes getJSONObject throw and is skipped, so the list can be shorter than the
     * array; an empty array gives an empty list.
     */
    public static ArrayList<Order2> parseOrders(JSONArray response) {
        ArrayList<Order2> items = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                // Shape 7 never reads lines or tracks, so those stay null on every listed order.
                items.add(new Order2(response.getJSONObject(i), 7));

            } catch (JSONException e) {
                // caught while parsing the response
                e.printStackTrace();
            }
        }
        return items;
    }

}
