/*
 * Builds products from server JSON objects of several layouts and parses arrays of them. Both
 * constructors first set category and location ids to -1 and allocate five image slots and seven
 * empty schedule slots. The JSON constructor then runs the one switch branch for its shape. Each
 * branch catches its own JSONException, so a missing key stops that branch where it occurs, and
 * fields read before it keep their values. The static parse helpers each fix one shape for a whole
 * array, and two private helpers turn server category ids into positions in
 * AppUtils.CategoryGroup.
 */
package com.jalmenix.gkkdmedan.model;

import android.net.Uri;

import com.jalmenix.gkkdmedan.helper.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product model shared by many screens; the int shape passed to the JSON constructor picks
 * which keys are read, and any key not read keeps its default.
 */
public final class Product
{
	public String uniqueId;
	public String viewUid;
	public String title;
	public String content;
	/**
	 * Five slots that match imageKeys by index. List and cart shapes fill only slot 0, and shape 6
	 * stores null for a null or absent image.
	 */
	public String[] imageUrls;
	/**
	 * Both constructors allocate five empty slots, and no shape of the JSON constructor writes to
	 * it.
	 */
	public Uri[] imageUris;
	public String currency;
	public long price;
	/**
	 * After shape 2 or 6 this holds a position in AppUtils.CategoryGroup.values(), not the server
	 * id. The constructors' -1 means unset.
	 */
	public int categoryId;
	/**
	 * Position within the chosen category's subCategories array, found by findSubCategoryIndex; it
	 * is -1 when the category or sub-category is not found.
	 */
	public int subCategoryId;
	public boolean purchasable;
	public int quantity;
	public int weight;
	public int provinceId;
	public int cityId;
	public int districtId;
	public String provinceName;
	public String cityName;
	public String districtName;
	public int useQuantity;
	public int type;
	public int useExpedition;
	public String expedition;

	public boolean workingHour;
	public boolean byAppointment;
	/**
	 * Seven slots indexed like dayKeys. They stay null unless shape 2 or 6 runs its schedule loop.
	 */
	public DaySchedule[] daySchedules;

	public String appViewUid;
	public String appName;
	public String appIcon;
	public int sold;
	public int seen;
	public int numLike;
	public boolean flagLike;
	public int discussionCount;
	public int reviewRating;
	public int reviewCount;
	public int sellerRating;
	public int sellerDiscussionRate;
	public int sellerMessageRate;

	/**
	 * Cart quantity and its upper bound, read only by shapes 7 and 11; both fall back to 0 when
	 * the key is null.
	 */
	public int qty;
	public int maxQty;
	public boolean checked;
	public String cartUniqueId;

	public String share;

	/**
	 * Filled only by shape 6, from its reviews array.
	 */
	public ArrayList<Review2> reviews;

	/**
	 * Shape 6 only: the non-null images in key order with gaps closed, so its size can be under
	 * five while imageUrls keeps fixed positions.
	 */
	public ArrayList<String> imageList;

	/**
	 * Starts an empty product for local filling. The -1 ids mark an unset category and location,
	 * and the arrays have the fixed sizes that the JSON readers index into directly.
	 */
	public Product()
	{
		this.categoryId = -1;
		this.subCategoryId = -1;
		this.provinceId = -1;
		this.cityId = -1;
		this.districtId = -1;
		this.useQuantity = 0;
		this.useExpedition = 0;
		this.imageUrls = new String[5];
		this.imageUris = new Uri[5];
		this.daySchedules = new DaySchedule[7];
	}

