package com.bravivo.android.idioms.managers;

/**
 * One row of user_error: a word of a unit that the user missed, and how (1 listening, 2 writing,
 * 3 both).
 */
public class UserErrorTO {
	private int id;
	private int userId;
	private int unitId;
	private int wordKey;
	private int errorType;

	public UserErrorTO(int id, int userId, int unitId, int wordKey, int errorType) {
		super();
		this.id = id;
		this.userId = userId;
		this.unitId = unitId;
		this.wordKey = wordKey;
		this.errorType = errorType;
	}

	public int getErrorType() {
		return errorType;
	}
}
