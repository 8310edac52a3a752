/*
 * Stand-in for the channel SDK (QuickSDK), a sign-in and billing service that is not rebuilt here.
 * A payment answers unpaid, unless a test's own call says otherwise.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();
    private boolean paid = false;

    public static Payment getInstance() {
        return instance;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Activity activity, final OrderInfo order, GameRoleInfo roleInfo) {
        final QuickSDK sdk = QuickSDK.getInstance();
        final boolean answer = paid;
        System.out.println("[quicksdk] pay " + order + " role " + roleInfo + " -> " + (answer ? "paid" : "unpaid"));
        QuickSDK.main.post(new Runnable() {
            @Override
            public void run() {
                if (answer) {
                    sdk.payNotifier.onSuccess(order.getCpOrderID(), "qk" + System.currentTimeMillis(), "paid");
                } else {
                    sdk.payNotifier.onFailed(order.getCpOrderID(), "-1", "unpaid");
                }
            }
        });
    }
}
