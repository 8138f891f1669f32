package com.bravivo.android.idioms.managers;

/**
 * One user's learned and tested counters for one unit.
 */
public class UserUnitTO {
	private int id;
	private int userId;
	private int unitId;
	private int learned_counter;
	private int tested_counter;
	
	/**
	 * The id is not set here and stays 0 until setId is called.
	 */
	public UserUnitTO(int userId, int unitId,
			int learned_counter, int tested_counter) {
		super();
		this.userId = userId;
		this.unitId = unitId;
		this.learned_counter = learned_counter;
		this.tested_counter = tested_counter;
	}
	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * @return the unitId
	 */
	public int getUnitId() {
		return unitId;
	}
	/**
	 * @param unitId the unitId to set
	 */
	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}
	/**
	 * @return the learned_counter
	 */
	public int getLearned_counter() {
		return learned_counter;
	}
	/**
	 * @param learned_counter the learned_counter to set
	 */
	public void setLearned_counter(int learned_counter) {
		this.learned_counter = learned_counter;
	}
	/**
	 * @return the tested_counter
	 */
	public int getTested_counter() {
		return tested_counter;
	}
	/**
	 * @param tested_counter the tested_counter to set
	 */
	public void setTested_counter(int tested_counter) {
		this.tested_counter = tested_counter;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
}
