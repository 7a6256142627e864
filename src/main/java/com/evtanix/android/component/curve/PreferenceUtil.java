/*
 * Reads and writes boolean flags in a private SharedPreferences file whose name the caller gives.
 */
package com.evtanix.android.component.curve;

import android.content.Context;

/**
 * Flags kept in a named preferences file.
 */
public class PreferenceUtil {

	public static boolean getBoolean(Context context, String file, String key, boolean def) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		// apply updates memory at once and writes to disk later.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
}
