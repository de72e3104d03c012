/*
 * Each start runs one GetAddSetting task, which fetches the setting in the background and applies
 * it on the main thread, where the screens also read Addlist. A failed fetch, or a result other
 * than "successfully", changes nothing. The service is not restarted if it is killed.
 */
package com.mivilor.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.mivilor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the ad setting: saves "add_type" and fills Addlist with the local ads, which the
 * screens rotate through. The screens start it while "add_type" is empty and stop it once it is set.
 */
public class LoginService extends Service {

	/**
	 * Static and shared with the screens. Only onPostExecute writes it, and always on the main
	 * thread.
	 */
	public static ArrayList<JSONObject> Addlist = new ArrayList<JSONObject>();

	@Override
	public IBinder onBind(Intent intent) {
		// Null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new GetAddSetting().execute();
		return START_NOT_STICKY;
	}

	class GetAddSetting extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return Utility.findJSONFromUrl("http://admin.mantra-api.example/dhanlabh_api/dhanlabh_api.php?method=GetAddSetting");
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null)
				return;
			try {
				JSONObject jObj = new JSONObject(result);
				if (jObj.getString("result").equals("successfully")) {
					JSONArray ads = jObj.optJSONArray("add_list");
					// Cleared before filling, so a repeat fetch replaces the list rather than
					// doubling it. A missing "add_list" leaves the list empty.
					Addlist.clear();
					for (int i = 0; ads != null && i < ads.length(); i++)
						Addlist.add(ads.getJSONObject(i));
					// Saved after the list is filled, so anything waiting for add_type finds the
					// ads already in place.
					Utility.setSharedPreference(LoginService.this, "add_type", jObj.getString("add_type"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
