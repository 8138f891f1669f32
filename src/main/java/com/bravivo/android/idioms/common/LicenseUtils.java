package com.bravivo.android.idioms.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Tells this device apart in the statistics: the analytics calls report getId as the user id. It
 * checks no licence and grants nothing.
 */
public class LicenseUtils {

	public static String getId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
