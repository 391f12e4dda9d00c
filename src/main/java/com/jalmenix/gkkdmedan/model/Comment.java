/*
 * Turns a JSON array of objects into a list of comments, one per object element and in array
 * order. A null or absent key gives null text or a role of 0.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class Comment
{
	public int role;
	public String creationDate;
	public String content;

	/**
	 * A JSONException is caught here, so a failed read keeps the fields set before it, leaves the
	 * rest at null or 0, and parseComments still adds the object.
	 */
	private Comment(JSONObject data)
	{
		try
		{
			this.content = !data.isNull("content") ? data.getString("content") : null;
			this.creationDate = !data.isNull("creation_date") ? data.getString("creation_date") : null;
			this.role = !data.isNull("role") ? data.getInt("role") : 0;
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static ArrayList<Comment> parseComments(JSONArray data)
	{
		ArrayList<Comment> list = new ArrayList<Comment>();
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				list.add(new Comment(data.getJSONObject(i)));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}
}
