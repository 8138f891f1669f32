package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the app catalog that FlurryAgent.getAppCircle returns in the Flurry SDK. It shows
 * no catalog; it writes the call to the Android log under the tag "FlurryAgent".
 */
public class AppCircle {

	public void openCatalog(Context ctx, String hook) {
		Log.d(FlurryAgent.TAG, "openCatalog " + hook);
	}
}
