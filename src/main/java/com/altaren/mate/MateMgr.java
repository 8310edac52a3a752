/*
 * Bridges a script layer and native SDK code through one shared instance. processEvent takes a
 * JSON message with "key" and "val" fields. It answers "getBaoParams" at once with config values
 * and posts every other key to the UI thread, where processOnUI sends it to the Delegate,
 * CmsBuild, CmsAuth, CmsStat or a dialog. Replies go back through the delegate's onPerform, either
 * as "lua_onNativeEvent" payloads built by performEvent or as "lua_nativeUpdateCallback". init
 * must run first, because the other paths use the activity and the Cms helpers it sets.
 */
package com.altaren.mate;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.altaren.base.utils.Helper;
import com.altaren.mate.ui.GuideDialog;
import com.altaren.mate.ui.ManualsDialog;
import com.altaren.mate.ui.PrivacyDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MateMgr implements Field {
	private static final String TAG = "MateMgr";
	private static final MateMgr _instance = new MateMgr();
	private static final String KEY = "key";
	private static final String VAL = "val";
	private Activity _activity = null;
	private Delegate _delegate = null;
	private Param _param = null;
	private boolean _sdkInited = false;
	/**
	 * Update-check reply that arrived before onSdkInit; held until that call delivers it and then
	 * cleared.
	 */
	private String _vResult = null;
	/**
	 * Stays null until a login reply carries "products"; until then getProductId returns keys
	 * unchanged.
	 */
	private Map<String, String> _products = null;
	private CmsBuild _cmsBuild = null;
	private CmsAuth _cmsAuth = null;

	private CmsStat _cmsStat = null;

	/**
	 * Param is created here rather than in init, so getParameter and the Param defaults are
	 * available from the start.
	 */
	private MateMgr() {
		_param = new Param();
	}

	/**
	 * Renames a key in place, e.g. {"m_id":5} becomes {"role_id":5}; when from and to are equal,
	 * as with "corps", the entry ends up unchanged.
	 */
	private void fixPayRole(JSONObject root, String from, String to)
			throws JSONException {
		if (root.has(from)) {
			root.put(to, root.remove(from));
		}
	}

	public static MateMgr getInst() {
		return _instance;
	}

	/**
	 * With no delegate set the call is dropped, so events raised before init are lost.
	 */
	private void performMethod(final String method, final String data) {
		if (_delegate != null) {
			_delegate.onPerform(method, data);
		}
	}

	private void processOnUI(String key, JSONObject root) throws Throwable {
		if (key.equals("checkVersion")) {
			// A preset INIT_RET parameter is returned directly and skips the CmsBuild update
			// check.
			String vResult = (String) _param.getValue("INIT_RET");
			if (vResult != null) {
				performMethod("lua_nativeUpdateCallback", vResult);
			} else {
				int appVersion = root.optInt("appVersion");
				int resVersion = root.optInt("resVersion");
				_cmsBuild.checkUpdate(_activity,
						new CmsBuild.CheckUpdateListener() {
							@Override
							public void onResp(String data) {
								// Before onSdkInit the reply is parked in _vResult; a second early
								// reply overwrites the first.
								if (_sdkInited) {
									performMethod("lua_nativeUpdateCallback",
											data);
								} else {
									_vResult = data;
								}
							}
						}, appVersion, resVersion);
			}
		} else if (key.equals("startOPLogin")) {
			if (_delegate != null) {
				_delegate.onSignIn();
			}
		} else if (key.equals("logout")) {
			if (_delegate != null) {
				_delegate.onSignOut();
			}
		} else if (key.equals("payment")) {
			if (_delegate != null) {
				// val must hold a JSON string here; a missing or malformed value throws, and the
				// runnable in processEvent prints the error so the delegate is not called.
				JSONObject data = new JSONObject(root.optString(VAL));
				JSONObject user = data.optJSONObject("userData");
				if (user != null) {
					fixPayRole(user, "m_id", "role_id");
					fixPayRole(user, "m_name", "role_name");
					fixPayRole(user, "m_level", "role_level");
					fixPayRole(user, "m_vipLev", "vipLevel");
					fixPayRole(user, "m_gold", "playerBalance");
					fixPayRole(user, "corps", "corps");
				}
				// Builds timestamp_server_player, e.g. timestamp T with serverID "3" and playerID
				// "42" gives "T_3_42"; missing fields leave empty segments like "T__".
				data.put("orderId", Helper.getTimestamp() + "_"
						+ data.optString("serverID") + "_"
						+ data.optString("playerID"));
				data.put("UZONE_APPID", _param.getAppId());
				data.put("UZONE_APPKEY", _param.getAppKey());
				data.put("UZONE_OPID", _param.getOpId());
				data.put("UZONE_SDKID", _param.getSdkId());
				data.put("UZONE_SDKURL", _param.getSdkUrl());
				_delegate.onExpend(data);
			}
		} else if (key.equals("authReal")) {
			// Unlike the other keys, val is read as a nested object and not parsed from a string;
			// the auth reply returns to the script as "gameAuthReal".
			_cmsAuth.authReal(_activity,
					new CmsAuth.AuthRealListener() {
						@Override
						public void onResp(JSONObject data) {
							performEvent("gameAuthReal", data);
						}
					}, root.optJSONObject(VAL));
		} else if (key.equals("createPlayer")) {
			if (_delegate != null) {
				JSONObject userInfo = new JSONObject(root.optString(VAL));
				_delegate.onRoleCreate(userInfo);
			}
		} else if (key.equals("enterComplete")) {
			if (_delegate != null) {
				JSONObject userInfo = new JSONObject(root.optString(VAL));
				_delegate.onRoleEnter(userInfo);
			}
		} else if (key.equals("roleChange")) {
			JSONObject userInfo = new JSONObject(root.optString(VAL));
			// Every role change is sent to stats, but the delegate hears only about changes whose
			// change_type is "level".
			_cmsStat.sendEvent(userInfo, "");
			if (_delegate != null) {
				String type = userInfo.optString("change_type", "");
				if ("level".equals(type)) {
					_delegate.onRoleUpdate(userInfo);
				}
			}
		} else if (key.equals("sendDefaultSid")) {
			JSONObject userInfo = new JSONObject(root.optString(VAL));
			_cmsBuild.savePrefServer(_activity, userInfo);
		} else if (key.equals("open_guide")) {
			GuideDialog.popup(_activity);
		} else if (key.equals("open_privacy")) {
			PrivacyDialog.popup(_activity);
		} else if (key.equals("open_manual")) {
			ManualsDialog.popup(_activity);
		} else if (key.equals("pasteboardString")) {
			String msg = root.optString(VAL, "");
			Helper.setClipboard(_activity, msg);
		} else if (key.equals("initPushMessage")) {
			if (_delegate != null) {
				JSONObject vals = new JSONObject(root.optString(VAL));
				_delegate.setLocalNotify(vals);
			}
		} else {
			// Unknown keys go to the delegate with the whole message so it can read any field.
			if (_delegate != null) {
				_delegate.onExtendEvent(key, root);
			}
		}
	}

	public Object getParameter(String key) {
		return _param.getValue(key);
	}

	/**
	 * Before a login map exists the key passes through; after that, unmapped keys return null.
	 */
	public String getProductId(String key) {
		if (_products != null) {
			return _products.get(key);
		}
		return key;
	}

	/**
	 * Param is merged before the Cms helpers are initialised so they see the caller's config;
	 * sendStart follows CmsStat.init.
	 */
	public void init(Activity activity, JSONObject param, Delegate delegate) {
		_activity = activity;
		_delegate = delegate;
		_param.update(param);
		_cmsBuild = new CmsBuild();
		_cmsBuild.init(activity, _param);
		_cmsAuth = new CmsAuth();
		_cmsAuth.init(activity, _param);
		_cmsStat = new CmsStat();
		_cmsStat.init(activity, _param);
		_cmsStat.sendStart(activity);
	}

	public void onSdkInit() {
		_sdkInited = true;
		if (_vResult != null) {
			performMethod("lua_nativeUpdateCallback", _vResult);
			_vResult = null;
		}
	}

	public void onSdkLogin(String uId, String token) {
		onSdkLogin(uId, token, null);
	}

	/**
	 * Asks CmsAuth to verify the token. A null reply or one without "data" only logs an error.
	 * Otherwise it stores the product map and user id, sends stats and forwards the reply to the
	 * script.
	 */
	public void onSdkLogin(String uId, String token, String ext) {
		_cmsAuth.authLogin(_activity, new CmsAuth.AuthLoginListener() {
			@Override
			public void onResp(JSONObject data) {
				if (data == null) {
					Log.e(TAG, "auth login failed");
					return;
				}

				JSONObject loginData = data.optJSONObject("data");
				if (loginData == null) {
					Log.e(TAG, "auth login result has no data, "
							+ data.toString());
					return;
				}

				// Each login with products replaces the whole map; removing "products" afterwards
				// also drops it from the forwarded reply, because loginData is the nested object
				// inside data.
				JSONObject prods = loginData.optJSONObject("products");
				if (prods != null) {
					_products = new HashMap<String, String>();
					Iterator<String> iter = prods.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						String value = prods.optString(key);
						_products.put(key, value);
					}
					loginData.remove("products");
				}

				String sdkUId = loginData.optString("uid");
				String userId = loginData.optString("userId");
				// userId wins when present; otherwise the SDK uid is used, e.g. uid "u1" with
				// empty userId stores "u1".
				String opUserId = TextUtils.isEmpty(userId) ? sdkUId : userId;
				_param.setValue("UZONE_USERID", opUserId);

				_cmsStat.sendLogin(sdkUId, "");
				performEvent("loginFinshed", data);
			}
		}, uId, token, ext);
	}

	public void onSdkLogout() {
		performEvent("gameLogout", null);
	}

	/**
	 * Sends {"key":key,"val":val} as a string, leaving out val when null; e.g.
	 * ("onGuided","agree") gives {"key":"onGuided","val":"agree"}.
	 */
	public void performEvent(String key, Object val) {
		JSONObject data = new JSONObject();
		try {
			data.put(KEY, key);
			if (val != null) {
				data.put(VAL, val);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		performMethod("lua_onNativeEvent", data.toString());
	}

	/**
	 * Returns config JSON for "getBaoParams" and "" for every other key, whose handling finishes
	 * later on the UI thread.
	 */
	public String processEvent(final JSONObject root) throws Throwable {
		final String key = root.optString(KEY);
		if (key.equals("getBaoParams")) {
			JSONObject val = new JSONObject();
			val.put("appid", _param.getAppId());
			val.put("appkey", _param.getAppKey());
			val.put("sdkid", _param.getSdkId());
			val.put("opid", _param.getOpId());
			val.put("sdkurl", _param.getSdkUrl());
			val.put("apiurl", _param.getApiUrl());
			val.put("versionName", Helper.getVersionName(_activity));
			return val.toString();
		}
		// Any exception from processOnUI is printed here and does not reach the caller.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					processOnUI(key, root);
				} catch (Throwable err) {
					err.printStackTrace();
				}
			}
		});
		return "";
	}

}
