/*
 * Checks car mode behaviour under Robolectric. Tests write the stored flag directly into the
 * default shared preferences, deliver broadcasts through send, and then read widget view tags,
 * notification id 2 and the speakerphone state. A widget's view tag names the layout it shows, low
 * when car mode is off and high when it is on.
 */
package com.pellavel.widgets.carmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CarModeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/**
	 * Broadcasts are delivered on the main looper, so idling it here runs the receivers before the
	 * caller asserts.
	 */
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void storeCarMode(boolean on) {
		// commit writes synchronously, so the flag is in place before the next broadcast is sent.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constants.pref_carmode, on).commit();
	}

	/**
	 * Sets the stored mode and the shadow call state, then broadcasts PHONE_STATE. For example,
	 * call(true, CALL_STATE_OFFHOOK) models a call answered while car mode is on.
	 */
	private void call(boolean carMode, int callState) {
		storeCarMode(carMode);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
		send(new Intent("android.intent.action.PHONE_STATE"));
	}

	@Test
	public void placedWidgetShowsTheStoredMode() {
		int widget = launcher.createWidget(carmodeWidget.class, R.layout.appwidget_carmode_low);
		assertEquals("appwidget_carmode_low", launcher.getViewFor(widget).getTag());
		storeCarMode(true);
		// An update broadcast for just this id makes the provider redraw from the stored flag,
		// which changes the tag from low to high.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
		assertEquals("appwidget_carmode_high", launcher.getViewFor(widget).getTag());
	}

	@Test
	public void tappingTheWidgetTurnsCarModeOnAndRedrawsEveryWidget() {
		int[] widgets = launcher.createWidgets(carmodeWidget.class, R.layout.appwidget_carmode_low, 2);
		launcher.getViewFor(widgets[0]).findViewById(R.id.widget_button).performClick();
		// The click's work is queued, so idling lets it run before the preference and the second
		// widget are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Constants.pref_carmode, false));
		// Checking the untapped widget shows that a tap redraws every placed widget, not only the
		// one tapped.
		assertEquals("appwidget_carmode_high", launcher.getViewFor(widgets[1]).getTag());
		assertEquals(Constants.carmodeON, notifications.getNotification(2).tickerText);
	}

	@Test
	public void notificationStaysUpAndItsTapTurnsCarModeOff() throws Exception {
		storeCarMode(true);
		send(new Intent(Constants.carmodeChanged));
		Notification shown = notifications.getNotification(2);
		assertEquals(R.drawable.caricon, shown.icon);
		assertEquals("Car mode", shadowOf(shown).getContentTitle());
		assertEquals(Constants.carmodeInfo, shadowOf(shown).getContentText());
		// Masking with both flags passes only when the notification is ongoing and cannot be
		// cleared; if either flag is missing, the result differs.
		int kept = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		assertEquals(kept, shown.flags & kept);
		shown.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// 0 is the status read back once car mode is off, matching the fresh state asserted in the
		// setCarMode test.
		assertEquals(0, ManageCarMode.getStatus(app));
		assertNull(notifications.getNotification(2));
	}

	@Test
	public void restartBringsTheNotificationBack() {
		storeCarMode(true);
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(Constants.carmodeON, notifications.getNotification(2).tickerText);
	}

	@Test
	public void offHookCallInCarModeTurnsSpeakerphoneOn() {
		call(true, TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(audio.isSpeakerphoneOn());
	}

	@Test
	public void setCarModeFlipsTheStatusAndPostsTheNotification() {
		assertEquals(0, ManageCarMode.getStatus(app));
		ManageCarMode.setCarMode(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constants.high, ManageCarMode.getStatus(app));
		assertEquals(Constants.carmodeON, notifications.getNotification(2).tickerText);
	}

	@Test
	public void phoneStateLeavesTheSpeakerAloneWithCarModeOffOrNoOffHookCall() {
		call(false, TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(audio.isSpeakerphoneOn());
		// Ringing is not off-hook, so the speaker stays off even with car mode on.
		call(true, TelephonyManager.CALL_STATE_RINGING);
		assertFalse(audio.isSpeakerphoneOn());
	}

	@Test
	public void changedOrRestartWithCarModeOffCancelsTheNotification() {
		for (String action : new String[] {Constants.carmodeChanged, Intent.ACTION_BOOT_COMPLETED}) {
			storeCarMode(true);
			// Posts the notification first, so the check below tests cancellation rather than a
			// notification that was never shown.
			send(new Intent(Constants.carmodeChanged));
			storeCarMode(false);
			send(new Intent(action));
			assertNull(action, notifications.getNotification(2));
		}
	}
}
