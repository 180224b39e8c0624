/*
 * An ApiCallback that acts only on a successful reply: it stores the role id it was built with in
 * the handler's profile, writes the profile to the preferences and records the role in the store.
 * Start, progress, failure and cancel do nothing.
 */
package com.telbeto.edusports.core.basecore;

import app.channel.network.api.ApiCallback;

import lib.common.app.model.AppRole;

import org.json.JSONObject;

import java.util.ArrayList;

/** The server's answer to selecting the only app role: on success the role is the user's. */
class RoleUpdateCallback implements ApiCallback {
	private final XmppMessageHandler handler;
	private final long roleId;

	RoleUpdateCallback(XmppMessageHandler handler, long roleId, ArrayList<AppRole> roles) {
		this.handler = handler;
		this.roleId = roleId;
	}

	@Override
	public void onSuccess(String tag, JSONObject reply, String body) {
		// A null reply, or any status other than 1, leaves the stored role unchanged.
		if (reply != null && reply.optInt("status_value", 0) == 1) {
			handler.config.profile.selectedRoleId = roleId;
			handler.config.profile.save();
			handler.database.saveSelectedRole(roleId);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onProgress(String tag, long done, long total) {
	}

	@Override
	public void onFailure(String tag, int status, String error, String body) {
	}

	@Override
	public void onCancelled() {
	}
}
