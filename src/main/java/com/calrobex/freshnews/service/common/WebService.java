package com.calrobex.freshnews.service.common;

import android.content.Context;

import com.calrobex.freshnews.service.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the one HTTP client of the app. Callbacks come on the looper of the thread that made the
 * request, which is the main thread for every caller.
 */
public class WebService {

    private static WebService instance;

    private final AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized WebService getInstance() {
        if (instance == null) {
            instance = new WebService();
        }
        return instance;
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    /**
     * GETs the URL and hands the body, parsed as a JSON object, to the listener.
     */
    public void requestWithUrl(Context context, String url, RequestParams params, RequestListener listener) {
        client.get(context, url, params, new ListenerResponseHandler(listener));
    }

    /**
     * POSTs token, device_id, provider and service_key to the push server and hands its JSON reply
     * to the listener. The context may be null.
     */
    public void tokenRegister(Context context, RequestListener listener, RequestParamsApi params) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", params.getToken());
        requestParams.put("device_id", params.getDeviceUDID());
        requestParams.put("provider", params.getServiceProvider());
        requestParams.put("service_key", Constants.SERVICE_KEY);
        client.post(context, Constants.FN_PUSH_URL + Constants.ACTION_SYNC_TOKEN, requestParams,
                new ListenerResponseHandler(listener));
    }

    /**
     * POSTs token, device_id and provider to the push check URL and hands the JSON reply (it
     * carries "msg") to the listener. A null listener sends the request and ignores the reply.
     */
    public void checkPushToken(Context context, String token, String deviceId, String provider, RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("device_id", deviceId);
        params.put("provider", provider);
        if (listener != null) {
            client.post(context, Constants.FN_PUSH_CHECK_URL, params, new ListenerResponseHandler(listener));
        } else {
            client.post(context, Constants.FN_PUSH_CHECK_URL, params, new JsonHttpResponseHandler());
        }
    }

    /**
     * The body is parsed here rather than by JsonHttpResponseHandler, which parses on another
     * thread and so can deliver the response after onFinish. A failure, a body that is not a JSON
     * object, or a JSONException thrown by onResponse goes to onErrorRequest.
     */
    private static class ListenerResponseHandler extends TextHttpResponseHandler {
        private final RequestListener listener;

        ListenerResponseHandler(RequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStart() {
            listener.onStartRequest();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                if (responseString == null) {
                    throw new JSONException("Empty response");
                }
                listener.onResponse(new JSONObject(responseString));
            } catch (JSONException e) {
                listener.onErrorRequest(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            listener.onErrorRequest(throwable);
        }

        @Override
        public void onFinish() {
            listener.onFinishRequest();
        }
    }
}
