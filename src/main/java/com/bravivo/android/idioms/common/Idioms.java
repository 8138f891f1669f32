/*
 * Application subclass whose static fields hold state that every activity shares for the life of
 * the process: the logged-in user id and languages, the current unit, the test and speak managers,
 * and the license flag. Its lifecycle callbacks trace through BugsHunter. On low memory and
 * termination they also attach a marker to the ACRA error reporter before deferring to the
 * framework.
 */
package com.bravivo.android.idioms.common;

import android.app.Application;
import android.content.res.Configuration;

import com.bravivo.android.idioms.managers.SpeakManager;
import com.bravivo.android.idioms.managers.TestManager;
import com.bravivo.android.idioms.managers.UnitTO;

import org.acra.ErrorReporter;

public class Idioms extends Application {
	public static boolean DEBUG_MODE = true;
	public static UnitTO unit;
	public static int userId;
	public static String learningLanguage;
	public static String nativeLanguage;
	public static int registeredAccounts;
	public static TestManager testManager;
	public static SpeakManager speakManager;
	public static boolean checkLicenseOK =true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		BugsHunter.traceD(this, "IdiomsApplication.onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		BugsHunter.traceD(this, "IdiomsApplication.onCreate");
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		BugsHunter.traceD(this, "IdiomsApplication.onLowMemory");
		ErrorReporter reporter=ErrorReporter.getInstance();
		// ACRA includes this custom data in any crash report it sends later.
		reporter.putCustomData("IdiomsApplication.onLowMemory", "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		BugsHunter.traceD(this, "IdiomsApplication.onTerminate");
		ErrorReporter reporter=ErrorReporter.getInstance();
		reporter.putCustomData("IdiomsApplication.onTerminate", "onTerminate");
		super.onTerminate();
	}
}
