/*
 * Reads and writes unit rows, per-user unit progress rows and per-user error rows through a
 * DatabaseHelper built on the first constructor context, and combines them into a UnitInfo
 * summary. Each loader builds a WHERE clause and opens the database. Single-row loaders take at
 * most the first matching row, and every loader closes its cursor in a finally block. On no match
 * or on a thrown query, a loader returns -1, null or an empty list. retrieveUnitInfo chains the
 * unit, progress and error loaders for the user held in Idioms.userId, inserting a zeroed progress
 * row the first time a unit is seen.
 */
package com.bravivo.android.idioms.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravivo.android.idioms.DB.DatabaseHelper;
import com.bravivo.android.idioms.DB.TableUnit;
import com.bravivo.android.idioms.DB.TableUserError;
import com.bravivo.android.idioms.DB.TableUserUnit;
import com.bravivo.android.idioms.common.Idioms;
import com.bravivo.android.idioms.common.IdiomsConstants;

import java.util.ArrayList;
import java.util.List;

public class UnitManager extends BaseManager {

	private DatabaseHelper dbHelper;
	
	public UnitManager(Context ctx, Context ctxAddUnits, String nativeLanguage, String learningLanguage) {
		super(ctx, ctxAddUnits, nativeLanguage, learningLanguage);
		dbHelper = new DatabaseHelper(ctx);
	}

	/**
	 * Looks up by the lowercased title, matching how insertUnit stores titles. Returns the id of
	 * the first matching row, or -1 when nothing matches or the query throws. A null title throws
	 * before the try block is entered.
	 */
	public int loadUnitByTitle(String title) {
		int id = -1;
		
		String where = TableUnit.COLUMN_TITLE;
		where += " = ?";
		String[] whereArgs = new String[] {title.toLowerCase()};

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(TableUnit.TABLE_NAME, new String[] {TableUnit.COLUMN_ID}, where, whereArgs, null, null, null);
			// The break keeps only the first row. If several units share a title, SQLite's row
			// order decides which id comes back.
			while (cursor.moveToNext()) {
				id = cursor.getInt(0);
				break;
			}
		} catch (Exception e) {
			Log.e("LearnManager", "Error in loadUnitByTitle", e);
			id = -1;
		} finally {
	        if (cursor != null) {
	        	cursor.close();
	        }
		}
		
