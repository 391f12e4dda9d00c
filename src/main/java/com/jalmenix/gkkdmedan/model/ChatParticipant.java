package com.jalmenix.gkkdmedan.model;

/**
 * One side of a conversation: its display name, picture file name and participant type (2 the
 * user, 1 the shop), as the message endpoint sends them.
 */
final public class ChatParticipant
{
	public String name;
	public String image;
	public int type;

	/**
	 * Values are stored as given; nothing is checked or defaulted.
	 */
	public ChatParticipant(String name, String image, int type)
	{
		this.name = name;
		this.image = image;
		this.type = type;
	}
}
