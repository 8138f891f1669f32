/*
 * Application entry point that starts ACRA crash reporting, then runs the inherited Idioms
 * startup.
 */
package com.bravivo.android.idioms;

import com.bravivo.android.idioms.common.Idioms;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class IdiomsFreeApplication extends Idioms
{
	@Override
	public void onCreate()
	{
		// ACRA starts before super.onCreate so crashes in the inherited startup can be reported.
		ACRA.init(this);
		super.onCreate();
	}
}
