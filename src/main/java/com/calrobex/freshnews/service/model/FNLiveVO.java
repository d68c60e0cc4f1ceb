/*
 * Holds a live link and its description read from a JSON object. The constructor throws
 * JSONException if "link_url" or "description" is missing.
 */
package com.calrobex.freshnews.service.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FNLiveVO {

    private String  mLink;
    private String  mDesc;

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
