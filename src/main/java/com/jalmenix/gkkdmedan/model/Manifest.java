/*
 * Converts a JSON array of objects into Manifest entries that hold description, date and time
 * strings, keeping array order.
 */
package com.jalmenix.gkkdmedan.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class Manifest
{
	public String description;
	public String date;
	public String time;

	/**
	 * Each key falls back to null when it is null or absent. A caught JSONException leaves the
	 * remaining fields null, and the entry is still returned.
	 */
	private Manifest(JSONObject data)
	{
		try
		{
			this.description = !data.isNull("manifest_description") ? data.getString("manifest_description") : null;
			this.date = !data.isNull("manifest_date") ? data.getString("manifest_date") : null;
			this.time = !data.isNull("manifest_time") ? data.getString("manifest_time") : null;
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static ArrayList<Manifest> parseManifests(JSONArray data)
	{
		ArrayList<Manifest> list = new ArrayList<Manifest>();
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				// Only an element that is not a JSON object is skipped here.
				list.add(new Manifest(data.getJSONObject(i)));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}
}
