/*
 * Queries the Google Geocoding web service in both directions, coordinates to address and place
 * name to coordinates, through the caller's ImHttpRequest GET helper. Each method builds a query
 * URL from the constants below and, when status is "OK", takes the first entry of "results". It
 * copies the address, the coordinates and, for the reverse lookup, the first address component's
 * short name into a new MapItem. No state is kept between calls.
 */
package com.zalrarex.utility.webservice;

import com.zalrarex.utility.ImHttpRequest;
import com.zalrarex.utility.define.MapItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImGeoCodingAPI 
{
	public static final String GET_GOOGLE_MAP_LATLNG = "http://maps.google.com/maps/api/geocode/json?address=";
	public static final String GET_GOOGLE_MAPS_ADDRESS = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
	/**
	 * Appended to every query, this sets the sensor flag and asks for results in the zh_TW
	 * language.
	 */
	public static final String GET_GOOGLE_MAPS_LANGUAGE = "&sensor=true&language=zh_TW";
	
	public ImGeoCodingAPI() {}

	public MapItem GetLocationNameFromLatLng(ImHttpRequest httpPost, double dlatitude, double dlongitude)
	{
		// Stays null unless status is "OK" with at least one result. A null return therefore means
		// no HTTP reply, a non-OK status or an empty result list.
		MapItem mapItem = null;

		try 
		{
			// Google Maps API to get address information, queried with "lat,lng" as the latlng.
			String strGet = GET_GOOGLE_MAPS_ADDRESS + String.valueOf(dlatitude) + "," + String.valueOf(dlongitude) + GET_GOOGLE_MAPS_LANGUAGE;
			JSONObject jsonAddress = httpPost.ImHttpGet(strGet); 		
			if ( null != jsonAddress )
			{	
				if ("OK".equals(jsonAddress.getString("status")))
				{
					JSONArray results = jsonAddress.getJSONArray("results");
					if ((results != null) && (results.length() > 0))
					{
						if (results.length() > 0)
						{
							mapItem = new MapItem();
							JSONObject json = results.getJSONObject(0);
							
							JSONArray address_components = json.getJSONArray("address_components");
							if ((address_components != null) && (address_components.length() > 0))
							{
								// The first address component is taken as the location name; later
								// components are ignored.
								JSONObject jsonShortAddress = address_components.getJSONObject(0);
								if (jsonShortAddress != null)
									mapItem.strLocationName = jsonShortAddress.getString("short_name");
							}
							
							String strFormat_Address = json.getString("formatted_address");
							if (strFormat_Address != null)
								mapItem.strAddress = strFormat_Address;
							
							JSONObject jsonLocation = json.getJSONObject("geometry");
							if (jsonLocation != null)
							{
								// Once mapItem exists, a JSONException on any later field leaves
								// it partly filled, and it is still returned.
								mapItem.dlongitude = jsonLocation.getJSONObject("location").getDouble("lng");
								mapItem.dlatitude = jsonLocation.getJSONObject("location").getDouble("lat");
							}
						}
					}
				}
			}
			else
			{
				return null;
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace(); 
		} 
		
		return mapItem;
	}
	
	public MapItem GetLatLngFromLocationName(ImHttpRequest httpPost, String strLocation)
	{
		MapItem mapItem = null;

		try 
		{
			//Google Maps API to Get LatLng information.
			String strGet = GET_GOOGLE_MAP_LATLNG + strLocation + GET_GOOGLE_MAPS_LANGUAGE;
			JSONObject jsonAddress = httpPost.ImHttpGet(strGet); 		
			if ( null != jsonAddress )
			{	
				if ("OK".equals(jsonAddress.getString("status")))
				{
					JSONArray results = jsonAddress.getJSONArray("results");
					if ((results != null) && (results.length() > 0))
					{
						if (results.length() > 0)
						{
							mapItem = new MapItem();
							// Same first-result parsing as the reverse lookup, except that no
							// location name is set.
							JSONObject json = results.getJSONObject(0);
							
							String strFormat_Address = json.getString("formatted_address");
							if (strFormat_Address != null)
								mapItem.strAddress = strFormat_Address;
							
							JSONObject jsonLocation = json.getJSONObject("geometry");
							if (jsonLocation != null)
							{
								mapItem.dlongitude = jsonLocation.getJSONObject("location").getDouble("lng");
								mapItem.dlatitude = jsonLocation.getJSONObject("location").getDouble("lat");
							}
						}
					}
				}
			}
			else
			{
				return null;
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace(); 
		} 
		
		return mapItem;
	}
}
