/*
 * The callbacks a channel implements for MateMgr; all but onPerform return nothing, and onPerform
 * answers a named event with an int.
 */
package com.altaren.mate;

import org.json.JSONObject;

/**
 * What MateMgr hands on to the channel: sign-in, payment, role reports, notices and calls into the
 * script.
 */
public interface Delegate {
	void onSignIn();

	void onSignOut();

	void onExpend(JSONObject data);

	void onRoleCreate(JSONObject data);

	void onRoleEnter(JSONObject data);

	void onRoleUpdate(JSONObject data);

	void setLocalNotify(JSONObject data);

	void onExtendEvent(String event, JSONObject args);

	int onPerform(String event, String args);
}
