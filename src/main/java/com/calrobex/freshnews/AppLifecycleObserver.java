/*
 * Logs a debug message under the FNApplication tag each time the whole process goes to the
 * background (onStop) or comes back to the foreground (onStart).
 */
package com.calrobex.freshnews;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class AppLifecycleObserver implements DefaultLifecycleObserver {

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Log.d("FNApplication", "App moved to background");
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        Log.d("FNApplication", "App moved to foreground");
    }
}
