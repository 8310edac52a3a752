/*
 * Asks the build service whether an update is due and records the player's preferred server, each
 * as a form post on Helper.executor with a signature key. checkUpdate retries the post up to three
 * times while the reply is empty. It then hands the raw reply, or null after three empty replies,
 * to a one-shot listener on the main thread. In debuggable builds the reply's
 * sdkParams.luaDoString gets extra Lua appended. savePrefServer posts without a listener and
 * stores the reply's isTest value, which getServerType returns.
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

import org.json.JSONException;
import org.json.JSONObject;

final class CmsBuild extends CmsModule {
    /**
     * Endpoint names that buildApi joins to the SDK URL; for example, kHot gives
     * <sdkUrl>/buildSDK/versionupdate.
     */
    private static final String kHot = "versionupdate";
    private static final String kSid = "defaultsid";

    private boolean _isDebug = false;
    /**
     * Written by SavePrefServerTask on the executor thread; stays 0 until a reply parses.
     */
    private int _serverType = 0;
    private CheckUpdateListener _checkUpdateListener = null;

    private String buildApi(String api) {
        return _param.getSdkUrl() + "/buildSDK/" + api;
    }

    void checkUpdate(Context context, CheckUpdateListener listener, int appCode, int resCode) {
        _checkUpdateListener = listener;
        // Read once per check; CheckUpdateTask uses it to decide whether to rewrite the reply.
        _isDebug = Helper.isDebuggable(context);

        final Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appId", _param.getAppId());
        paramMap.put("opId", _param.getOpId());
        paramMap.put("appVersion", String.valueOf(appCode));
        paramMap.put("resVersion", String.valueOf(resCode));
        paramMap.put("packageVersion", Helper.getVersionName(context));

        Loading.showLoading(context);

        new CheckUpdateTask().executeOnExecutor(Helper.executor, paramMap);
    }

    int getServerType() {
        return _serverType;
    }

    /**
     * The uid and sid keys of info are sent as uid and server_id; no loading overlay or listener
     * is used.
     */
    void savePrefServer(Context context, JSONObject info) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("appId", _param.getAppId());
        paramMap.put("opId", _param.getOpId());
        paramMap.put("uid", info.optString("uid"));
        paramMap.put("server_id", info.optString("sid"));

        new SavePrefServerTask().executeOnExecutor(Helper.executor, paramMap);
    }

    interface CheckUpdateListener {
        void onResp(String resp);
    }

    private final class CheckUpdateTask extends AsyncTask<Map<String, String>, Void, String> {
        /**
         * A reply that is not a JSON object makes this return null, and that null is what reaches
         * the listener.
         */
        private String debuggingResult(String resp) {
            String ret = null;

            try {
                JSONObject result = new JSONObject(resp);

                JSONObject sdkParams = result.optJSONObject("sdkParams");
                if (sdkParams == null) {
                    sdkParams = new JSONObject();
                    result.put("sdkParams", sdkParams);
                }

                // Appends to any existing luaDoString; for example, "a=1;" becomes
                // "a=1;print=release_print;CONFIG_LOG_LEVEL=4;", and a missing sdkParams is
                // created first.
                String luaDoString = sdkParams.optString("luaDoString", "") + "print=release_print;";
                luaDoString += "CONFIG_LOG_LEVEL=4;";
                sdkParams.put("luaDoString", luaDoString);

                ret = result.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            final Map<String, String> paramMap = params[0];
            // The key is computed over the map before it is added, so it does not sign itself.
            paramMap.put("key", signature(paramMap));

            final String url = buildApi(kHot);
            final int retryCount = 3;
            int i = 0;

            // Each empty reply, null included, counts as one try; after three the loop ends and
            // null is returned.
            while (i < retryCount) {
                final String resp = Http.post(url, paramMap);
                if (TextUtils.isEmpty(resp))
                    i++;
                else
                    return _isDebug ? debuggingResult(resp) : resp;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Loading.hideLoading();
            if (_checkUpdateListener != null) {
                _checkUpdateListener.onResp(result);
                _checkUpdateListener = null;
            }
        }
    }

    private final class SavePrefServerTask extends AsyncTask<Map<String, String>, Void, String> {
        @Override
        protected String doInBackground(Map<String, String>... params) {
            final Map<String, String> paramMap = params[0];
            paramMap.put("key", signature(paramMap));

            final String resp = Http.post(buildApi(kSid), paramMap);

            try {
                JSONObject result = new JSONObject(resp);
                // A missing isTest gives 0 through optInt, while an unparsable reply leaves the
                // previous value in place.
                _serverType = result.optInt("isTest");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resp;
        }
    }
}
