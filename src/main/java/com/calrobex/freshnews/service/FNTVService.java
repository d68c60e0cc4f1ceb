package com.calrobex.freshnews.service;

import android.content.Context;

import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.common.WebService;
import com.calrobex.freshnews.service.model.FNLiveVO;
import com.calrobex.freshnews.service.model.VideoVO;
import com.lma.module.android.library.core.logger.Logger;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call goes to FN_LIVE_URL, and the mAction parameter picks the operation. Start, finish and
 * error callbacks go straight to the caller's listener.
 */
public class FNTVService {
    // Private constants
    private static final String FN_LIVE_URL = "http://www.newsportal.example/livetv/api.php";
    // Tag
    private static final String TAG = "FNTVService";

    /**
     * Get the live tv on facebook.
     *
     * @param context  The java interface to global information about an application environment.
     * @param listener The listener is the callback listener when the request is complete.
     */
    public void getFNLive(Context context, final RequestListener listener) {
        RequestParams param = new RequestParams();
        param.put("mAction", "FBLive");

        WebService.getInstance().requestWithUrl(context, FN_LIVE_URL, param, new RequestListener() {
            @Override
            public void onStartRequest() {
                listener.onStartRequest();
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Get player from response.
                boolean fbPlayer = response.has("with_player") && response.getInt("with_player") == 1;

                // Parse and get result.
                JSONObject result = new JSONObject();
                result.put("withPlayer", fbPlayer);

                // Both branches deliver the withPlayer flag. Only code 200 adds "data". If "code"
                // is missing, JSONException is thrown out of onResponse and the listener gets no
                // response.
                if (response.getInt("code") == 200) {
                    // If the "data" object is missing, this throws before the listener is called.
                    FNLiveVO liveVO = new FNLiveVO(response.getJSONObject("data"));
                    result.put("data", liveVO);
                    listener.onResponse(result);
                } else {
                    listener.onResponse(result);
                }
            }

            @Override
            public void onErrorRequest(Throwable e) {
                Logger.e(TAG, e.getMessage());
                listener.onErrorRequest(e);
            }

            @Override
            public void onFinishRequest() {
                listener.onFinishRequest();
            }
        });
    }

    /**
     * Get total video view total.
     *
     * @param context  The java interface to global information about an application environment.
     * @param videoID  The videoId currently on view.
     * @param listener The listener is the callback listener when the request is complete.
     */
    public void getVideoViewCount(Context context, String videoID, final RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("mAction", "videoViews");
        params.put("mVideoId", videoID);

        WebService.getInstance().requestWithUrl(context, FN_LIVE_URL, params, new RequestListener() {
            @Override
            public void onStartRequest() {
                listener.onStartRequest();
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // A non-200 code delivers null rather than an empty object, so callers must check
                // for null.
                if (response.getInt("code") == 200) {
                    JSONObject data = response.getJSONObject("data");

                    JSONObject result = new JSONObject();
                    // The result is {"viewCount": n}, taken from data.views. A missing views field
                    // throws.
                    result.put("viewCount", data.getInt("views"));
                    listener.onResponse(result);
                } else {
                    listener.onResponse(null);
                }
            }

            @Override
            public void onErrorRequest(Throwable e) {
                Logger.e(TAG, e.getMessage());
                listener.onErrorRequest(e);
            }

            @Override
            public void onFinishRequest() {
                listener.onFinishRequest();
            }
        });
    }

    /**
     * List the favebook video.
     *
     * @param context  The java interface to global information about an application environment.
     * @param cursor   The cursor is the paggination object for next page.
     * @param listener The listener is the callback listener when the request is complete.
     */
    public void listingFBVideo(Context context, String cursor, final RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("mAction", "videos");
        params.put("mPageId", Constants.FACEBOOK_FN_TV_PAGE_ID);
        // mNextPageId is always sent. A null cursor goes out as an empty string.
        if (cursor != null)
            params.put("mNextPageId", cursor);
        else params.put("mNextPageId", "");

        WebService.getInstance().requestWithUrl(context, FN_LIVE_URL, params, new RequestListener() {
            @Override
            public void onStartRequest() {
                listener.onStartRequest();
            }

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // No code check here: the response must carry a "data" object, or this throws.
                JSONObject jsonObject = response.getJSONObject("data");
                String nextPageId = null;
                // nextPageId stays null when absent or JSON null. org.json's put with a null value
                // stores no key, so on the last page callers find no nextPageId.
                if (!jsonObject.isNull("nextPageId"))
                    nextPageId = jsonObject.getString("nextPageId");

                List<VideoVO> videoVOList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("videos");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An entry that fails to parse is logged and skipped, so voList can be shorter
                    // than the videos array.
                    try {
                        VideoVO videoVO = new VideoVO();
                        videoVO.parse(jsonArray.getJSONObject(i));
                        videoVOList.add(videoVO);
                    } catch (JSONException e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }

                JSONObject result = new JSONObject();
                result.put("nextPageId", nextPageId);
                result.put("voList", videoVOList);
                listener.onResponse(result);
            }

            @Override
            public void onFinishRequest() {
                listener.onFinishRequest();
            }

            @Override
            public void onErrorRequest(Throwable e) {
                listener.onErrorRequest(e);
            }
        });
    }
}
