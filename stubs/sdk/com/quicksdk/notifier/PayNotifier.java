/*
 * Stand-in for the channel SDK (QuickSDK), a sign-in and billing service that is not rebuilt here.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String orderID, String channelNumber, String msg);

    void onCancel(String orderID);

    void onFailed(String orderID, String code, String msg);
}
