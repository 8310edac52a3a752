/*
 * Keeps SDK settings in one JSONObject. The constructor seeds UZONE_USRTAG "1" and UZONE_USERID
 * "0", update merges the init parameters over them, and the getters read with optString, so absent
 * keys return "".
 */
package com.altaren.mate;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class Param implements Field {
	JSONObject _dict;

	Param() {
		_dict = new JSONObject();
		try {
			_dict.put("UZONE_USRTAG", "1");
			_dict.put("UZONE_USERID", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	String getApiUrl() {
		return _dict.optString("UZONE_APIURL");
	}

	String getAppId() {
		return _dict.optString("UZONE_APPID");
	}

	String getAppKey() {
		return _dict.optString("UZONE_APPKEY");
	}

	String getAppUrl() {
		return _dict.optString("UZONE_APPURL");
	}

	String getOpId() {
		return _dict.optString("UZONE_OPID");
	}

	String getSdkId() {
		return _dict.optString("UZONE_SDKID");
	}

	String getSdkUrl() {
		return _dict.optString("UZONE_SDKURL");
	}

	String getUsrTag() {
		return _dict.optString("UZONE_USRTAG");
	}

	/**
	 * Returns null when the key is absent, unlike the string getters.
	 */
	Object getValue(String key) {
		return _dict.opt(key);
	}

	void setValue(String key, Object val) {
		try {
			_dict.put(key, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Incoming keys overwrite existing ones, including the defaults; if one entry throws, merging
	 * stops and the keys copied before it stay.
	 */
	public void update(JSONObject param) {
		Iterator<String> iter = param.keys();
		try {
			while (iter.hasNext()) {
				String key = iter.next();
				_dict.put(key, param.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
