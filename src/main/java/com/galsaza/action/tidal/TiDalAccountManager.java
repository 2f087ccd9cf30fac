/*
 * Runs TIDAL account actions on a playback device through its DeviceConnection and turns the
 * device's replies into model objects. Each public method looks up the connection by device UUID
 * and reports an error straight away if none exists; otherwise it sends the request. On success it
 * reads the reply's Result string and parses it into a login or user info item for the callback.
 * Parsing also copies any returned countryCode into the static TiDalSession.countryCode, which is
 * shared state.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.model.tidal.TiDalLogoutItem;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.DlnaCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TiDalAccountManager {
	private static TiDalAccountManager instance;

	public static TiDalAccountManager getInstance() {
		if (instance == null)
			instance = new TiDalAccountManager();
		return instance;
	}

	/**
	 * TIDAL 登录
	 * @param devUuid 设备uuid
	 */
	public void login(String devUuid, String code, final TiDalLoginCallback callback) {
		// No request is sent when the device has no connection; the callback gets an error and the
		// method returns.
		DeviceConnection dlnaProvider = DeviceServiceManager.getInstance().getConnection(devUuid);
		if (dlnaProvider == null) {
			if (callback != null)
				callback.onError(new Exception("dlna service is null"));
			return;
		}
		dlnaProvider.loginTidal(code, new DlnaCallback() {
			@Override
			public void onSuccess(Map map) {
				// Result is parsed only when a callback is registered, so with a null callback
				// TiDalSession.countryCode is not updated.
				if (callback != null) {
					String result = map.get("Result").toString();
					TiDalLoginBaseItem baseItem = parseLoginItem(result);
					// baseItem is null if Result was not valid JSON.
					callback.onLogin(baseItem);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// The device's own error is dropped; the callback always receives this fixed
				// message.
				if (callback != null)
					callback.onError(new Exception("User Login Failed."));
			}
		});
	}

	/**
	 * TIDAL 通过用户名密码进行登录
	 */
	public void loginWithCredentials(String devUuid, String username, String password
			, String clientId, String clientSecret, final TiDalLoginCallback callback) {
		DeviceConnection dlnaProvider = DeviceServiceManager.getInstance().getConnection(devUuid);
		if (dlnaProvider == null) {
			if (callback != null)
				callback.onError(new Exception("dlna service is null"));
			return;
		}
		// Reply handling is the same as in login; only the request sent to the device differs.
		dlnaProvider.loginTidalWithCredentials(username, password, clientId, clientSecret, new DlnaCallback() {
			@Override
			public void onSuccess(Map map) {
				if (callback != null) {
					String result = map.get("Result").toString();
					TiDalLoginBaseItem baseItem = parseLoginItem(result);
					callback.onLogin(baseItem);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null)
					callback.onError(new Exception("User Login Failed."));
			}
		});
	}

	/**
	 * 获取tidal账户信息
	 */
	public void getUserInfo(String devUuid, String code, final TiDalUserInfoCallback callback) {
		DeviceConnection dlnaProvider = DeviceServiceManager.getInstance().getConnection(devUuid);
		if (dlnaProvider == null) {
			if (callback != null)
				callback.onError(new Exception("dlna service is null"));
			return;
		}
		dlnaProvider.getTidalUserInfo(code, new DlnaCallback() {
			@Override
			public void onSuccess(Map map) {
				if (callback != null) {
					String result = map.get("Result").toString();
					// userInfoItem is null when Result is not valid JSON.
					TiDalGetUserInfoItem userInfoItem = parseUserInfo(result);
					callback.onUserInfo(userInfoItem);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null)
					callback.onError(new Exception("Get User Info Failed."));
			}
		});
	}

	private TiDalLoginBaseItem parseLoginItem(String result) {
		TiDalLoginItem item = new TiDalLoginItem();
		try {
			JSONObject json = new JSONObject(result);
			// Missing string keys become empty strings, so callers can read them without null
			// checks. countryCode is the exception: it is left untouched when absent, and
			// TiDalSession keeps its previous value.
			if (json.has("userId")) {
				item.userId = json.getString("userId");
			} else {
				item.userId = "";
			}

			if (json.has("sessionId")) {
				item.sessionId = json.getString("sessionId");
			}  else {
				item.sessionId = "";
			}

			if (json.has("countryCode")) {
				item.countryCode = json.getString("countryCode");
				TiDalSession.countryCode = item.countryCode;
			}

			if (json.has("status")) {
				item.status = json.getString("status");
			}  else {
				item.status = "";
			}

			if (json.has("subStatus")) {
				item.subStatus = json.getString("subStatus");
			}  else {
				item.subStatus = "";
			}

			if (json.has("userMessage")) {
				item.userMessage = json.getString("userMessage");
			}  else {
				item.userMessage = "";
			}

			if (json.has("msg")) {
				item.msg = json.getString("msg");
			}  else {
				item.msg = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON gives null, not a partly filled item.
			return null;
		}

		return item;

	}

	private   TiDalLoginBaseItem  parseLogoutItem(String result) {
		// Reads only msg, defaulting to an empty string.
		TiDalLogoutItem item = new TiDalLogoutItem();
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("msg")) {
				item.msg = json.getString("msg");
			} else {
				item.msg = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return item;

	}

	private TiDalGetUserInfoItem parseUserInfo(String result) {
		TiDalGetUserInfoItem item = new TiDalGetUserInfoItem();
		try {
			JSONObject json = new JSONObject(result);

			if (json.has("msg")) {
				item.msg = json.getString("msg");
			} else {
				// The placeholder differs from both sentinel messages below, so a reply without
				// msg goes on to full parsing.
				item.msg = "Auto_Define";
			}

			// A "not login" or "action timeout" reply returns an item holding only msg, and no
			// other field is read; for example {"msg":"not login","id":"7"} leaves userId at its
			// default.
			if (item.msg != null && (item.msg.equals("not login")
					|| item.msg.equals("action timeout"))) {
				return item;
			}

			if (json.has("id")) {
				item.userId = json.getString("id");
			} else {
				item.userId = "";
			}
			if (json.has("username")) {
				item.username = json.getString("username");
			}  else {
				item.username = "";
			}

			if (json.has("firstName")) {
				item.firstName = json.getString("firstName");
			}  else {
				// Absent name, creation, gender and birth fields become null, while absent id,
				// username, email, picture and sessionId become empty strings, so callers must
				// handle both.
				item.firstName = null;
			}

			if (json.has("lastName")) {
				item.lastName = json.getString("lastName");
			}  else {
				item.lastName = null;
			}

			if (json.has("email")) {
				item.email = json.getString("email");
			}  else {
				item.email = "";
			}

			if (json.has("created")) {
				item.created = json.getString("created");
			}  else {
				item.created = null;
			}

			if (json.has("picture")) {
				item.picture = json.getString("picture");
				// The picture value is rewritten by TiDalSession.formatImageUrl with a 100x100
				// size before being stored.
				item.picture = TiDalSession.formatImageUrl(item.picture, "100x100");
			}  else {
				item.picture = "";
			}

			if (json.has("newsletter")) {
				item.newsletter = json.getBoolean("newsletter");
			}  else {
				item.newsletter = false;
			}

			if (json.has("gender")) {
				item.gender = json.getString("gender");
			}  else {
				item.gender = null;
			}

			if (json.has("dateOfBirth")) {
				item.dateOfBirth = json.getString("dateOfBirth");
			}  else {
				item.dateOfBirth = null;
			}

			if (json.has("facebookUid")) {
				// Read as a long, and 0 when absent.
				item.facebookUid = json.getLong("facebookUid");
			}  else {
				item.facebookUid = 0;
			}

			if (json.has("sessionId")) {
				item.sessionId = json.getString("sessionId");
			}  else {
				item.sessionId = "";
			}

			if (json.has("countryCode")) {
				item.countryCode = json.getString("countryCode");
				TiDalSession.countryCode = item.countryCode;
			}


		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return item;
	}

	public interface TiDalLoginCallback {
		void onLogin(TiDalLoginBaseItem baseItem);
		void onError(Throwable throwable);
	}

	public interface TiDalUserInfoCallback {
		void onUserInfo(TiDalGetUserInfoItem item);
		void onError(Throwable throwable);
	}

}
