package com.bravivo.android.idioms.managers;

/**
 * One registered account: its login name and the two languages it was created with.
 */
public class UserTO {
	private int id;
	private String username;
	private String learningLanguage;
	private String nativeLanguage;

	/**
	 * The id is not set here and stays 0 until setId is called.
	 */
	public UserTO(String username, String learningLanguage, String nativeLanguage) {
		super();
		this.username = username;
		this.learningLanguage = learningLanguage;
		this.nativeLanguage = nativeLanguage;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public String getLearningLanguage() {
		return learningLanguage;
	}

	public String getNativeLanguage() {
		return nativeLanguage;
	}
}
