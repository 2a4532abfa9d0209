/*
 * The static methods read and write one preferences file named after the package. The puts use
 * apply(), so a later get sees the new value at once while the disk write finishes in the
 * background.
 */
package com.vallerio.universaltranslator.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences. setContext must run before the first use.
 */
public class PrefUtils {

	private static SharedPreferences preferences;

	public static void setContext(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public static void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
