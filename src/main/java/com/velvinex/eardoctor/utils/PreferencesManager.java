/*
 * Reads and writes two values in the private preferences file "eardoctor", opened through the
 * application context. getInstance returns a new wrapper on each call, but every wrapper shares
 * that file.
 */
package com.velvinex.eardoctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in doctor's id and token, kept across starts.
 */
public class PreferencesManager {

	private final SharedPreferences preferences;

	private PreferencesManager(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("eardoctor", Context.MODE_PRIVATE);
	}

	public static PreferencesManager getInstance(Context context) {
		return new PreferencesManager(context);
	}

	public int getUserid() {
		// Reads 0 here, and an empty token below, until a value has been saved.
		return preferences.getInt("userid", 0);
	}

	public void setUserid(int userid) {
		preferences.edit().putInt("userid", userid).apply();
	}

	public String getToken() {
		return preferences.getString("token", "");
	}

	public void setToken(String token) {
		preferences.edit().putString("token", token).apply();
	}

}
