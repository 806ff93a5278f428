/*
 * Reacts to broadcasts around the car mode preference. A tap on the widget or the notification
 * sends carmodeChange, which flips the preference, redraws every widget and broadcasts
 * carmodeChanged. That broadcast, like boot completion, posts or cancels a persistent notification
 * to match the flag. While car mode is on, phone state changes turn on the speakerphone once a
 * call goes off hook.
 */
package com.pellavel.widgets.carmode;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

public class carmodeReceiver extends BroadcastReceiver {
	/**
	 * Notification id shared by notify and cancel, so turning car mode off removes the
	 * notification posted earlier.
	 */
	private int id=2;
	
    @Override
    public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    // When car mode is off, a PHONE_STATE intent fails this test and matches none of the later
	    // actions, so it is ignored.
	    if(action.equals("android.intent.action.PHONE_STATE") && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.pref_carmode, false)){
	    	TelephonyManager tM = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    	AudioManager aM = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    	if (tM.getCallState()== TelephonyManager.CALL_STATE_OFFHOOK){
	    		aM.setSpeakerphoneOn(true);
	    	}
	    }
	    else if(action.equals(Constants.carmodeChanged) || action.equals("android.intent.action.BOOT_COMPLETED")) {
	    	NotificationManager nM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.pref_carmode, false)) {
	        	Intent carIntent = new Intent();
	        	carIntent.setAction(Constants.carmodeChange);
	        	// Tapping the notification sends carmodeChange, which toggles car mode off again
	        	// through the last branch.
	        	PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, carIntent, 0); 
	        	Notification carNotification = new Notification();
	        	carNotification.tickerText = Constants.carmodeON;
	        	carNotification.icon = R.drawable.caricon;
	        	carNotification.when = System.currentTimeMillis();
	        	carNotification.flags |= Notification.FLAG_INSISTENT;
	        	carNotification.flags |= Notification.FLAG_NO_CLEAR;
	        	carNotification.flags |= Notification.FLAG_ONGOING_EVENT;
	        	carNotification.setLatestEventInfo(context, "Car mode", Constants.carmodeInfo, contentIntent);
	        	nM.notify(id, carNotification);
	        }
	    	else {
	    		nM.cancel(id);
	    	}
	    }
	    else if(action.equals(Constants.carmodeChange)){
	    	SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context); 
	    	// The new value is committed before updateWidgets reads the preference, so the widgets
	    	// show the state just written.
	    	sP.edit().putBoolean(Constants.pref_carmode, !sP.getBoolean(Constants.pref_carmode, false)).commit();
			Intent changedCarMode = new Intent();
			changedCarMode.setAction(Constants.carmodeChanged);
			updateWidgets(context);
			// carmodeChanged comes back to this receiver and refreshes the notification.
			context.sendBroadcast(changedCarMode);
	    }
    }
	
	private void updateWidgets(Context context){
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews views;
    	ComponentName thisWidget = new ComponentName(context, carmodeWidget.class);
    	// Same layout choice as carmodeWidget.onUpdate, but applied to all instances through the
    	// provider's component name rather than a list of ids.
    	if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constants.pref_carmode, false))
    		views = new RemoteViews(context.getPackageName(),R.layout.appwidget_carmode_high);
    	else
    		views =new RemoteViews(context.getPackageName(), R.layout.appwidget_carmode_low);

		Intent intent = new Intent(Constants.carmodeChange);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent , 0);
		views.setOnClickPendingIntent(R.id.widget_button, pendingIntent);
	     
		appWidgetManager.updateAppWidget(thisWidget, views);
	}	
}