		return id;
	}
	
	/**
	 * The integer index is concatenated straight into the WHERE text. The returned UnitTO takes
	 * its asset index from the argument, not from the row.
	 */
	public UnitTO loadUnitByAssetIndex(int assetIndex) {
		UnitTO unit = null;
		
		String where = TableUnit.COLUMN_ASSET_INDEX;
		where += " = ";
		where += assetIndex;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(
					TableUnit.TABLE_NAME, 
					new String[] {TableUnit.COLUMN_ID, TableUnit.COLUMN_TITLE}, 
					where, null, null, null, null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String title = cursor.getString(1);
				unit = new UnitTO(id, assetIndex, title);
				break;
			}
		} catch (Exception e) {
			Log.e("LearnManager", "Error in loadUnitByAssetIndex", e);
		} finally {
	        if (cursor != null) {
	        	cursor.close();
	        }
		}
		
		return unit;
	}

	public UnitTO loadUnitByID(int unitId) {
		UnitTO unit = null;
		
		String where = TableUnit.COLUMN_ID;
		where += " = ";
		where += unitId;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(TableUnit.TABLE_NAME, new String[] {TableUnit.COLUMN_ID, TableUnit.COLUMN_TITLE}, where, null, null, null, null);
			
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String title = cursor.getString(1);
				// The asset index column is not queried, so the row id fills both the id and the
				// asset index of the returned object.
				unit = new UnitTO(id, id, title);
				break;
			}
		} catch (Exception e) {
			Log.e("LearnManager", "Error in loadUnitByID", e);
		} finally {
	        if (cursor != null) {
	        	cursor.close();
	        }
		}
		
		return unit;
	}
	
	/**
	 * Returns null when the user has no progress row for the unit. Only the two counters are read,
	 * so the UserUnitTO id stays at its default 0.
	 */
	public UserUnitTO loadUserUnitByUserAndUnit(int userId, int unitId) {
		UserUnitTO userUnit = null;
		
		String where = TableUserUnit.COLUMN_USER_ID;
		where += " = ";
		where += userId;

		where += " and ";
		where += TableUserUnit.COLUMN_UNIT_ID;
		where += " = ";
		where += unitId;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(TableUserUnit.TABLE_NAME, new String[] {TableUserUnit.COLUMN_LEARNED_COUNT, TableUserUnit.COLUMN_TESTED_COUNT}, where, null, null, null, null);
			
			while (cursor.moveToNext()) {
				int learnedCounter = cursor.getInt(0);
				int testedCounter = cursor.getInt(1);
				userUnit = new UserUnitTO(userId, unitId, learnedCounter, testedCounter);
				break;
			}
		} catch (Exception e) {
			Log.e("LearnManager", "Error in loadUserUnitByUserAndUnit", e);
		} finally {
	        if (cursor != null) {
	        	cursor.close();
	        }
		}
		
		return userUnit;
	}
	
	/**
	 * The title is stored lowercased so that loadUnitByTitle can match it. Returns the new rowid
	 * from insertOrThrow, or -1 if the insert throws, for example on a constraint violation.
	 */
	public long insertUnit(int id, String unitName) {
		long currentId = -1;
		ContentValues values = new ContentValues();
		values.put(TableUnit.COLUMN_ID, id);
		values.put(TableUnit.COLUMN_TITLE, unitName.toLowerCase());
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			currentId = db.insertOrThrow(TableUnit.TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e("UnitManager", "Error in createUserAccount", e);
			currentId = -1;
		}
		
		return currentId;
	}

	/**
	 * Returns the rowid of the new progress row, or -1 if insertOrThrow throws.
	 */
	public long insertUserUnit(int userId, int unitId, int learnedCounter, int testedCounter) {
		long currentId = -1;
		
		ContentValues values = new ContentValues();
		values.put(TableUserUnit.COLUMN_USER_ID, userId);
		values.put(TableUserUnit.COLUMN_UNIT_ID, unitId);
		values.put(TableUserUnit.COLUMN_LEARNED_COUNT, learnedCounter);
		values.put(TableUserUnit.COLUMN_TESTED_COUNT, testedCounter);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			currentId = db.insertOrThrow(TableUserUnit.TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e("UnitManager", "Error in insertUserUnit", e);
			currentId = -1;
		}

		return currentId;
	}

	/**
	 * Returns every error row for the user and unit pair. Both the no-rows case and the failure
	 * case yield an empty list, so callers cannot tell them apart.
	 */
	public List<UserErrorTO> loadErrorsByUnitAndUser(int userId, int unitId) {
		List<UserErrorTO> errorsList = new ArrayList<UserErrorTO>();

		String where = TableUserError.COLUMN_USER_ID;
		where += " = ";
		where += userId;

		where += " and ";
		where += TableUserError.COLUMN_UNIT_ID;
		where += " = ";
		where += unitId;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(TableUserError.TABLE_NAME, new String[] {TableUserError.COLUMN_ID, TableUserError.COLUMN_WORD_KEY, TableUserError.COLUMN_ERROR_TYPE}, where, null, null, null, null);
			
			while (cursor.moveToNext()) {
				int errorId = cursor.getInt(0);
				int wordKey = cursor.getInt(1);
				int errorType = cursor.getInt(2);
				UserErrorTO userErrorTO = new UserErrorTO(errorId, userId, unitId, wordKey, errorType);
				errorsList.add(userErrorTO);
			}
		} catch (Exception ex) {
			Log.e("TestManager", "Error in loadErrorsByUnitAndUser", ex);
		} finally {
	        if (cursor != null) {
	        	cursor.close();
	        }
		}
		
		return errorsList;
	}

	public UnitInfo retrieveUnitInfo(int unitId) {
		UnitInfo unitInfo = null;
		// An unknown unit id makes the method return null without reading or creating any
		// progress.
		UnitTO unitDB = loadUnitByID(unitId);
		if (unitDB != null) {
			UserUnitTO userUnitTO = loadUserUnitByUserAndUnit(Idioms.userId, unitId); 
			// On first access a zeroed row is inserted, but userUnitTO stays null. That call
			// therefore reports all zeros and skips error counting; later calls find the new row.
			if (userUnitTO == null) {
				insertUserUnit(Idioms.userId, unitId, 0, 0);
			}
			int learnedCounter = 0;
			int testedCounter = 0;
			int listeningErrors = 0;
			int writingErrors = 0;
			if (userUnitTO != null) {
				learnedCounter = userUnitTO.getLearned_counter();
				testedCounter = userUnitTO.getTested_counter();
				
				List<UserErrorTO> unitErrors = loadErrorsByUnitAndUser(userUnitTO.getUserId(), userUnitTO.getUnitId());
				// Example: errors of types listen, both and written give listeningErrors 2 and
				// writingErrors 2, so the total is 4. A "both" error counts twice toward the
				// total, and types matching none of the three constants are ignored.
				for (int j = 0, k = unitErrors.size(); j < k; j++) {
					UserErrorTO error = unitErrors.get(j);
					if (error.getErrorType() == IdiomsConstants.errorTypeListen) { // listening only
						listeningErrors++;
					} else if (error.getErrorType() == IdiomsConstants.errorTypeWritten) { // writing only
						writingErrors++;
					} else if (error.getErrorType() == IdiomsConstants.errorTypeBoth) { // listening & writing
						listeningErrors++;
						writingErrors++;
					}
				}
			}
			unitInfo = new UnitInfo(
							learnedCounter, 
							testedCounter, 
							listeningErrors + writingErrors, 
							listeningErrors, 
							writingErrors);
		}
		return unitInfo;
	}
}
