/*
 * Wraps one Android TextToSpeech engine behind a lazily created singleton, and keeps the engine,
 * its ready flag and the context in static fields that every caller shares. getSpeakerManager
 * stores the first context it is given and starts the engine. The engine reports back later
 * through onInit, which sets the ready flag that setRightLanguage and speak check before they act.
 * setRightLanguage maps a language name to a locale, checks that the engine has it and switches to
 * it, and for Italian it also links some words to bundled audio. destroy stops the engine and
 * clears the shared state.
 */
package com.bravivo.android.idioms.managers;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.bravivo.android.idioms.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeakManager
{
	/**
	 * Holds the single instance. It is null until the first getSpeakerManager call and becomes
	 * null again after destroy.
	 */
	private static SpeakManager itself = null;

	private static int TTS_DATA_CHECK = 1;

	private static TextToSpeech tts = null;
	/**
	 * Only onInit sets this to true, and only when the engine reports SUCCESS. Between the
	 * TextToSpeech constructor and that callback it stays false.
	 */
	private static boolean ttsIsInit = false;
	private boolean ttsLanguageOK = false;
	private static Context mCtx;
	
	private SpeakManager(Context ctx)
	{
		mCtx = ctx;
	}
	
	/**
	 * Later calls return the existing instance and ignore ctx, so the engine keeps the context
	 * from the first call.
	 */
	public static SpeakManager getSpeakerManager(Context ctx, boolean restartServer)
	{		
		if (itself == null)
		{
			itself = new SpeakManager(ctx);
			init();
		}
		return itself;
	}
	

	
	public static void init()
	{
		// The constructor returns before the engine is ready and onInit runs afterwards. Any
		// status other than SUCCESS leaves ttsIsInit false.
		tts = new TextToSpeech(mCtx, new TextToSpeech.OnInitListener()
	    {
	        public void onInit(int status)
	        {
	        	if ( status == TextToSpeech.SUCCESS )
	        	{
	        		Log.d("SpeakManager", "onInit OK");	        		
	        		ttsIsInit = true;
	        	}
	        }
	    });		
	}
	
	/**
	 * Returns true only when the engine is ready, the name is "italian", "spanish" or "english" in
	 * any case, and the engine has that locale. For example "ENGLISH" selects Locale.UK. Any other
	 * name gives false.
	 */
	public boolean setRightLanguage(String language)
	{
		boolean res = false;
	    
	    if ( !ttsIsInit )
	    {
	    	Log.e("SpeakManager", "setRightLanguage failed because TTS not yet initialized.");
	    	res = false;
	    }
	    else
	    if ( language.equalsIgnoreCase("italian"))
	    {
	    	Locale loc = Locale.ITALY;
	    	if ( isLanguageAvailable(loc) )
	    	{
				setLanguage(loc);
				ttsLanguageOK = true;
				// This runs after the language switch. addSpeech links each exact text to a raw
				// resource, so speaking that text plays the recording instead of synthesizing it.
				associateSoundFilesToItalianWords();
				res = true;
	    	}
	    	else
	    	{
	    		ttsLanguageOK = false;
	    		res = false;
	    	}
	    }
	    else
	    if ( language.equalsIgnoreCase("spanish"))
	    {
	    	Locale loc = new Locale("spa");
	    	if ( isLanguageAvailable(loc) )
	    	{
				setLanguage(loc);
				ttsLanguageOK = true;			
				res = true;
	    	}
	    	else
	    	{
	    		ttsLanguageOK = false;
	    		res = false;
	    	}

	    }
	    else
	    if ( language.equalsIgnoreCase("english"))
	    {
	    	Locale loc = Locale.UK;
	    	if ( isLanguageAvailable(loc) )
	    	{
				setLanguage(loc);
				ttsLanguageOK = true;			
				res = true;
	    	}
	    	else
	    	{
	    		ttsLanguageOK = false;
	    		res = false;
	    	}
	    }
	    else
	    {
	    	ttsLanguageOK = false;
	    	res = false;
	    }
	    return res;
	}

	private void associateSoundFilesToItalianWords()
	{
    	tts.addSpeech("ciglia", "com.bravivo.android.idiomslicense", R.raw.ciglia);
    	tts.addSpeech("sopracciglia", "com.bravivo.android.idiomslicense", R.raw.sopracciglia);
    	tts.addSpeech("ombelico", "com.bravivo.android.idiomslicense", R.raw.ombelico);
    	tts.addSpeech("Germania", "com.bravivo.android.idiomslicense", R.raw.germania);
    	tts.addSpeech("Russia", "com.bravivo.android.idiomslicense", R.raw.russia);
    	tts.addSpeech("Canada", "com.bravivo.android.idiomslicense", R.raw.canada);
    	tts.addSpeech("sono italiano", "com.bravivo.android.idiomslicense", R.raw.italiano);
    	tts.addSpeech("sono austriaco", "com.bravivo.android.idiomslicense", R.raw.austriaco);
    	tts.addSpeech("isola", "com.bravivo.android.idiomslicense", R.raw.isola);
	}



	/**
	 * Puts one boolean into the bundle for each of four keys. "french" is reported here even
	 * though setRightLanguage does not accept it.
	 */
	public Bundle checkLanguageAvailables()
	{
		
		Bundle results = new Bundle();
		
		Locale locale;
    	locale = Locale.ITALY;
    	if (isLanguageAvailable(locale))
    		results.putBoolean("italian", true);
    	else
    		results.putBoolean("italian", false);
    	
    	locale = new Locale("spa");
    	if (isLanguageAvailable(locale))
    		results.putBoolean("spanish", true);
    	else
    		results.putBoolean("spanish", false);		

    	locale = Locale.UK;
    	if (isLanguageAvailable(locale))
    		results.putBoolean("english", true);
    	else
    		results.putBoolean("english", false);
    	
    	locale = Locale.FRANCE;
    	if (isLanguageAvailable(locale))
    		results.putBoolean("french", true);
    	else
    		results.putBoolean("french", false);
		return results;
	}
	

    
	public boolean speakerOK()
	{
		return ttsIsInit;
	}
	
	public boolean isLanguageAvailable(Locale locale)
	{
		// A non-negative code (LANG_AVAILABLE, LANG_COUNTRY_AVAILABLE, LANG_COUNTRY_VAR_AVAILABLE)
		// counts as available. LANG_MISSING_DATA and LANG_NOT_SUPPORTED are negative and count as
		// unavailable.
		if (tts == null) init();
		return (tts.isLanguageAvailable(locale)>= 0);
	}
	
	public List<Locale> getAllLocaleAvailable()
	{
		// Asks the engine about every locale the runtime knows, one query per locale, and logs the
		// result for each one.
		Locale[] allLocales= Locale.getAvailableLocales();
		List<Locale> localesAvailable = new ArrayList<Locale>();
		for (int i=0;i<allLocales.length;i++)
		{
			Locale currentLocale= allLocales[i];
			if (isLanguageAvailable(currentLocale))
			{
				localesAvailable.add(currentLocale);
				Log.d("SpeakManager.getAllLocaleAvailable", " locale available:" + 
						currentLocale.getCountry() + "-" + currentLocale.getDisplayCountry());
			}
			else
				Log.d("SpeakManager.getAllLocaleAvailable", " locale NOT available:" + 
						currentLocale.getCountry() + "-" + currentLocale.getDisplayCountry());
		}
		return localesAvailable;
	}
	
	public int setLanguage(Locale locale)
	{
		return tts.setLanguage(locale);
	}
	
	public void setPitchAndRate(float pitch, float speechRate)
	{
		tts.setPitch(pitch);
		tts.setSpeechRate(speechRate);
	}
	
	

	
	public void speak(String whatToSay)
	{
		if ( tts != null && ttsIsInit)
		{
			Log.d("SpeakManager", "I am speaking");
			// QUEUE_ADD puts the text after any speech still pending, instead of cutting it off.
			tts.speak(whatToSay, TextToSpeech.QUEUE_ADD, null);
		}
		else
		{
			// An engine that is still starting is kept, not replaced by another one.
			if (tts == null) init();
			Log.d("SpeakManager", "re init done.");
			if ( tts != null && ttsIsInit)
			{		    	
		    	Log.d("SpeakManager", "I am speaking:" + whatToSay);
				tts.speak(whatToSay, TextToSpeech.QUEUE_ADD, null);
			}
		}
	}
	
	/**
	 * Clearing the singleton and the ready flag as well makes the next getSpeakerManager build a
	 * new instance and engine, ready only when that engine reports it.
	 */
	public void destroy()
	{
		if ( tts != null )
		{
            tts.stop();
            tts.shutdown();
	    	tts = null;
	    	ttsIsInit = false;
	    	itself = null;
		}
	}

}
