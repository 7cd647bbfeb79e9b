/*
 * Serializable place record: name and address start empty, latitude and longitude at 0.
 */
package com.zalrarex.utility.define;

import java.io.Serializable;

public class MapItem implements Serializable{
	public String strLocationName;
	public String strAddress;
	public double dlatitude;
	public double dlongitude;
	
	public MapItem(){
		strLocationName = "";
		strAddress = "";
		dlatitude = 0;
		dlongitude = 0;
	}


}
