package com.jalmenix.gkkdmedan.model;

/**
 * Opening hours of a service for one day of the week; filled field by field by Product.
 */
final public class DaySchedule
{
	/**
	 * Unset fields keep Java defaults: zero, and open false.
	 */
	public int dayIndex;
	public boolean open;
	public int startHour;
	public int startMinute;
	public int endHour;
	public int endMinute;
}
