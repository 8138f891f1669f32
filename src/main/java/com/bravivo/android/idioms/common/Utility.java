/*
 * Static helpers shared by the activities. checkPaid reads the app_status string resource, and its
 * answer decides whether statistics and Flurry sessions run, whether the paid banner may show, and
 * whether a license package context is created. TestListenAndWriteActivity calls startFlurry in
 * onCreate and stopFlurry in onStop, and both calls do nothing for paid builds. The class also has
 * a sleep helper, a weighted random choice, a purchase intent and an account-name builder.
 */
package com.bravivo.android.idioms.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Random;

public class Utility {

	public static void pause(long time) {
		try {
			// An interruption is printed and swallowed, so the method returns early and the
			// thread's interrupt flag is left cleared.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	public static boolean checkPaid(Context ctx) {
		// Paid means the resource equals "Pro", ignoring case.
		return ctx.getResources().getString(R.string.app_status).equalsIgnoreCase("Pro");
	}

	public static boolean showBannerMobFox(Context ctx) {
		if(checkPaid(ctx)){
		}
		return false;
	}
	
	public static boolean showBannerPro(Context ctx) {
		// Paid builds never get the banner; free builds get getRandomChoose(50).
		return (checkPaid(ctx))?false:getRandomChoose(50);
	}
	
	/**
	 * nextInt(100) gives 0..99 and the test is strict, so threshold t is true for t - 1 of 100
	 * values: 50 gives 49%.
	 */
	public static boolean getRandomChoose(int threshold)
	{
		// A new Random is created on every call.
		Random randomGenerator = new Random();
		int randomInt = randomGenerator.nextInt(100);
		return randomInt > (100 - threshold);
	}
	
	public static void checkExternalStorage(){
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		}
	}
	
	public static Context createPackageContextForAddUnits(Context ctx)
	{
        // Stays null when the build is not paid or the license package is not installed, so
        // callers must handle null.
        Context ctxPaidVersion = null;
		try {
			if (checkPaid(ctx)) {
				ctxPaidVersion = ctx.createPackageContext("com.bravivo.android.idiomslicense",
						Context.CONTEXT_IGNORE_SECURITY);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Idioms", "createPackageContextForAddUnits failed");
		}
		return ctxPaidVersion;
	}
	
	public static Intent getBuyIntent()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.bravivo.android.idiomslicense"));
		return intent;
	}
	
	public static boolean applyStatistics(Context ctx)
	{
		// Statistics are collected only for free builds.
		return !checkPaid(ctx);
	}
	
	public static boolean applyAppCircle(Context ctx)
	{
		return false;
	}
	
	public static void startFlurry(Activity activity) {
		if (applyStatistics(activity)) {
			FlurryAgent.setCaptureUncaughtExceptions(false);
			String flurryAppKey = activity.getResources().getString(R.string.flurry_key);
			// A session restarted within 20000 ms (20 seconds) continues the previous one instead
			// of starting a new one.
			FlurryAgent.setContinueSessionMillis(20000);
			FlurryAgent.setUserId(LicenseUtils.getId(activity));
			if(applyAppCircle(activity)){
				FlurryAgent.setCatalogIntentName("pocketlanguages.flurry.intent.name");
				FlurryAgent.enableAppCircle();
			}
			FlurryAgent.onStartSession(activity, flurryAppKey);
		}
	}

	public static void stopFlurry(Activity activity) {
		if (applyStatistics(activity))
			FlurryAgent.onEndSession(activity);
	}
	
	public static String getRichAccountName(String username, String learnLang, String nativeLang)
	{
		// Format is "<username> <learn>-<native>", and any language other than italian or spanish
		// maps to "en"; for example ("user", "Spanish", "german") gives "user es-en".
		StringBuffer richAccountName = new StringBuffer();
		richAccountName.append(username).append(" ");
		if(learnLang.equalsIgnoreCase("italian")){
			richAccountName.append("it-");
		} else if(learnLang.equalsIgnoreCase("spanish")){
			richAccountName.append("es-");
		}else{
			richAccountName.append("en-");
		}			

		if(nativeLang.equalsIgnoreCase("italian")){
			richAccountName.append("it");
		} else if(nativeLang.equalsIgnoreCase("spanish")){
			richAccountName.append("es");
		}else{
			richAccountName.append("en");
		}	
		return richAccountName.toString();
	}
	
}
