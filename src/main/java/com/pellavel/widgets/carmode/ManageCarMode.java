/*
 * Stores car mode as a boolean preference and exposes it two ways: setCarMode flips the stored
 * value, commits it and broadcasts carmodeChanged so listeners can react, while getStatus turns
 * the flag into a status code for the widget.
 */
package com.pellavel.widgets.carmode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ManageCarMode {
	
	public static void setCarMode(Context context){
    	SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context); 
    	sP.edit().putBoolean(Constants.pref_carmode, !sP.getBoolean(Constants.pref_carmode, false)).commit();
		Intent changedCarMode = new Intent();
		changedCarMode.setAction(Constants.carmodeChanged);
		context.sendBroadcast(changedCarMode);
    }

	public static int getStatus(Context context){
		SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enabled = sP.getBoolean(Constants.pref_carmode, false);
		int result;

		if (enabled)	{
			// Enabled maps to Constants.high (2); disabled or never set maps to 0.
			result = Constants.high;
		} else {
			result = 0;
		}
		
		return result;
	}
}
