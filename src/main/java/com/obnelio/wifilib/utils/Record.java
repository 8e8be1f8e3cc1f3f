/*
 * Snapshots the device's combined received and transmitted byte counters when a wifi session logs
 * in or logs out, and saves the value to the database row for wifiId. JsonUtils later subtracts
 * the login value from the exit value. A logout also stores the logout time and moves the saved
 * wifi UID on to the next id.
 */
package com.obnelio.wifilib.utils;

import android.content.Context;
import android.net.TrafficStats;

import com.obnelio.commonlib.database.DBService;
import com.obnelio.commonlib.tools.CommonUtils;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.PreferenceHelper;
import com.obnelio.wifilib.ZoomyWifiConstant;

public class Record {

	private Context mContext;

	public Record(Context mContext) {
		super();
		this.mContext = mContext;
	}

	// isLogin: 0 = login, 1 = logout
	public void getValue(int isLogin , int wifiId ) {

		L.d("getValue" + isLogin + "uid" + wifiId);


		long rb = TrafficStats.getTotalRxBytes();
		long tb = TrafficStats.getTotalTxBytes();
		// Any isLogin value other than 0 or 1 writes nothing.
		if(isLogin == 0) {
			int loginData = (int) (rb+tb);
			DBService.getInstance(mContext).updateStatusByAction(wifiId, "loginData", loginData);
		} else if(isLogin == 1) {
			int exitData = (int)(rb + tb);
			String exitTime = CommonUtils.getCurrentDateString();
			DBService.getInstance(mContext).updateStatusAndTimeByAction(wifiId, "logout_time", exitTime, "exitData", exitData);
			// This gives the next session the id wifiId+1.
			PreferenceHelper.setInt(ZoomyWifiConstant.PrefKey.WIFI_UID,wifiId+1);
		}
	}
}
