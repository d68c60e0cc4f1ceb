/*
 * Holds one video entry filled by parse from a JSON object. All five keys are required, or parse
 * throws JSONException with the fields read so far already set. date is the time of parsing, not a
 * value from the JSON, and every field stays null until parse runs.
 */
package com.calrobex.freshnews.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoVO {

	private String id;
	private String description;
	private String source;
	private String link;
	private String thumbnail;
	private Date date;
	
	public void parse(JSONObject obj) throws JSONException {
		id = obj.getString("id");
		description = obj.getString("description");
		source = obj.getString("source");
		link = obj.getString("link");
		thumbnail = obj.getString("thumbnail");
		date = new Date();
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getSource() {
		return source;
	}

	public String getLink() {
		return link;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public Date getDate() {
		return date;
	}
	
}
