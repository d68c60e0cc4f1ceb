// Stand-in for the DialogUtils of the com.lma.module.android.library helper library, written from
// the app's callers.
package com.lma.module.android.library.core.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Small dialogs built on the platform dialogs.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Shows an indeterminate progress dialog and returns it.
     */
    public static ProgressDialog showProgressDialog(Context context) {
        return ProgressDialog.show(context, null, "Loading...", true);
    }

    public static void closeProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A message with an OK button; the caller shows it.
     */
    public static Dialog createInfoDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * A message with OK and Cancel; OK calls the listener with BUTTON_POSITIVE. The caller shows
     * it.
     */
    public static Dialog createConfirmDialog(Context context, String message,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
