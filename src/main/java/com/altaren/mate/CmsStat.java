/*
 * Reports startup, login and role-change events to the statistics API. Each send method builds a
 * JSON payload stamped with one timestamp and the op id. commit then runs StatTask on
 * Helper.executor, which puts an MD5 signature of app id, payload, timestamp and app key into the
 * URL path. StatTask then passes version, timestamp and data to Http.get. No caller receives the
 * reply. init must run first, since it fills the device id that the payloads carry; the device IP
 * is sent empty.
 */
package com.altaren.mate;

import android.content.Context;
import android.os.AsyncTask;

import com.altaren.base.crypto.Hex;
import com.altaren.base.utils.Helper;
import com.altaren.base.utils.Http;
import com.altaren.base.utils.NetUtils;
import com.altaren.base.utils.SysUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class CmsStat extends CmsModule {
    private static final String kStart = "app/startup";
    private static final String kEvent = "acc/role_change";
    private static final String kLogin = "acc/login";
    /**
     * Sent as the version parameter of every report.
     */
    private static final String version = "1.3.1";

    private String _deviceId;
    private String _deviceIp;

    private void commit(String api, String data, String timestamp) {
        new StatTask().executeOnExecutor(Helper.executor, api, data, timestamp);
    }

    /**
     * Maps the change kind to its numeric code: "vip" is 2, while "level" and any other name are
     * 1.
     */
    private byte intType(String name) {
        byte ret = 1;

        if (name.equals("level"))
            ret = 1;
        else if (name.equals("vip"))
            ret = 2;

        return ret;
    }

    @Override
    void init(Context context, Param param) {
        super.init(context, param);
        _deviceId = Helper.getDeviceID(context);
        _deviceIp = "";
    }

    void sendEvent(JSONObject params, String remark) {
        // This one timestamp goes into both the payload and the signature, so the two match.
        final String timestamp = Helper.getTimestamp();
        final byte type = intType(params.optString("change_type"));
        final JSONObject data = new JSONObject();

        try {
            data.put("timestamp", timestamp);
            data.put("remark", remark);
            data.put("opid", _param.getOpId());
            data.put("account", params.optString("account"));
            data.put("server_id", params.optString("server_id"));
            data.put("role_id", params.optString("role_id"));
            data.put("role_name", params.optString("role_name"));
            // The payload key is level, but its value comes from the role_level field of params.
            data.put("level", params.optString("role_level"));
            data.put("change_befor", params.optString("change_befor"));
            data.put("change_after", params.optString("change_after"));
            data.put("change_type", type);
            data.put("ip", _deviceIp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        commit(kEvent, data.toString(), timestamp);
    }

    void sendLogin(String account, String remark) {
        final String timestamp = Helper.getTimestamp();
        final JSONObject data = new JSONObject();

        try {
            data.put("timestamp", timestamp);
            data.put("remark", remark);
            data.put("opid", _param.getOpId());
            data.put("account", account);
            data.put("ip", _deviceIp);
            data.put("device_id", _deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        commit(kLogin, data.toString(), timestamp);
    }

    void sendStart(Context context) {
        final int[] res = SysUtils.getScreenResolution(context);

        final String timestamp = Helper.getTimestamp();
        final JSONObject data = new JSONObject();

        try {
            data.put("timestamp", timestamp);
            data.put("remark", "");
            data.put("opid", _param.getOpId());
            data.put("os", "Android");
            data.put("device_id", _deviceId);
            data.put("ip", _deviceIp);
            // Sent as width*height, for example "1080*1920".
            data.put("resolution", String.format("%d*%d", res[0], res[1]));
            data.put("os_version", SysUtils.getOSVersion());
            data.put("operator", NetUtils.getMobileOperator(context));
            data.put("net", NetUtils.getNetworkType(context));
            data.put("device_type", SysUtils.getDeviceModel());
            // The same device id fills both device_id and device_idfa.
            data.put("device_idfa", _deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        commit(kStart, data.toString(), timestamp);
    }

    private final class StatTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            final String api = params[0];
            final String data = params[1];
            final String timestamp = params[2];
            final String appId = _param.getAppId();
            final String appKey = _param.getAppKey();

            // Example: app id A, payload D, timestamp T and key K hash the string ADTK. The
            // lowercased hex digest then ends the path, as in <apiUrl>/gs/acc/login/A/<digest> for
            // a login.
            String sign = Hex.md5(appId + data + timestamp + appKey);
            String url = String.format("%s/gs/%s/%s/%s", _param.getApiUrl(), api, appId, sign.toLowerCase());

            // Sorted order puts the parameters as data, timestamp, version.
            final Map<String, String> paramMap = new TreeMap<>();
            paramMap.put("version", version);
            paramMap.put("timestamp", timestamp);
            paramMap.put("data", data);

            return Http.get(url, paramMap);
        }
    }
}
