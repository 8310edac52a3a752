/*
 * Stand-in for the channel SDK (QuickSDK), a sign-in and billing service that is not rebuilt here.
 * Init succeeds when the product code and key are given; the privacy consent is a dialog of its own.
 * It prints each call it gets, with what it got.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

public class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    private static void print(String call) {
        System.out.println("[quicksdk] " + call);
    }

    public void onCreate(Activity activity) {
        print("onCreate " + activity.getLocalClassName());
    }

    /**
     * Answers a little later, as a network check would.
     */
    public void init(Activity activity, final String productCode, final String productKey) {
        print("init " + productCode);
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
        print("onStart " + activity.getLocalClassName());
    }

    public void onResume(Activity activity) {
        print("onResume " + activity.getLocalClassName());
    }

    public void onPause(Activity activity) {
        print("onPause " + activity.getLocalClassName());
    }

    public void onStop(Activity activity) {
        print("onStop " + activity.getLocalClassName());
    }

    public void onRestart(Activity activity) {
        print("onRestart " + activity.getLocalClassName());
    }

    public void onDestroy(Activity activity) {
        print("onDestroy " + activity.getLocalClassName());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        print("onActivityResult " + activity.getLocalClassName() + " " + requestCode + " " + resultCode + " " + data);
    }

    public void onNewIntent(Intent intent) {
        print("onNewIntent " + intent);
    }
}
