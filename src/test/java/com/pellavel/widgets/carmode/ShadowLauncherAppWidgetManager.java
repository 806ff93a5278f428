package com.pellavel.widgets.carmode;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the launcher's part that Robolectric lacks: redraws every placed widget of a
 * provider, as a home screen does for updateAppWidget(ComponentName, RemoteViews).
 */
@Implements(AppWidgetManager.class)
public class ShadowLauncherAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Forwards to the id-based overload for every id placed for this provider, so all of them
		// get the same views.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
