package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * STAND-IN for the Flurry analytics and ads SDK, which no package registry serves. It keeps the
 * calls that the app makes and writes each one to the Android log under the tag "FlurryAgent";
 * nothing is sent anywhere.
 */
public class FlurryAgent {

	static final String TAG = "FlurryAgent";

	private static final AppCircle appCircle = new AppCircle();

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.d(TAG, "setCaptureUncaughtExceptions " + capture);
	}

	public static void setContinueSessionMillis(long millis) {
		Log.d(TAG, "setContinueSessionMillis " + millis);
	}

	public static void setUserId(String userId) {
		Log.d(TAG, "setUserId " + userId);
	}

	public static void setCatalogIntentName(String intentName) {
		Log.d(TAG, "setCatalogIntentName " + intentName);
	}

	public static void enableAppCircle() {
		Log.d(TAG, "enableAppCircle");
	}

	public static void onStartSession(Context ctx, String apiKey) {
		Log.d(TAG, "onStartSession " + ctx.getClass().getSimpleName() + " " + apiKey);
	}

	public static void onEndSession(Context ctx) {
		Log.d(TAG, "onEndSession " + ctx.getClass().getSimpleName());
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "onEvent " + eventId + " " + parameters);
	}

	public static AppCircle getAppCircle() {
		return appCircle;
	}
}
