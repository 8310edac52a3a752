/*
 * Stand-in for the channel SDK (QuickSDK), a sign-in and billing service that is not rebuilt here.
 * Sign-in is a dialog with an account-name field; the uid is made from the name, the token anew.
 */
package com.quicksdk;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(activity);
        account.setTag("account");
        account.setHint("Account");
        layout.addView(account);
        final Button ok = new Button(activity);
        ok.setTag("ok");
        ok.setText("OK");
        layout.addView(ok);
        Button cancel = new Button(activity);
        cancel.setTag("cancel");
        cancel.setText("Cancel");
        layout.addView(cancel);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String name = account.getText().toString().trim();
                if (v != ok) {
                    sdk.loginNotifier.onCancel();
                } else if (TextUtils.isEmpty(name)) {
                    sdk.loginNotifier.onFailed("-1", "no account name");
                } else {
                    sdk.loginNotifier.onSuccess(signIn(name));
                }
            }
        };
        ok.setOnClickListener(click);
        cancel.setOnClickListener(click);
        dialog.setContentView(layout);
        dialog.show();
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
