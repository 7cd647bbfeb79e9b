/*
 * A serializable menu node read from one JSON object. Child nodes are attached afterwards through
 * addChild or setChilds, which builds a tree.
 */
package com.dorbeza.srmApp.utility.define;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexMenuItem implements Serializable {
	private int id;
	private String name;
	private String action;
	private int actionType;
	private int openType;
	private String icon;
	/**
	 * Empty until children are added; getChilds returns this same list, so changes made through it
	 * change the node.
	 */
	private List<IndexMenuItem> childs = new ArrayList<IndexMenuItem>();

	/**
	 * name and action are required: getString throws JSONException when either is missing. id,
	 * "type" (stored as actionType) and openType default to 0, and icon defaults to "".
	 */
	public IndexMenuItem(JSONObject menu) throws JSONException {
		id = menu.optInt("id", 0);
		name = menu.getString("name");
		action = menu.getString("action");
		actionType = menu.optInt("type", 0);
		openType = menu.optInt("openType", 0);
		icon = menu.optString("icon", "");
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String getAction() { return action; }
	public int getActionType() { return actionType; }
	public int getOpenType() { return openType; }
	public String getIcon() { return icon; }
	public List<IndexMenuItem> getChilds() { return childs; }
	public void setChilds(List<IndexMenuItem> childs) { this.childs = childs; }
	public void addChild(IndexMenuItem child) { childs.add(child); }
}
