/*
 * Holds a video's id, link, description, source and thumbnail, filled from JSON by parse after the
 * no-argument constructor. Every getter returns null until parse has succeeded.
 */
package com.calrobex.freshnews.service.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoVO {

    private String  id;
    private String  link;
    private String  description;
    private String  source;
    private String  thumbnail;
    private Date    date;

    public VideoVO() {
    }

    /**
     * Fields are assigned one at a time, so a JSONException on a missing key leaves the earlier
     * fields already set.
     */
    public void parse(JSONObject json) throws JSONException {
        id = json.getString("id");
        description = json.getString("description");
        source = json.getString("source");
        link = json.getString("link");
        thumbnail = json.getString("thumbnail");
        // The date is the moment parse runs, not a value from the JSON, so parsing the same JSON
        // twice gives different dates.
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
