/*
 * Builds a settings screen whose buttons show the app version and device id, open an about page or
 * a mail composer, copy and re-check the push token, toggle two mute preferences, pick a font size
 * and wipe app data. onCreateView wires the buttons, reads the two mute flags from
 * PreferencesUtils to choose their icons, adds a banner ad and builds the font-size dialog once.
 * The shared onClick routes clicks from both the fragment layout and that dialog by comparing the
 * clicked view with the stored button fields. The dialog's radio buttons carry the choice between
 * refreshFontSizeSetting, which checks one from the saved number, and saveFontSizeSetting, which
 * turns the checked one back into a number. Clearing data runs confirmClearCache, then
 * clearApplicationData, then deleteDir, and ends the process.
 */
package com.calrobex.freshnews.activity.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.AppStaticClass;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.common.WebService;
import com.calrobex.freshnews.service.util.FontUtil;
import com.lma.module.android.library.core.logger.Logger;
import com.lma.module.android.library.core.util.DialogUtils;
import com.lma.module.android.library.core.util.PreferencesUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SettingFragment";
    /**
     * Bundled asset page loaded into the about popup instead of the remote page when isOnline
     * reports no connection.
     */
    private static final String URL_ERROR_PAGE = "file:///android_asset/error_page.html";
    private Button btnAbout;
    private Button btnEmail;
    private Button btnFontSize;
    private Button btnFontSizeCancel;
    private Button btnFontSizeApply;
    private Button btnContact;
    private Button btnClearCache;
    private Button btnMuteAll;
    private Button btnMuteAtNight;
    private AdView mAdView;
    private Button btnUDID;
    private Button btnRefreshToken;
    /**
     * Created when the push-token check starts and closed by either its response or its error
     * callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Built once by initFontSizeDialog in onCreateView; onClick and onDestroyView use it without a
     * null check, so that call must come first.
     */
    private Dialog fontSizeDialog = null;
    /**
     * These radio buttons are looked up in the font-size dialog's layout, not the fragment's view.
     */
    private RadioButton radXSmall = null;
    private RadioButton radSmall = null;
    private RadioButton radNormal = null;
    private RadioButton radLarge = null;
    private RadioButton radXLarge = null;

    /**
     * Reads versionName from the package manager for this app's own package; if the lookup throws,
     * the error is logged and "N/A" is returned.
     */
    private String getAppVersion() {
        String version = "N/A";
        try {
            PackageInfo pInfo =
                    getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        }
        return version;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);
        btnAbout = view.findViewById(R.id.btnAbout);
        btnAbout.setText(getString(R.string.fn_version, getAppVersion()));
        btnAbout.setOnClickListener(this);
        btnEmail = view.findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(this);
        btnUDID = view.findViewById(R.id.btnUniqueID);
        // Shows the device id as the button's label; clicking the button copies this same label
        // text to the clipboard.
        btnUDID.setText(AppStaticClass.getInstance().getDeviceUniqueId(getContext()));
        btnUDID.setOnClickListener(this);
        btnRefreshToken = view.findViewById(R.id.btnRefreshToken);
        btnRefreshToken.setOnClickListener(this);
        btnFontSize = view.findViewById(R.id.btnFontSize);
        btnFontSize.setOnClickListener(this);

        btnMuteAtNight = view.findViewById(R.id.btnMuteAtNight);
        btnMuteAll = view.findViewById(R.id.btnMuteAll);

        btnContact = view.findViewById(R.id.btnContact);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0100000000"));
                startActivity(intent);
            }
        });
        btnClearCache = view.findViewById(R.id.btnClearCache);
        btnClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearCache();
            }
        });

        // The right-hand icon mirrors the stored flag: true shows sound_on and false shows
        // sound_off. The click handler flips the flag and the icon together, so they stay in step.
        if(PreferencesUtils.getInstance().getBoolean("mute_night")){
            btnMuteAtNight.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.mute_night, 0, R.drawable.sound_on, 0);
        } else {
            btnMuteAtNight.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.mute_night, 0, R.drawable.sound_off, 0);
        }

        btnMuteAtNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again at click time rather than cached, so each click inverts
                // whatever value is currently stored.
                if(PreferencesUtils.getInstance().getBoolean("mute_night")){
                    btnMuteAtNight.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.mute_night, 0, R.drawable.sound_off, 0);
                    PreferencesUtils.getInstance().putBoolean("mute_night", false);
                } else {
                    btnMuteAtNight.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.mute_night, 0, R.drawable.sound_on, 0);
                    PreferencesUtils.getInstance().putBoolean("mute_night", true);
                }
            }
        });

        // Same scheme as the night-mute button, keyed on "mute_all".
        if(PreferencesUtils.getInstance().getBoolean("mute_all")){
            btnMuteAll.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.mute_all, 0, R.drawable.sound_on, 0);
        } else {
            btnMuteAll.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.mute_all, 0, R.drawable.sound_off, 0);
        }

        btnMuteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PreferencesUtils.getInstance().getBoolean("mute_all")){
                    btnMuteAll.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.mute_all, 0, R.drawable.sound_off, 0);
                    PreferencesUtils.getInstance().putBoolean("mute_all", false);
                } else {
                    btnMuteAll.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.mute_all, 0, R.drawable.sound_on, 0);
                    PreferencesUtils.getInstance().putBoolean("mute_all", true);
                }
            }
        });

        // Load Ad Mob banner ads
        mAdView = new AdView(getActivity());

        // dynamic sizing
        ViewGroup.LayoutParams adParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Full width and content height, so the banner spans its container.
        mAdView.setLayoutParams(adParams);

        // SMART_BANNER lets the ad size itself to the screen width.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.daily_news_banner_ad_unit_id));
        RelativeLayout layoutAd = view.findViewById(R.id.adContainerView);
        layoutAd.addView(mAdView);
        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The request is asynchronous; onPause, onResume and onDestroyView below forward the
        // lifecycle to this view.
        mAdView.loadAd(adRequest);

        //init font size dialog
        initFontSizeDialog();
        return view;
    }

    /**
     * Matches the clicked view by identity against the stored buttons, including the dialog's
     * Cancel and Apply. Any exception thrown inside a branch is logged and not propagated.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == btnAbout) {
                String url;
                // Picks the remote about page when a network is connected, otherwise the bundled
                // error page.
                if (isOnline()) {
                    url = "https://news-portal.example/about";
                } else {
                    url = URL_ERROR_PAGE;
                }
                showPopup(url);
            } else if (v == btnEmail) {
                Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                emailIntent.setData(Uri.parse("mailto:support@app.example"));
                startActivity(emailIntent);
            } else if(v == btnFontSize){
                // After showing the dialog, the radio buttons are set from the stored value, so an
                // earlier unsaved choice is replaced on each opening.
                fontSizeDialog.show();
                refreshFontSizeSetting();
            } else if(v == btnFontSizeCancel){
                fontSizeDialog.dismiss();
            } else if(v == btnFontSizeApply){
                // Apply saves before dismissing. Cancel only dismisses, which leaves the stored
                // size as it was.
                saveFontSizeSetting();
                fontSizeDialog.dismiss();
            } else if (v == btnRefreshToken) {
                onRefreshToken();
            } else if (v == btnUDID) {
                copy(btnUDID.getText().toString());
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
    }

    /**
     * Maps the checked radio button to 1 (extra small) through 5 (extra large). If none is
     * checked, the value stays 3; for example, radLarge checked gives 4, which goes to
     * FontUtil.saveFontSize.
     */
    private void saveFontSizeSetting() {
        int value = 3;
        if(radXSmall.isChecked()){
            value = 1;
        } else if(radSmall.isChecked()){
            value = 2;
        } else if(radNormal.isChecked()){
            value = 3;
        } else if(radLarge.isChecked()){
            value = 4;
        } else if(radXLarge.isChecked()){
            value = 5;
        }
        FontUtil.saveFontSize(value);
    }

    /**
     * Inverse of saveFontSizeSetting for "font_size_value": 0 and -1 are treated as no saved size
     * and leave the radios untouched, as does any value outside 1 to 5. For example, a stored 2
     * checks radSmall.
     */
    private void refreshFontSizeSetting(){
        int value = PreferencesUtils.getInstance().getInt("font_size_value");
        if(value != -1 && value != 0){
            if(value == 1){
                radXSmall.setChecked(true);
            } else if(value == 2){
                radSmall.setChecked(true);
            } else if(value == 3){
                radNormal.setChecked(true);
            } else if(value == 4){
                radLarge.setChecked(true);
            } else if(value == 5){
                radXLarge.setChecked(true);
            }
        }
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip. A NullPointerException from the
     * lookup is logged and the copy is skipped.
     */
    private void copy(String text) {
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Reads the stored "gcm-token". If present, copies it to the clipboard and sends it with the
     * device id to WebService.checkPushToken; otherwise shows a short toast. The callbacks show a
     * progress dialog on start, then replace it with the server's "msg" text on success or a fixed
     * message on error.
     */
    private void onRefreshToken() {
        String token = PreferencesUtils.getInstance().getString("gcm-token", null);
        if (token != null) {
            copy(token);

            String deviceId = AppStaticClass.getInstance().getDeviceUniqueId(getContext());
            WebService.getInstance().checkPushToken(getActivity(),
                    token, deviceId, "Google", new RequestListener() {
                        @Override
                        public void onStartRequest() {
                            progressDialog = DialogUtils.showProgressDialog(getActivity());
                        }

                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            // The progress dialog is closed before the info dialog opens, so the
                            // two are never shown together. A missing "msg" key throws
                            // JSONException out of this callback.
                            DialogUtils.closeProgressDialog(progressDialog);
                            DialogUtils.createInfoDialog(getActivity(),
                                    response.getString("msg")).show();
                        }

                        @Override
                        public void onErrorRequest(Throwable error) {
                            DialogUtils.closeProgressDialog(progressDialog);
                            DialogUtils.createInfoDialog(getActivity(),
                                    "Can not connect to server, please try again.").show();
                        }

                        @Override
                        public void onFinishRequest() {

                        }
                    });
        } else {
            Toast.makeText(getActivity(), "Token not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a title-less dialog hosting a WebView that loads the given URL. Setting a
     * WebViewClient makes link navigation stay inside the view instead of leaving for a browser.
     */
    private void showPopup(String url) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        WebView webView = dialog.findViewById(R.id.webviewActionView);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.loadUrl(url);
        Button btnDismiss = dialog.findViewById(R.id.dismiss2);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Copies the current window attributes and changes only the size, so the popup spans the
        // screen width and wraps its height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Creates the font-size dialog and caches its buttons and radios in fields. Cancel and Apply
     * are routed to this fragment's onClick, which identifies them by these fields.
     */
    private void initFontSizeDialog(){
        fontSizeDialog = new Dialog(getActivity());
        fontSizeDialog.setContentView(R.layout.dialog_font_size);
        fontSizeDialog.setTitle("Font Size Setting");
        fontSizeDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(fontSizeDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        fontSizeDialog.getWindow().setAttributes(lp);

        btnFontSizeCancel = fontSizeDialog.findViewById(R.id.btnCancel);
        btnFontSizeCancel.setOnClickListener(this);
        btnFontSizeApply = fontSizeDialog.findViewById(R.id.btnApply);
        btnFontSizeApply.setOnClickListener(this);

        radXSmall = fontSizeDialog.findViewById(R.id.radXSmall);
        radSmall = fontSizeDialog.findViewById(R.id.radSmall);
        radNormal = fontSizeDialog.findViewById(R.id.radNormal);
        radLarge = fontSizeDialog.findViewById(R.id.radLarge);
        radXLarge = fontSizeDialog.findViewById(R.id.radXLarge);
    }


    /**
     * True only when an active network exists and reports itself connected; a null network counts
     * as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Treats the parent of the cache directory as the app's data root and deletes every entry in
     * it except "lib". It then ends the process with System.exit(2), which the confirmation dialog
     * warns about.
     */
    private void clearApplicationData() {
        File cache = FNApplication.getInstance().getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }

        System.exit(2);
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. It stops at
     * the first child that fails and returns false, leaving the remaining entries in place;
     * otherwise it returns the result of deleting the directory itself.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Only the positive button leads to clearApplicationData; any other choice just closes the
     * dialog.
     */
    private void confirmClearCache() {

        Dialog dialog = DialogUtils.createConfirmDialog(getActivity(),
                "Are you sure to clear cache? Your application will be exit and need restart manualy",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            clearApplicationData();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * The ad is paused before the fragment's own pause runs.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The ad resumes only after the fragment has resumed.
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Destroys the ad and dismisses the font dialog, which was created with the activity and would
     * otherwise outlive this view.
     */
    @Override
    public void onDestroyView() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        fontSizeDialog.dismiss();
        super.onDestroyView();
    }
}
