/*
 * Builds the upload payload that describes this device, this app and its recorded wifi sessions.
 * Three helpers catch JSONException and put an empty value in place of null. getJson first writes
 * the header fields and an empty "list" array. It then appends one object per WifiBean to that
 * same array. Those later entries still show up because the object holds a reference to the array,
 * not a copy of it.
 */
package com.obnelio.wifilib.utils;

import android.content.Context;

import com.obnelio.commonlib.database.WifiBean;
import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.commonlib.tools.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {




	/**
	 * 新建jsonObject
	 */
	public static void putJsonObject(JSONObject json, String name, Object object) {
		try {
			if (object == null) {
				// A null value becomes "" so the key is written rather than left out.
				object = "";
			}
			json.put(name, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新建jsonArray
	 */
	public static void putJsonArray(JSONObject json, String name, Object s) {
		if (s == null) {
			// A null value becomes an empty JSONArray, even when the caller meant a scalar field.
			s = new JSONArray();
		}
		try {
			json.put(name, s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 往jsonArray中写内容
	 */
	public static void putArray(JSONArray jsonarry, Object json) {
		try {
			if (json == null) {
				json = new JSONArray();
			}
			jsonarry.put(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static JSONObject getJson(Context context,
			ArrayList<WifiBean> beans) {
		JSONObject json = new JSONObject();
		JSONArray arry = new JSONArray();
		try {
			putJsonObject(json, "device_id", CommonUtils.getDeviceId(context));
			putJsonObject(json, "package_name", context.getPackageName());
			putJsonObject(json, "package_version", CommonUtils.getAppVersionName(context));
			putJsonArray(json, "list", arry);
			L.d("----bean-----  " + beans.size());
			// With no beans, the result still carries "list" as an empty array.
			if (beans.size() == 0) {
				return json;
			}
			for (int i = 0; i < beans.size(); i++) {
				JSONObject object = new JSONObject();
				putJsonArray(object, "login_time", beans.get(i).getLogin_time());
				L.d("----time-----  " + beans.get(i).getLogin_time());
				putJsonArray(object, "logout_time", beans.get(i)
						.getLogout_time());
				putJsonArray(object, "mac", beans.get(i).getMac());
				putJsonArray(object, "ssid", beans.get(i).getSsid());
				// Traffic used is the exit counter minus the login counter, so 5000 minus 3000
				// gives 2000.
				putJsonArray(object , "traffic_usg" , beans.get(i).getExitData()-beans.get(i).getLoginData());
				putArray(arry, object);
			}
		} catch (Exception e) {
			// Any failure, such as a null beans list throwing at size(), is only logged, and the
			// partly filled object is returned.
			L.d("----e-----  " + e.getMessage());
		}
		return json;
	}
	
}
