/*
 * Stand-in for the channel SDK (QuickSDK), a sign-in and billing service that is not rebuilt here.
 * Init succeeds when the product code and key are given; the privacy consent is a dialog of its own.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

public class Sdk {
    private static final String TAG = "QuickSDK";
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity);
    }

    /**
     * Answers a little later, as a network check would.
     */
    public void init(Activity activity, final String productCode, final String productKey) {
        Log.i(TAG, "init " + productCode);
        final QuickSDK sdk = QuickSDK.getInstance();
        QuickSDK.main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
                    sdk.initNotifier.onFailed("-1", "product code or key missing");
                } else {
                    sdk.initNotifier.onSuccess();
                }
            }
        }, 300);
    }

    /**
     * A consent dialog: agree answers onSuccess, disagree onFailed.
     */
    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        TextView text = new TextView(activity);
        text.setText("Agree to the channel's user agreement and privacy policy to play.");
        QuickSDK.show(activity, text, new QuickSDK.Answer() {
            @Override
            public void onClick(String tag) {
                if (tag.equals("agree")) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailed();
                }
            }
        }, "Agree", "Disagree");
    }

    public void exit(Activity activity) {
        final QuickSDK sdk = QuickSDK.getInstance();
        QuickSDK.main.post(new Runnable() {
            @Override
            public void run() {
                sdk.exitNotifier.onSuccess();
            }
        });
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity);
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity);
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart " + activity);
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }
}
