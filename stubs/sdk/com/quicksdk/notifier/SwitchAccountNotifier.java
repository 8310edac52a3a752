/*
 * Stand-in for the channel SDK (QuickSDK), a sign-in and billing service that is not rebuilt here.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String code, String msg);
}
