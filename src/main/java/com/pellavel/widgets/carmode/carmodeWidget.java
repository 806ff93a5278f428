/*
 * Redraws the car mode widgets when the system asks for an update. It picks the high or low layout
 * from ManageCarMode.getStatus and wires the button to send carmodeChange, which carmodeReceiver
 * handles by toggling car mode.
 */
package com.pellavel.widgets.carmode;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class carmodeWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int [] appWidgetIds) {
    	Intent intent = new Intent(Constants.carmodeChange);
    	// Request code 0 and flags 0 match the PendingIntent built in
    	// carmodeReceiver.updateWidgets, so both resolve to the same broadcast.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent , 0);
    	
    	int carModeStatus = ManageCarMode.getStatus(context);

		RemoteViews views;
    	// Any status other than Constants.high, including 0, shows the low layout.
    	switch(carModeStatus) {
    		case Constants.high:
    			views = new RemoteViews(context.getPackageName(),R.layout.appwidget_carmode_high);
    			break;
    		
    		default:
    			views =new RemoteViews(context.getPackageName(), R.layout.appwidget_carmode_low);
    	}

    	views.setOnClickPendingIntent(R.id.widget_button, pendingIntent);
      
    	appWidgetManager.updateAppWidget(appWidgetIds, views);    		
    }
}
