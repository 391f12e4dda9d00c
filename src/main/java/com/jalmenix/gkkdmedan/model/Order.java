/*
 * Builds an order from server JSON in one of two layouts and parses arrays of them. Shape 0 fills
 * buyer contact, location, currency and expedition data, and parses its items as cart rows. Shape
 * 1 fills supplier name, icon and view uid, and parses its items as cart rows that also carry a
 * checked flag. parseOrders always uses shape 1.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order parsed in one of two shapes chosen by shape; fields not read by the chosen shape
 * keep Java defaults.
 */
public final class Order
{
	/**
	 * Neither shape assigns this field or orderDate, orderStatus, totalCount, sequence, courier,
	 * rating and createdAt, so a parsed order holds null or 0 in them.
	 */
	public String orderId;
	public String buyerName;
	public String supplierName;
	public String address;
	public String phoneNumber;
	public int provinceId;
	public int cityId;
	public int districtId;
	public String provinceName;
	public String cityName;
	public String districtName;

	public ArrayList<Product> items;

	public String orderDate;
	public String orderStatus;
	public int totalCount;
	public String currency;
	public String supplierIcon;
	public String supplierViewUid;
	public int useExpedition;
	public int sequence;
	public Courier courier;
	public int rating;
	public long createdAt;

	public Order(JSONObject data, int shape)
	{
		// Each branch catches its own JSONException. A failure keeps the fields already read,
		// leaves the rest at defaults, and the object is still built.
		switch(shape)
		{
			case 0:
				try
				{
					this.buyerName = !data.isNull("full_name") ? data.getString("full_name") : null;
					this.address = !data.isNull("address") ? data.getString("address") : null;
					this.phoneNumber = !data.isNull("phone_number") ? data.getString("phone_number") : null;
					this.provinceName = !data.isNull("province_name") ? data.getString("province_name") : null;
					this.cityName = !data.isNull("city_name") ? data.getString("city_name") : null;
					this.districtName = !data.isNull("district_name") ? data.getString("district_name") : null;
					// A null or absent location id becomes 0, not -1.
					this.provinceId = !data.isNull("province") ? data.getInt("province") : 0;
					this.cityId = !data.isNull("city") ? data.getInt("city") : 0;
					this.districtId = !data.isNull("district") ? data.getInt("district") : 0;
					// getJSONArray throws when items is missing or not an array, which also skips
					// currency and use_expedition, read after it.
					this.items = Product.parseCartItems(data.getJSONArray("items"));
					this.currency = !data.isNull("currency") ? data.getString("currency") : null;
					this.useExpedition = !data.isNull("use_expedition") ? data.getInt("use_expedition") : 0;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			// Shape 1 reads no buyer fields and no currency. Its items use Product shape 11, where
			// a missing checked flag counts as checked.
			case 1:
				try
				{
					this.supplierName = !data.isNull("supplier_name") ? data.getString("supplier_name") : null;
					this.provinceName = !data.isNull("province_name") ? data.getString("province_name") : null;
					this.cityName = !data.isNull("city_name") ? data.getString("city_name") : null;
					this.districtName = !data.isNull("district_name") ? data.getString("district_name") : null;
					this.provinceId = !data.isNull("province") ? data.getInt("province") : 0;
					this.cityId = !data.isNull("city") ? data.getInt("city") : 0;
					this.districtId = !data.isNull("district") ? data.getInt("district") : 0;
					this.supplierIcon = !data.isNull("supplier_icon") ? data.getString("supplier_icon") : null;
					this.supplierViewUid = !data.isNull("supplier_view_uid") ? data.getString("supplier_view_uid") : null;
					this.items = Product.parseCheckedCartItems(data.getJSONArray("items"));
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			default:
			break;
		}
	}

	/**
	 * Every element is parsed with shape 1, the supplier shape; bad elements are skipped
	 * after logging.
	 */
	public static ArrayList<Order> parseOrders(JSONArray data)
	{
		ArrayList<Order> list = new ArrayList<Order>();
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				// A field-level JSONException is caught inside the constructor, so such an element
				// is still added with partial fields.
				list.add(new Order(data.getJSONObject(i), 1));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}
}
