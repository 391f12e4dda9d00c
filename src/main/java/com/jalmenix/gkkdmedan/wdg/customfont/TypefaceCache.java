/*
 * Loads font files from the app's assets by file name and keeps each successful load in a static
 * table, so repeated widget inflation reuses one Typeface per name.
 */
package com.jalmenix.gkkdmedan.wdg.customfont;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class TypefaceCache {

	/**
	 * Static and shared by every caller for the life of the process. Hashtable synchronises each
	 * get and put.
	 */
	private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface getTypeface(String name, Context context){
		Typeface tf = cache.get(name);

		if (tf == null){
			try{
				tf = Typeface.createFromAsset(context.getAssets(), name);
			} catch (Exception ex){
				// Failures are not stored, so each later call for the same name tries the asset
				// again.
				return null;
			}
			cache.put(name, tf);
		}

		return tf;

	}

}
