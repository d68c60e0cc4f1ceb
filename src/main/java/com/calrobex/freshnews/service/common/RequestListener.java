package com.calrobex.freshnews.service.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks of one request, on the main thread, in the order: onStartRequest, then onResponse or
 * onErrorRequest, then onFinishRequest. The start and finish callbacks do nothing unless
 * overridden.
 */
public abstract class RequestListener {

    public void onStartRequest() {
    }

    /**
     * The response may be null when a caller has nothing to hand on.
     */
    public abstract void onResponse(JSONObject response) throws JSONException;

    public abstract void onErrorRequest(Throwable t);

    public void onFinishRequest() {
    }
}
