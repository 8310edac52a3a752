/*
 * Stand-in for the channel SDK (QuickSDK), a sign-in and billing service that is not rebuilt here.
 * Sign-in is a dialog with an account-name field; the uid is made from the name, the token anew.
 */
package com.quicksdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    public static User getInstance() {
        return instance;
    }

    private static UserInfo signIn(String name) {
        return new UserInfo("qk" + Integer.toHexString(name.hashCode()), name,
                UUID.randomUUID().toString());
    }

    /**
     * OK signs the typed account in, Cancel reports onCancel.
     */
    public void login(Activity activity) {
        final QuickSDK sdk = QuickSDK.getInstance();
        final EditText account = new EditText(activity);
        account.setTag("account");
        account.setHint("Account");
        QuickSDK.show(activity, account, new QuickSDK.Answer() {
            @Override
            public void onClick(String tag) {
                String name = account.getText().toString().trim();
                if (!tag.equals("ok")) {
                    sdk.loginNotifier.onCancel();
                } else if (TextUtils.isEmpty(name)) {
                    sdk.loginNotifier.onFailed("-1", "no account name");
                } else {
                    sdk.loginNotifier.onSuccess(signIn(name));
                }
            }
        }, "OK", "Cancel");
    }

    public void logout(Activity activity) {
        final QuickSDK sdk = QuickSDK.getInstance();
        QuickSDK.main.post(new Runnable() {
            @Override
            public void run() {
                sdk.logoutNotifier.onSuccess();
            }
        });
    }

    /**
     * The SDK's own account switch, reached from its UI: signs another account in.
     */
    public void switchAccount(final String name) {
        final QuickSDK sdk = QuickSDK.getInstance();
        QuickSDK.main.post(new Runnable() {
            @Override
            public void run() {
                sdk.switchAccountNotifier.onSuccess(signIn(name));
            }
        });
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        System.out.println("[quicksdk] role " + (isCreate ? "created " : "reported ") + roleInfo);
    }
}
