/*
 * Turns each element of a JSON array into an order line item and returns them in array order.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderItem
{
	public String title;
	public String image;
	public String currency;
	public long price;
	public int quantity;

	/**
	 * Every key is read with plain getString or getInt and no isNull check. A missing key, or a
	 * null numeric value, throws at that key and leaves it and later fields at null or 0, but the
	 * item is still added.
	 */
	private OrderItem(JSONObject data)
	{
		try
		{
			this.title = data.getString("title");
			this.image = data.getString("image");
			this.currency = data.getString("currency");
			this.price = data.getInt("price");
			this.quantity = data.getInt("quantity");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static ArrayList<OrderItem> parseOrderItems(JSONArray data)
	{
		ArrayList<OrderItem> list = new ArrayList<OrderItem>();
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				list.add(new OrderItem(data.getJSONObject(i)));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}
}
