package com.bravivo.android.idioms.managers;

/**
 * Item intended as a translation/word in a given language. this entity will be
 * used for present to the user and for interrogate
 * 
 * 
 */
public class Item {

	/**
	 * Names the image file <key>.jpg in the unit's asset directory.
	 */
	private int key; // link to the images

	/**
	 * The word in the native language.
	 */
	private String nativeLanguageValue;
	/**
	 * The word in the learning language.
	 * */
	private String learningLanguageValue;
	/**
	 * Null until the setter runs. When loaded from XML it is "" if the item has no TTS attribute,
	 * and callers then use learningLanguageValue.
	 */
	private String learningLanguageTTSValue;
	
	public String getLearningLanguageTTSValue() {
		return learningLanguageTTSValue;
	}
	public void setLearningLanguageTTSValue(String learningLanguageTTSValue) {
		this.learningLanguageTTSValue = learningLanguageTTSValue;
	}
	
	public Item(int key, String nativeLanguage, String learningLanguage){
		super();
		this.key=key;
		this.nativeLanguageValue = nativeLanguage;
		this.learningLanguageValue = learningLanguage;
	}
	
	public int getKey() {
		return key;
	}

	public String getNativeLanguageValue() {
		return nativeLanguageValue;
	}

	public String getLearningLanguageValue() {
		return learningLanguageValue;
	}
	
}
