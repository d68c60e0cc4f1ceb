/*
 * Registers a push token with the server only when it differs from the token last confirmed for
 * its provider. execute stores the token and provider in fields and runs run on a new background
 * thread. run saves the token under a temporary preference key. If the confirmed key holds a
 * different value, run posts registerFNPushServer to the main thread. The listener's onResponse
 * then writes the token to the confirmed key, so later runs with the same token send no request.
 * Keys are prefixed "hms" for Huawei and "gcm" for every other provider.
 */
package com.calrobex.freshnews.service.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrobex.freshnews.service.AppStaticClass;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.common.RequestParamsApi;
import com.calrobex.freshnews.service.common.WebService;
import com.lma.module.android.library.core.logger.Logger;
import com.lma.module.android.library.core.util.PreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class PushTokenRegisterTask implements Runnable {

    private final String TAG = "PushTokenRegisterTask";

    private String token;
    private PushProvider provider;
    /**
     * Held weakly so the task does not keep the Context alive; get() returns null once it has been
     * collected.
     */
    private WeakReference<Context> context;

    public PushTokenRegisterTask(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Each call creates its own single-thread executor, so run executes off the calling thread.
     * The executor is shut down, so its thread ends once run has returned.
     */
    public void execute(String token, PushProvider provider) {
        // run and the listener read these fields later, so an instance must not be given a new
        // token while an earlier one is still pending.
        this.token = token;
        this.provider = provider;
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(this);
        executor.shutdown();
    }

    @Override
    public void run() {
        if (token == null || token.isEmpty()) {
            Logger.w(TAG, "Token register fail.");
        } else {
            Logger.i(TAG, "Token: " + token);
            String reg_prefix = "gcm";
            // provider must be non-null whenever the token is non-empty, because equals is called
            // on it.
            if (provider.equals(PushProvider.Huawei)) {
                reg_prefix = "hms";
            }
            String tempKey = reg_prefix + "-token-tmp";
            String accountKey = reg_prefix + "-token";
            PreferencesUtils preferencesUtils = PreferencesUtils.getInstance();
            // The temporary key is written on every run, whether or not registration later
            // succeeds.
            preferencesUtils.putString(tempKey, token);

            String accountToken = preferencesUtils.getString(accountKey, null);
            // Example: stored "abc" with new token "abc" sends nothing, while new token "xyz"
            // sends a request.
            if (accountToken == null || !accountToken.equals(token)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        registerFNPushServer(token);
                    }
                });
            }
        }
    }

    protected void registerFNPushServer(String token) {
        RequestParamsApi params = new RequestParamsApi();
        params.setToken(token);
        params.setDeviceUDID(AppStaticClass.getInstance().getDeviceUniqueId(context.get()));
        params.setServiceProvider(provider.getCode());
        WebService.getInstance().tokenRegister(context.get(), listener, params);
    }

    /**
     * Only onResponse writes the confirmed key; an error leaves it unchanged, so the next run with
     * this token tries again.
     */
    private RequestListener listener = new RequestListener() {
        @Override
        public void onStartRequest() {
            Logger.i(TAG, "onStartRequest");
        }

        @Override
        public void onResponse(JSONObject response) {
            Logger.i(TAG, "onResponse");
            // Reads the instance fields when the response arrives, not the values passed to
            // registerFNPushServer.
            if (token != null && !token.isEmpty()) {
                String reg_prefix = "gcm";
                if (provider.equals(PushProvider.Huawei)) {
                    reg_prefix = "hms";
                }
                String key = reg_prefix + "-token";
                PreferencesUtils.getInstance().putString(key, token);
            }
        }

        @Override
        public void onFinishRequest() {
            Log.i(TAG, "onFinishRequest");
        }

        @Override
        public void onErrorRequest(Throwable error) {
            Logger.e(TAG, "onErrorRequest [" + error.getMessage() + "]");
        }
    };
}
