/*
 * Holds courier data in public fields, with no parsing or logic.
 */
package com.jalmenix.gkkdmedan.model;

public final class Courier
{
	public String name;
	public String logo;
	public String code;
	public int serviceType;
}