	/**
	 * Repeats the no-arg defaults before the switch because this constructor does not chain to it.
	 * Shapes that skip a field leave these values, and a shape outside 0 to 13 returns with only
	 * them.
	 */
	public Product(JSONObject data, int shape)
	{
		this.categoryId = -1;
		this.subCategoryId = -1;
		this.provinceId = -1;
		this.cityId = -1;
		this.districtId = -1;
		this.useQuantity = 0;
		this.useExpedition = 0;
		this.imageUrls = new String[5];
		this.imageUris = new Uri[5];
		this.daySchedules = new DaySchedule[7];
		switch(shape)
		{
			// Shapes 0, 3, 4, 5, 8 and 10 read the same five keys: view_uid, title, image into
			// slot 0, currency and price.
			case 0:
				try
				{
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					// A null or absent price becomes 0. The keys read with getString throw when
					// missing, which skips the reads after them.
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			// Shapes 1, 9, 12 and 13 add purchasable to those keys, and only the value 1 counts as
			// true. Shapes 1 and 9 also read unique_id first.
			case 1:
				try
				{
					this.uniqueId = data.getString("unique_id");
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
					this.currency = data.getString("currency");
					this.purchasable = data.getInt("purchasable") == 1;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			// Shape 2 reads the full record, including category, location, five images and the
			// weekly schedule, but unlike shape 6 it has no view_uid, ratings or reviews.
			case 2:
				try
				{
					this.title = data.getString("title");
					this.content = data.getString("content");
					// Converts the server category id to a CategoryGroup position. Null gives 0,
					// the first position, while an id with no match gives -1. For example, if
					// values()[2].categoryId is 12, a category_id of 12 stores 2.
					this.categoryId = !data.isNull("category_id") ? findCategoryIndex(data.getInt("category_id")) : 0;
					// Must run after the line above because it passes the position just stored,
					// not the raw id. A -1 position makes it return -1.
					this.subCategoryId = !data.isNull("sub_category_id") ? findSubCategoryIndex(this.categoryId, data.getInt("sub_category_id")) : 0;
					this.purchasable = data.getInt("purchasable") == 1;
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
					this.quantity = !data.isNull("quantity") ? data.getInt("quantity") : 0;
					this.weight = !data.isNull("weight") ? data.getInt("weight") : 0;
					this.provinceId = !data.isNull("province") ? data.getInt("province") : 0;
					this.cityId = !data.isNull("city") ? data.getInt("city") : 0;
					this.districtId = !data.isNull("district") ? data.getInt("district") : 0;
					this.provinceName = !data.isNull("province_name") ? data.getString("province_name") : null;
					this.cityName = !data.isNull("city_name") ? data.getString("city_name") : null;
					this.districtName = !data.isNull("district_name") ? data.getString("district_name") : null;
					this.useQuantity = !data.isNull("use_quantity") ? data.getInt("use_quantity") : 0;
					// getInt with no isNull check throws on a missing or null value, which ends
					// this shape's reads here and leaves later fields at their defaults.
					this.type = data.getInt("type");
					// Copies image, image2 up to image5 into slots 0 to 4. Unlike shape 6, a
					// missing image key throws instead of storing null.
					for(int i = 0; i < 5; i++) this.imageUrls[i] = data.getString(Product.imageKeys[i]);
					this.workingHour = data.getInt("working_hour") == 1;
					this.byAppointment = data.getInt("by_appointment") == 1;
					// Slot i pairs with day key i+1: for i = 0 it reads day_1, day1_start_hour and
					// so on. An exception midway leaves the remaining slots null.
					for(int i = 0; i < 7; i++)
					{
						this.daySchedules[i] = new DaySchedule();
						this.daySchedules[i].open = data.getInt(Product.dayKeys[i]) == 1;
						this.daySchedules[i].startHour = data.getInt(Product.dayStartHourKeys[i]);
						this.daySchedules[i].startMinute = data.getInt(Product.dayStartMinuteKeys[i]);
						this.daySchedules[i].endHour = data.getInt(Product.dayEndHourKeys[i]);
						this.daySchedules[i].endMinute = data.getInt(Product.dayEndMinuteKeys[i]);
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			case 3:
				try
				{
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			case 4:
				try
				{
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			case 5:
				try
				{
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			// Shape 6 is the widest layout: every field shape 2 reads, plus view_uid, expedition,
			// sales, likes, ratings, seller rates, app details, share text and reviews.
			case 6:
				try
				{
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.content = data.getString("content");
					this.currency = data.getString("currency");
					this.categoryId = !data.isNull("category_id") ? findCategoryIndex(data.getInt("category_id")) : 0;
					this.subCategoryId = !data.isNull("sub_category_id") ? findSubCategoryIndex(this.categoryId, data.getInt("sub_category_id")) : 0;
					this.purchasable = data.getInt("purchasable") == 1;
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
					this.quantity = !data.isNull("quantity") ? data.getInt("quantity") : 0;
					this.weight = !data.isNull("weight") ? data.getInt("weight") : 0;
					this.provinceId = !data.isNull("province") ? data.getInt("province") : 0;
					this.cityId = !data.isNull("city") ? data.getInt("city") : 0;
					this.districtId = !data.isNull("district") ? data.getInt("district") : 0;
					this.provinceName = !data.isNull("province_name") ? data.getString("province_name") : null;
					this.cityName = !data.isNull("city_name") ? data.getString("city_name") : null;
					this.districtName = !data.isNull("district_name") ? data.getString("district_name") : null;
					this.useQuantity = !data.isNull("use_quantity") ? data.getInt("use_quantity") : 0;
					this.useExpedition = !data.isNull("use_expedition") ? data.getInt("use_expedition") : 0;
					this.type = data.getInt("type");
					this.expedition = !data.isNull("expedition") ? data.getString("expedition") : null;
					this.appName = !data.isNull("app_name") ? data.getString("app_name") : null;
					this.appIcon = !data.isNull("app_icon") ? data.getString("app_icon") : null;
					this.sold = !data.isNull("sold") ? data.getInt("sold") : 0;
					this.seen = !data.isNull("seen") ? data.getInt("seen") : 0;
					this.numLike = !data.isNull("num_like") ? data.getInt("num_like") : 0;
					// Any positive flag_like counts as liked, unlike the == 1 tests used for
					// purchasable and the schedule flags.
					this.flagLike = data.getInt("flag_like") > 0;
					this.reviewRating = !data.isNull("review_rating") ? data.getInt("review_rating") : 0;
					this.reviewCount = !data.isNull("review_count") ? data.getInt("review_count") : 0;
					this.sellerRating = !data.isNull("seller_rating") ? data.getInt("seller_rating") : 0;
					this.sellerDiscussionRate = !data.isNull("seller_discussion_rate") ? data.getInt("seller_discussion_rate") : 0;
					this.sellerMessageRate = !data.isNull("seller_message_rate") ? data.getInt("seller_message_rate") : 0;
					this.appViewUid = !data.isNull("app_view_uid") ? data.getString("app_view_uid") : null;
					this.discussionCount = !data.isNull("discussion_count") ? data.getInt("discussion_count") : 0;
					this.purchasable = data.getInt("purchasable") == 1;
					this.share = !data.isNull("share") ? data.getString("share") : null;
					// Created before the loop, so after a full pass it is empty rather than null
					// when every image key is null. Only non-null images are appended, so its
					// first entry may come from image3 if the first two are null.
					this.imageList = new ArrayList<String>();
					for(int i = 0; i < 5; i++)
					{
						if(!data.isNull(Product.imageKeys[i])) this.imageList.add(data.getString(Product.imageKeys[i]));
						// A null or absent image leaves its slot null.
						this.imageUrls[i] = !data.isNull(Product.imageKeys[i]) ? data.getString(Product.imageKeys[i]) : null;
					}
					this.workingHour = data.getInt("working_hour") == 1;
					this.byAppointment = data.getInt("by_appointment") == 1;
					for(int i = 0; i < 7; i++)
					{
						this.daySchedules[i] = new DaySchedule();
						// Only this shape sets dayIndex; shape 2 does not.
						this.daySchedules[i].dayIndex = i;
						this.daySchedules[i].open = data.getInt(Product.dayKeys[i]) == 1;
						this.daySchedules[i].startHour = data.getInt(Product.dayStartHourKeys[i]);
						this.daySchedules[i].startMinute = data.getInt(Product.dayStartMinuteKeys[i]);
						this.daySchedules[i].endHour = data.getInt(Product.dayEndHourKeys[i]);
						this.daySchedules[i].endMinute = data.getInt(Product.dayEndMinuteKeys[i]);
					}
					// Read last, so an absent or non-array reviews key throws only after every
					// other field is set, and it leaves reviews null.
					this.reviews = Review2.parseList(data.getJSONArray("reviews"));
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			// Shapes 7 and 11 read cart rows: the id comes from cart_unique_id, not unique_id, and
			// list_view_uid goes into viewUid.
			case 7:
				try
				{
					// type falls back to 0 here, while shapes 2 and 6 need it present.
					this.type = !data.isNull("type") ? data.getInt("type") : 0;
					this.cartUniqueId = data.getString("cart_unique_id");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
					this.qty = !data.isNull("qty") ? data.getInt("qty") : 0;
					this.maxQty = !data.isNull("max_qty") ? data.getInt("max_qty") : 0;
					this.weight = !data.isNull("weight") ? data.getInt("weight") : 0;
					this.viewUid = !data.isNull("list_view_uid") ? data.getString("list_view_uid") : null;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			case 8:
				try
				{
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			case 9:
				try
				{
					this.uniqueId = data.getString("unique_id");
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
					this.currency = data.getString("currency");
					this.purchasable = data.getInt("purchasable") == 1;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			case 10:
				try
				{
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			case 11:
				try
				{
					this.type = !data.isNull("type") ? data.getInt("type") : 0;
					this.cartUniqueId = data.getString("cart_unique_id");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
					this.qty = !data.isNull("qty") ? data.getInt("qty") : 0;
					this.maxQty = !data.isNull("max_qty") ? data.getInt("max_qty") : 0;
					this.weight = !data.isNull("weight") ? data.getInt("weight") : 0;
					this.viewUid = !data.isNull("list_view_uid") ? data.getString("list_view_uid") : null;
					// A null or absent checked counts as checked. The || short-circuit means
					// getInt runs only on a present, non-null value, and any value other than 1
					// then gives false.
					this.checked = data.isNull("checked") || data.getInt("checked") == 1;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			case 12:
				try
				{
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
					this.currency = data.getString("currency");
					this.purchasable = data.getInt("purchasable") == 1;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			break;
			case 13:
				try
				{
					this.viewUid = data.getString("view_uid");
					this.title = data.getString("title");
					this.imageUrls[0] = data.getString("image");
					this.currency = data.getString("currency");
					this.price = !data.isNull("price") ? data.getLong("price") : 0;
					this.currency = data.getString("currency");
					this.purchasable = data.getInt("purchasable") == 1;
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
	 * Linear scan of AppUtils.CategoryGroup.values() that returns the position of the first
	 * constant whose categoryId equals the argument, or -1 when none does.
	 */
	private static int findCategoryIndex(int categoryId)
	{
        int numCategories = AppUtils.CategoryGroup.values().length;
        for(int i = 0; i < numCategories; i++) if(AppUtils.CategoryGroup.values()[i].categoryId == categoryId) return i;
        return -1;
    }

	/**
	 * Looks up subCategoryId among the subCategories of the constant at categoryIndex and returns
	 * its position or -1. The negative guard keeps the -1 from findCategoryIndex from being used
	 * as an array index.
	 */
	private static int findSubCategoryIndex(int categoryIndex, int subCategoryId)
	{
        if(categoryIndex < 0) return -1;
        int numSubCategories = AppUtils.CategoryGroup.values()[categoryIndex].subCategories.length;
        for(int i = 0; i < numSubCategories; i++) if(AppUtils.CategoryGroup.values()[categoryIndex].subCategories[i].categoryId == subCategoryId) return i;
        return -1;
    }

	/**
	 * Adds shape-13 products to the caller's list and returns that same list, so repeated calls
	 * grow one list. A non-object element is logged and skipped.
	 */
	public static ArrayList<Product> appendProducts(ArrayList<Product> list, JSONArray data)
	{
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				list.add(new Product(data.getJSONObject(i), 13));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Parses each element with shape 1. Only an element that is not a JSON object is dropped; one
	 * with bad keys is still added with partly filled fields.
	 */
	public static ArrayList<Product> parseProducts(JSONArray data)
	{
		ArrayList<Product> list = new ArrayList<Product>();
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				list.add(new Product(data.getJSONObject(i), 1));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Same loop with shape 9, which reads the same keys as shape 1.
	 */
	public static ArrayList<Product> parseUniqueProducts(JSONArray data)
	{
		ArrayList<Product> list = new ArrayList<Product>();
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				list.add(new Product(data.getJSONObject(i), 9));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Same loop with shape 12, which omits unique_id.
	 */
	public static ArrayList<Product> parseViewProducts(JSONArray data)
	{
		ArrayList<Product> list = new ArrayList<Product>();
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				list.add(new Product(data.getJSONObject(i), 12));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Cart rows with shape 7; Order shape 0 uses this for its items.
	 */
	public static ArrayList<Product> parseCartItems(JSONArray data)
	{
		ArrayList<Product> list = new ArrayList<Product>();
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				list.add(new Product(data.getJSONObject(i), 7));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Cart rows with shape 11, so each item also carries checked; Order shape 1 uses this for its
	 * items.
	 */
	public static ArrayList<Product> parseCheckedCartItems(JSONArray data)
	{
		ArrayList<Product> list = new ArrayList<Product>();
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				list.add(new Product(data.getJSONObject(i), 11));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Key tables read by position: entry i of each array feeds slot i of imageUrls or
	 * daySchedules, so they must keep five and seven entries in matching order.
	 */
	private static final String[] imageKeys = { "image", "image2", "image3", "image4", "image5" };
	private static final String[] dayKeys = { "day_1", "day_2", "day_3", "day_4", "day_5", "day_6", "day_7" };
	private static final String[] dayStartHourKeys = { "day1_start_hour", "day2_start_hour", "day3_start_hour", "day4_start_hour", "day5_start_hour", "day6_start_hour", "day7_start_hour" };
	private static final String[] dayStartMinuteKeys = { "day1_start_minute", "day2_start_minute", "day3_start_minute", "day4_start_minute", "day5_start_minute", "day6_start_minute", "day7_start_minute" };
	private static final String[] dayEndHourKeys = { "day1_end_hour", "day2_end_hour", "day3_end_hour", "day4_end_hour", "day5_end_hour", "day6_end_hour", "day7_end_hour" };
	private static final String[] dayEndMinuteKeys = { "day1_end_minute", "day2_end_minute", "day3_end_minute", "day4_end_minute", "day5_end_minute", "day6_end_minute", "day7_end_minute" };
}
