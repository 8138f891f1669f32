package com.bravivo.android.idioms.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravivo.android.idioms.DB.DatabaseHelper;
import com.bravivo.android.idioms.DB.TableUserUnit;

public class LearnManager extends UnitManager {
	
	private static final int STEP_NUMBER = 3;
	private DatabaseHelper dbHelper;
	public LearnManager(Context ctx,  Context ctxAddUnit, String nativeLanguageValue,
			String learningLanguageValue) {
		super(ctx, ctxAddUnit, nativeLanguageValue, learningLanguageValue);
		dbHelper = new DatabaseHelper(ctx);
	}

	/**
	 * update the learned counter. it will work IF an assigment is already created for the user and the unit.
	 * If no assigment is found, no update is permformed.
	 * @param userId
	 * @param unitId
	 */
	public void updateLearnedCounter(int userId, int unitId){
		// Only an existing user/unit row is updated; no row is ever created here.
		UserUnitTO userUnitTO = loadUserUnitByUserAndUnit(userId, unitId);
		if(userUnitTO==null){
			//no row found
			return;
		}else{
			//update to LEARNED_COUNT table
			int learnedCount = userUnitTO.getLearned_counter();
			ContentValues initialValues = new ContentValues();
			// Read-then-write, not a single SQL increment: two concurrent calls can both store the
			// same value.
			learnedCount++;
			initialValues.put(TableUserUnit.COLUMN_LEARNED_COUNT, learnedCount);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			String sWhere = TableUserUnit.COLUMN_UNIT_ID+" = "+userUnitTO.getUnitId();
			sWhere +=" and "+TableUserUnit.COLUMN_USER_ID+" = "+userUnitTO.getUserId();
			try{
				// Ids come from the loaded row, so the update targets exactly that pair. A failure
				// is only logged.
				db.update(TableUserUnit.TABLE_NAME, initialValues, sWhere, null);		
			}catch(Exception e) {
				Log.e("LearnManager", "Error in updateLearnedCounter", e);
			}
		}	
	}
}
