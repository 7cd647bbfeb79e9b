/*
 * Holds one message group's settings, which are fixed once built, and collects its PushMessageItem
 * entries through addMessage.
 */
package com.dorbeza.srmApp.utility.define;

import java.util.ArrayList;
import java.util.List;

public class IndexMessageItem {
	private int id;
	private String name;
	private String messageTypes;
	private int count;
	private int second;
	private String mainIcon;
	private List<PushMessageItem> messages = new ArrayList<PushMessageItem>();

	public IndexMessageItem(int id, String name, String messageTypes, int count, int second, String mainIcon) {
		this.id = id;
		this.name = name;
		// A null value is stored as "", so getMessageTypes never returns null.
		this.messageTypes = messageTypes == null ? "" : messageTypes;
		this.count = count;
		this.second = second;
		this.mainIcon = mainIcon;
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String getMessageTypes() { return messageTypes; }
	public int getCount() { return count; }
	public int getSecond() { return second; }
	public String getMainIcon() { return mainIcon; }
	/**
	 * Returns the live list, not a copy.
	 */
	public List<PushMessageItem> getMessages() { return messages; }
	public void addMessage(PushMessageItem message) { messages.add(message); }
}
