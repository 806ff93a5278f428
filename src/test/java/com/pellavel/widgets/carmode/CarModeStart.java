/*
 * Walks one scripted car mode session under Robolectric: places a widget, taps its button,
 * simulates an off-hook call, fires the notification's content intent and sends a boot broadcast.
 * After each step, show drains the main looper and prints the stored mode, the widget's view tag,
 * the ticker and text of notification 2, and the speakerphone state. The steps share one
 * application and run in order, so each step sees the state the previous one left.
 */
package com.pellavel.widgets.carmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: Robolectric plays Android, this plays the home screen and the user. Places the widget,
 * taps it, takes a call, taps the notification and restarts, printing what is shown after each.
 */
@RunWith(RobolectricTestRunner.class)
public class CarModeStart {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app widget manager, used to place widgets and to read back the views they
	 * currently show.
	 */
	private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
	private final NotificationManager nM = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final AudioManager aM = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Test
	public void run() throws Exception {
		int widget = launcher.createWidget(carmodeWidget.class, R.layout.appwidget_carmode_low);
		show("Placed the widget", widget);
		launcher.getViewFor(widget).findViewById(R.id.widget_button).performClick();
		show("Tapped the widget", widget);
		// The shadow call state is set before the broadcast so that anything handling PHONE_STATE
		// sees an off-hook call.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		show("Took a call", widget);
		shadowOf(nM).getNotification(2).contentIntent.send();
		show("Tapped the notification", widget);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		show("Restarted", widget);
	}

	private void show(String step, int widget) {
		// Runs queued main-looper work, such as broadcast receivers and the click, so the printed
		// state reflects the step just taken.
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(nM).getNotification(2);
		System.out.printf("%-24s car mode %s, widget shows %s, notification: %s, speakerphone %s%n", step + ":",
				ManageCarMode.getStatus(app) == Constants.high ? "on" : "off", launcher.getViewFor(widget).getTag(),
				shown == null ? "none" : shown.tickerText + " / " + shadowOf(shown).getContentText(),
				aM.isSpeakerphoneOn() ? "on" : "off");
	}
}
