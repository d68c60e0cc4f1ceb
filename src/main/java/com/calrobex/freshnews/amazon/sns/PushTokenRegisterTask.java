/*
 * Fetches a Firebase messaging token on a one-off background thread. When the token differs from
 * the last one the server accepted, it registers it with the app's web service from the main
 * thread. "gcm-token-tmp" is written on every successful fetch, but "gcm-token" only in the
 * listener's onResponse. A failed registration therefore leaves the old value, and the next run
 * retries. The token field carries the fetched value from run() to the listener.
 */
package com.calrobex.freshnews.amazon.sns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.common.RequestParamsApi;
import com.calrobex.freshnews.service.common.WebService;
import com.lma.module.android.library.core.logger.Logger;
import com.lma.module.android.library.core.util.PreferencesUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class PushTokenRegisterTask implements Runnable {
    private final String TAG = "PushTokenRegisterTask";
    /**
     * Held weakly so the task does not keep the context alive; the caller must keep it alive until
     * registration finishes.
     */
    private WeakReference<Context> context;

    /**
     * Written by run() on the worker thread and read later by the listener's onResponse.
     */
    private String token;

    public PushTokenRegisterTask(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Each call makes a single-thread executor; shutdown lets the submitted task finish, after
     * which the thread ends.
     */
    public void execute() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(this);
        executor.shutdown();
    }

    @Override
    public void run() {
        // The project_number string is passed as the sender id, with scope "GCM", to the blocking
        // getToken call, which is why this runs off the main thread.
        String senderId = context.get().getString(R.string.project_number);

        try {
            String gcmToken = FirebaseInstanceId.getInstance().getToken(senderId, "GCM");
            if (gcmToken != null && !gcmToken.isEmpty()) {
                Logger.i(TAG, "gcm token received");

                token = gcmToken;

                PreferencesUtils config = PreferencesUtils.getInstance();
                config.putString("gcm-token-tmp", gcmToken);
                String prevToken = config.getString("gcm-token", null);

                // A null previous token on first run or a changed token both trigger registration;
                // an unchanged token skips the server call.
                if (prevToken == null || !prevToken.equals(gcmToken)) {
                    // Registration is posted to the main looper, so the web service call starts
                    // from the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            registerFNPushServer(gcmToken);
                        }
                    });
                }
            } else {
                Logger.w(TAG, "gcm register fail.");
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sends the token together with the device unique id.
     */
    protected void registerFNPushServer(String token) {
        RequestParamsApi params = new RequestParamsApi();
        params.setToken(token);
        params.setDeviceUDID(FNApplication.getInstance().getDeviceUniqueId());
        WebService.getInstance().tokenRegister(context.get(), listener, params);
    }

    private RequestListener listener = new RequestListener() {
        @Override
        public void onStartRequest() {
            Logger.i(TAG, "onStartRequest");
        }

        @Override
        public void onResponse(JSONObject data) {
            Logger.i(TAG, "onResponse");
            // Any response reaching onResponse marks the token as registered; the response body is
            // not inspected.
            if (token != null && !token.isEmpty()) {
                PreferencesUtils.getInstance().putString("gcm-token", token);
            }
        }

        @Override
        public void onFinishRequest() {
            Log.i(TAG, "onFinishRequest");
        }

        @Override
        public void onErrorRequest(Throwable throwable) {
            // "gcm-token" stays unchanged on error, so the next run sees a different token and
            // tries again.
            Logger.e(TAG, "onErrorRequest [" + throwable.getMessage() + "]");
        }
    };
}
