/*
 * Builds a user profile from one server JSON object, with the shape argument choosing a branch of
 * a switch. Both branches turn a null or absent string into null and a null or absent id into 0.
 * Shape 1 then reads the two bank keys. Each branch catches its own JSONException, so a bad value
 * keeps the fields read before it.
 */
package com.jalmenix.gkkdmedan.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile data whose fields depend on shape: 0 reads contact and location, 1 adds the bank
 * account fields.
 */
final public class UserProfile2
{
	public String fullName;
	public String address;
	public String phoneNumber;
	/**
	 * The -1 defaults survive only when shape is neither 0 nor 1; those branches write 0
	 * for a null location id.
	 */
	public int provinceId = -1;
	public int cityId = -1;
	public int districtId = -1;

	public String provinceName;
	public String cityName;
	public String districtName;
	
	/**
	 * Filled only by shape 1, and null otherwise.
	 */
	public String bankAccountName;
	public String bankAccountNumber;

	public UserProfile2(JSONObject data, int shape)
	{
		// Any other shape leaves every string null and every id at -1.
		switch(shape)
		{
			case 0:
				// A bad value, such as a non-numeric province, throws at that key. The catch keeps
				// earlier fields and leaves later ones at null or -1.
				try
				{
					this.fullName = !data.isNull("full_name") ? data.getString("full_name") : null;
					this.address = !data.isNull("address") ? data.getString("address") : null;
					this.phoneNumber = !data.isNull("phone_number") ? data.getString("phone_number") : null;
					this.provinceId = !data.isNull("province") ? data.getInt("province") : 0;
					this.cityId = !data.isNull("city") ? data.getInt("city") : 0;
					this.districtId = !data.isNull("district") ? data.getInt("district") : 0;
					this.provinceName = !data.isNull("province_name") ? data.getString("province_name") : null;
					this.cityName = !data.isNull("city_name") ? data.getString("city_name") : null;
					this.districtName = !data.isNull("district_name") ? data.getString("district_name") : null;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			// Reads the same nine keys as shape 0 in the same order, then the bank fields. A
			// failure in the shared part leaves both bank fields null.
			case 1:
				try
				{
					this.fullName = !data.isNull("full_name") ? data.getString("full_name") : null;
					this.address = !data.isNull("address") ? data.getString("address") : null;
					this.phoneNumber = !data.isNull("phone_number") ? data.getString("phone_number") : null;
					this.provinceId = !data.isNull("province") ? data.getInt("province") : 0;
					this.cityId = !data.isNull("city") ? data.getInt("city") : 0;
					this.districtId = !data.isNull("district") ? data.getInt("district") : 0;
					this.provinceName = !data.isNull("province_name") ? data.getString("province_name") : null;
					this.cityName = !data.isNull("city_name") ? data.getString("city_name") : null;
					this.districtName = !data.isNull("district_name") ? data.getString("district_name") : null;
					this.bankAccountName = !data.isNull("bank_account_name") ? data.getString("bank_account_name") : null;
					this.bankAccountNumber = !data.isNull("bank_account_number") ? data.getString("bank_account_number") : null;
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
}
