/*
 * Sends login verification and real-name records to the service configured in the inherited
 * _param, each as an AsyncTask on Helper.executor. Each call stores its listener, shows the
 * loading overlay and posts the form. Back on the main thread, the task hides the overlay, passes
 * the parsed JSON reply to the listener, then clears the listener. A reply that cannot be parsed
 * as a JSON object reaches the listener as null. Only one listener of each kind is held, and a
 * later call replaces it.
 */
package com.altaren.mate;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.altaren.base.ui.Loading;
import com.altaren.base.utils.Helper;
import com.altaren.base.utils.Http;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class CmsAuth extends CmsModule {
    private AuthLoginListener _authLoginListener = null;
    private AuthRealListener _authRealListener = null;

    /**
     * An empty ext is sent as "1". The TreeMap keeps the parameters in sorted key order.
     */
    void authLogin(Context context, AuthLoginListener listener, String uid, String token, String ext) {
        _authLoginListener = listener;

        if (TextUtils.isEmpty(ext))
            ext = "1";

        final Map<String, String> paramMap = new TreeMap<>();
        paramMap.put("deviceid", Helper.getDeviceID(context));
        paramMap.put("packageVersion", Helper.getVersionName(context));
        paramMap.put("sdkversion", "1");
        // sdkid, opid and utype come from the module's _param.
        paramMap.put("sdkid", _param.getSdkId());
        paramMap.put("opid", _param.getOpId());
        paramMap.put("utype", _param.getUsrTag());
        paramMap.put("uid", uid);
        paramMap.put("session", token);
        paramMap.put("ext", ext);

        // Shown on the caller's thread and hidden in onPostExecute once the reply arrives.
        Loading.showLoading(context);

        new AuthLoginTask().executeOnExecutor(Helper.executor, paramMap);
    }

    void authReal(Context context, AuthRealListener listener, String usrId, String idCard, String realName, String phone) {
        _authRealListener = listener;

        // AuthRealTask adds action, timestamp and the signature to these entries before posting.
        final Map<String, String> paramMap = new HashMap<>();
        paramMap.put("uuid", usrId);
        paramMap.put("idcard", idCard);
        paramMap.put("name", realName);
        paramMap.put("phone", phone);

        Loading.showLoading(context);

        new AuthRealTask().executeOnExecutor(Helper.executor, paramMap);
    }

    void authReal(Context context, AuthRealListener listener, JSONObject info) {
        // Missing keys become empty strings through optString.
        authReal(context, listener, info.optString("uuid"), info.optString("idcard"), info.optString("name"), info.optString("phone"));
    }

    interface AuthLoginListener {
        void onResp(JSONObject resp);
    }

    interface AuthRealListener {
        void onResp(JSONObject resp);
    }

    private final class AuthLoginTask extends AsyncTask<Map<String, String>, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Map<String, String>... params) {
            // Only the first map passed to executeOnExecutor is used.
            final Map<String, String> paramMap = params[0];

            final String appId = _param.getAppId();
            // Example: app URL U and app id 7 give U/7/loginApi.php.
            final String urlstr = String.format("%s/%s/loginApi.php", _param.getAppUrl(), appId);

            final String resultStr = Http.post(urlstr, paramMap);
            JSONObject result = null;

            // A reply that is not a JSON object leaves result null, and the listener receives that
            // null.
            try {
                result = new JSONObject(resultStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Loading.hideLoading();
            if (_authLoginListener != null) {
                _authLoginListener.onResp(result);
                // Cleared so that the stored listener is called at most once.
                _authLoginListener = null;
            }
        }
    }

    private class AuthRealTask extends AsyncTask<Map<String, String>, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Map<String, String>... params) {
            final Map<String, String> paramMap = params[0];
            // action and timestamp are added before signing, so the signature covers them; sign is
            // added last and is not part of its own input.
            paramMap.put("action", "record");
            paramMap.put("timestamp", Helper.getTimestamp());
            String sign = signature(paramMap);
            paramMap.put("sign", sign);

            // Example: SDK URL S, app id A, sdk id B and op id C give
            // S/A/B/C/uzone/realperson/sapi.
            final String urlstr = String.format("%s/%s/%s/%s/uzone/realperson/sapi", _param.getSdkUrl(), _param.getAppId(), _param.getSdkId(), _param.getOpId());
            final String resultStr = Http.post(urlstr, paramMap);
            JSONObject result = null;

            try {
                result = new JSONObject(resultStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Loading.hideLoading();
            if (_authRealListener != null) {
                _authRealListener.onResp(result);
                _authRealListener = null;
            }
        }
    }
}
