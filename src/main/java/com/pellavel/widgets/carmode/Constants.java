package com.pellavel.widgets.carmode;

public class Constants {
	/** Status code for enabled car mode; carmodeWidget.onUpdate picks the high layout on it. */
	public static final int high = 2;
	public static final String carmodeInfo = "Press here to disable Car mode";
	public static final String carmodeON = "Car mode enabled";
	public static final String carmodeChange = "com.pellavel.widgets.carmode.CARMODE_CHANGE";
	public static final String carmodeChanged = "com.pellavel.widgets.carmode.CARMODE_CHANGED";
	public static final String pref_carmode = "car_mode_enabled";
	
	private Constants(){
		
	}
}
