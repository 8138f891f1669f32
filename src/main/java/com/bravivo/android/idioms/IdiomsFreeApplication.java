package com.bravivo.android.idioms;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class IdiomsFreeApplication extends Application
{
	@Override
	public void onCreate()
	{
		// Runs before super.onCreate so crashes during startup are also reported.
		ACRA.init(this);
		super.onCreate();
	}
}
