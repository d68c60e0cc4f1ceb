/*
 * Reads a live link and description from JSON; a missing "link_url" or "description" makes the
 * constructor throw JSONException.
 */
package com.calrobex.freshnews.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FNLiveVO {

	private String mLink;
	private String mDesc;
	
	public FNLiveVO(JSONObject obj) throws JSONException {
		mLink = obj.getString("link_url");
		mDesc = obj.getString("description");
	}

	public String getLink() {
		return mLink;
	}

	public String getDesc() {
		return mDesc;
	}

}
