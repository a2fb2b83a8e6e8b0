package org.meteoroid.core;

import android.app.Activity;

/**
 * Stand-in for the activity of the J2ME-on-Android host (org.meteoroid) the game once ran in.
 * Under MicroEmulator there is none, so self stays null.
 */
public class MeteoroidActivity extends Activity {
	public static MeteoroidActivity self;
}
