/*
 * Runs a test session over the current learning unit and records each user's mistakes per unit and
 * word in the user-error table, with a type of listen, written or both. The single instance comes
 * from create. Step numbers 1..STEP_NUMBER are shuffled into testSequence, getFirstRandomStep and
 * getNextRandomStep hand them out in that order, and nextScene reshuffles them. wrongAnswer stores
 * a listening mistake and remembers the word in sessionErrors. rightAnswer then uses the writing
 * result together with sessionErrors to delete, downgrade or upgrade the stored row.
 * updateTestedCounter counts finished tests in the user-unit table.
 */
package com.bravivo.android.idioms.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravivo.android.idioms.DB.DatabaseHelper;
import com.bravivo.android.idioms.DB.TableUserError;
import com.bravivo.android.idioms.DB.TableUserUnit;
import com.bravivo.android.idioms.common.BugsHunter;
import com.bravivo.android.idioms.common.IdiomsConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TestManager extends UnitManager implements Serializable
{
	private static final long serialVersionUID = -7301988377101926547L;

	/**
	 * Holds 1..STEP_NUMBER in shuffled order. With STEP_NUMBER 4 it might hold [3, 1, 4, 2].
	 */
	private Integer testSequence[] = new Integer[STEP_NUMBER];
	
	private DatabaseHelper dbHelper;
	
	/**
	 * Counts how many steps of testSequence have been handed out: 0 before the first, 1 after
	 * getFirstRandomStep.
	 */
	private int sceneStep;
	
	/**
	 * Word keys answered wrong during this session. A set, so a word missed twice is stored once.
	 * rightAnswer reads it to choose the new error type.
	 */
	private Set<Integer> sessionErrors = new HashSet<Integer>();
    
    private TestManager(Context ctx, Context ctxAddUnits, String nativeLanguage, String learningLanguage)
    {
    	super(ctx, ctxAddUnits, nativeLanguage, learningLanguage);
    	
    	dbHelper = new DatabaseHelper(ctx);
    	
    	sceneStep = 0;
    	sessionErrors.clear();
    	chooseOrderOfTest();
    }
    
    /**
     * Replaces only the two language values. The test order, sessionErrors and the step position
     * are kept.
     */
    public void changeLanguages(String nativeLanguage, String learningLanguage)
    {
    	mNativeLanguageValue = nativeLanguage;
    	mLearningLanguageValue = learningLanguage;
    }
    
    
	private static TestManager self = null;
	/**
	 * Keeps one instance. A later call with different languages, compared without regard to case,
	 * updates that instance in place, and after the first creation ctx and ctxAddUnits are not
	 * used again.
	 */
	public static TestManager create(Context ctx, Context ctxAddUnits, String nativeLanguage, String learningLanguage)
	{
		
			if ( self != null )
			{
				if ( !self.mNativeLanguageValue.equalsIgnoreCase(nativeLanguage) ||
					 !self.mLearningLanguageValue.equalsIgnoreCase(learningLanguage))
				{
					BugsHunter.traceD(ctx, "TestManager.create change languages");
					self.changeLanguages(nativeLanguage, learningLanguage);
				}
			}
			
			if ( self == null )
			{
				BugsHunter.traceD(ctx, "TestManager.creating new instance");
				self = new TestManager(ctx, ctxAddUnits, nativeLanguage, learningLanguage);
			}
			return self;
	}
    
    public void clearSessionData()
    {
    	sessionErrors.clear();
    }
	
	
	
	public void randomizeLearningUnit()
	{
		Collections.shuffle(mCurrentlearningUnit);
	}
	
	/**
	 * The list has exactly STEP_NUMBER elements, so toArray fills the existing testSequence array
	 * rather than returning a new one.
	 */
	private void chooseOrderOfTest()
	{
    	List <Integer> testSeqList = new ArrayList<Integer>();
    	for (int i=1; i<=STEP_NUMBER; i++)
    	{
    		testSeqList.add(i);
    	}
    	Collections.shuffle(testSeqList);
    	testSeqList.toArray(testSequence);
	}
	
	/**
	 * With writeTestOk, a word not missed this session has its stored error deleted, and a word
	 * missed this session becomes a listen error. With writeTestFailed, a missing row is inserted
	 * as written, a row for a word missed this session becomes both, and any other row becomes
	 * written. Any other code deletes only a stored listen error that was not repeated this
	 * session. Example: word 7 was missed earlier (in sessionErrors, row of type listen), then
	 * writeTestFailed sets it to both.
	 */
	public void rightAnswer(int testIndex, int writingResultCode, int user, int unit)
	{
		Item item = getItemForStep(testIndex);
		
	   	int wordKey= item.getKey();
	   	BugsHunter.traceD(null, "rightAnswer for wordKey=" + wordKey);
		
		if ( writingResultCode == IdiomsConstants.writeTestOk)
		{			
			BugsHunter.traceD(null, "writeTestOk for wordKey=" + wordKey);
			if ( !sessionErrors.contains(wordKey))
			{
				deleteError(user, unit, wordKey);
				BugsHunter.traceD(null, "deleted error for wordKey=" + wordKey);
			}
			else
			{
				changeErrorTypeToListenType(user, unit, wordKey);
				BugsHunter.traceD(null, "changed error type to ListenType for wordKey=" + wordKey);
			}
		}
		else
		if ( writingResultCode == IdiomsConstants.writeTestFailed)
		{
			BugsHunter.traceD(null, "writeTestFailed for wordKey=" + wordKey);
			UserErrorTO errDB = loadErrorByUnit_User_Word(user, unit, wordKey);
			if ( errDB == null )
			{
				insertError(user, unit, wordKey, IdiomsConstants.errorTypeWritten);
				BugsHunter.traceD(null, "inserted error type to WrittenType for wordKey=" + wordKey);
			}
			else
			{
				if ( sessionErrors.contains(wordKey) )
				{
					changeErrorTypeToBothType(user, unit, wordKey);
					BugsHunter.traceD(null, "changed error type to BothType for wordKey=" + wordKey);
				}
				else
				{
					changeErrorTypeToWrittenType(user, unit, wordKey);
					BugsHunter.traceD(null, "changed error type to WrittenType for wordKey=" + wordKey);
				}
			}
		}
		else 
		{
			UserErrorTO errDB = loadErrorByUnit_User_Word(user, unit, wordKey);
			if ( errDB != null && !sessionErrors.contains(wordKey) && errDB.getErrorType() == IdiomsConstants.errorTypeListen )
			{
				deleteError(user, unit, wordKey);
				BugsHunter.traceD(null, "deleted error for wordKey=" + wordKey);
			}
		}
	}
	
	/**
	 * The three ids are ints and are put into the where clause unquoted. The update changes every
	 * row that matches unit, user and word.
	 */
	private void changeErrorTypeToWrittenType(int user, int unit, int errorIndex)
	{
	    ContentValues values = new ContentValues();
	    values.put(TableUserError.COLUMN_ERROR_TYPE, IdiomsConstants.errorTypeWritten);
	    
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        String where = TableUserError.COLUMN_UNIT_ID + " = " + unit;
        where += " and " + TableUserError.COLUMN_USER_ID + " = " + user;
        where += " and " + TableUserError.COLUMN_WORD_KEY + " = " + errorIndex;
        
        try
        {
        	// A failure is logged and not passed on, so the caller cannot tell whether the type
        	// changed.
        	db.update(TableUserError.TABLE_NAME, values, where, null);
		}
		catch(Exception e)
		{
			Log.e("TestManager", "Error in changeErrorTypeToListenType", e);
		}
	}

	private void changeErrorTypeToBothType(int user, int unit, int errorIndex)
	{
	    ContentValues values = new ContentValues();
	    values.put(TableUserError.COLUMN_ERROR_TYPE, IdiomsConstants.errorTypeBoth);
	    
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        String where = TableUserError.COLUMN_UNIT_ID + " = " + unit;
        where += " and " + TableUserError.COLUMN_USER_ID + " = " + user;
        where += " and " + TableUserError.COLUMN_WORD_KEY + " = " + errorIndex;
        
        try
        {
        	db.update(TableUserError.TABLE_NAME, values, where, null);
		}
		catch(Exception e)
		{
			Log.e("TestManager", "Error in changeErrorTypeToListenType", e);
		}
	}
	
	private void changeErrorTypeToListenType(int user, int unit, int errorIndex)
	{
	    ContentValues values = new ContentValues();
	    values.put(TableUserError.COLUMN_ERROR_TYPE, IdiomsConstants.errorTypeListen);
	    
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        String where = TableUserError.COLUMN_UNIT_ID + " = " + unit;
        where += " and " + TableUserError.COLUMN_USER_ID + " = " + user;
        where += " and " + TableUserError.COLUMN_WORD_KEY + " = " + errorIndex;
        
        try
        {
        	db.update(TableUserError.TABLE_NAME, values, where, null);
		}
		catch(Exception e)
		{
			Log.e("TestManager", "Error in changeErrorTypeToListenType", e);
		}
	}

	/**
	 * The word goes into sessionErrors before the database step, so a later rightAnswer for it in
	 * this session knows it was missed. A new row gets type listen, a written row becomes both,
	 * and a listen or both row stays as it is.
	 */
	public void wrongAnswer(int testIndex, int user, int unit)
	{
    	Item item = getItemForStep(testIndex);

		int wordKey = item.getKey();
		
		sessionErrors.add(wordKey);
		
		UserErrorTO errDB = loadErrorByUnit_User_Word(user, unit, wordKey);
		if (errDB == null)
		{
			Log.d("TestManager", "error inserted on DB");
			insertError(user, unit, wordKey, IdiomsConstants.errorTypeListen);
		}
		else
		{
			if ( errDB.getErrorType() == IdiomsConstants.errorTypeWritten )
				changeErrorTypeToBothType(user, unit, wordKey);
		}
	}
	
	public void initializeScene()
	{
    	sceneStep = 1;
	}
	
	/**
	 * Resets the position and returns the first shuffled step. For [3, 1, 4, 2] it returns 3 and
	 * leaves sceneStep at 1.
	 */
	public int getFirstRandomStep()
	{
    	sceneStep = 1;
		return testSequence[0].intValue();
	}
	
	/**
	 * Returns -1 once every step has been handed out. For [3, 1, 4, 2] with sceneStep at 1, it
	 * moves to 2 and returns 1, and at sceneStep 4 it returns -1. Right after nextScene, sceneStep
	 * is 0, so this returns testSequence[0].
	 */
	public int getNextRandomStep()
	{
    	int res = -1;
    	if (sceneStep<STEP_NUMBER)
    	{
    		sceneStep++;
    		res = testSequence[sceneStep-1].intValue();
    	}
    	return res;
	}
	
	/**
	 * Resets the position and reshuffles the order before handing over to the parent's scene
	 * change.
	 */
	public boolean nextScene()
	{
		sceneStep = 0;
		chooseOrderOfTest();
		return super.nextScene();
	}
	
	public long insertError(int userId, int unitId, int wordKey, int typeError)
	{
	    ContentValues values = new ContentValues();
	    values.put(TableUserError.COLUMN_USER_ID, userId);
	    values.put(TableUserError.COLUMN_UNIT_ID, unitId);
	    values.put(TableUserError.COLUMN_WORD_KEY, wordKey);
	    values.put(TableUserError.COLUMN_ERROR_TYPE, typeError);
	    
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        long currentId;
        try
        {
        	// insertOrThrow throws on a failed insert instead of returning -1. The catch turns
        	// that into -1, so the result is either the new row id or -1.
        	currentId = db.insertOrThrow(TableUserError.TABLE_NAME, null, values);
		}
		catch(Exception e)
		{
			Log.e("TestManager", "Error in insertError", e);
			currentId = -1;
		}
		return currentId;
	}
	
	private void deleteError(int userId, int unitId, int wordKey)
	{
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        String where = TableUserError.COLUMN_USER_ID + " = " + userId;
        where += " and " + TableUserError.COLUMN_UNIT_ID + " = " + unitId;
        where += " and " + TableUserError.COLUMN_WORD_KEY + " = " + wordKey;
        
        try
        {
        	db.delete(TableUserError.TABLE_NAME, where, null);
		}
		catch(Exception e)
		{
			Log.e("TestManager", "Error in deleteError", e);
		}
	}


	/**
	 * Returns the first matching row only. It returns null both when there is no row and when the
	 * query fails, so in rightAnswer a failed query leads to an insert.
	 */
	public UserErrorTO loadErrorByUnit_User_Word(int userId, int unitId, int wordKey)
	{
		UserErrorTO u = null;

        String where = TableUserError.COLUMN_USER_ID + " = " + userId;
        where += " and " + TableUserError.COLUMN_UNIT_ID + " = " + unitId;
        where += " and " + TableUserError.COLUMN_WORD_KEY + " = " + wordKey;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		try
		{
			c = db.query(TableUserError.TABLE_NAME,
					new String[] {TableUserError.COLUMN_ID, TableUserError.COLUMN_ERROR_TYPE},
					where, null, null, null, null);
			if (c.moveToNext())
			{
				int errId = c.getInt(0);
				int errType = c.getInt(1);
				u = new UserErrorTO(errId, userId, unitId, wordKey, errType);
			}
		}
		catch(Exception e)
		{
			Log.e("TestManager", "Error in loadErrorByUnit_User_Word", e);
			u = null;
		}
		finally
		{
			// The cursor is closed in finally, so it is released on success and on failure.
			if (c!=null) c.close();
		}
		return u;
	}


	
	/**
	 * Reads the current counter and writes it back plus one. For example 2 becomes 3. When there
	 * is no user-unit row, the insertUserUnit call is made instead of any update.
	 */
	public void updateTestedCounter(int userId, int unitId)
	{
		UserUnitTO rec = loadUserUnitByUserAndUnit(userId, unitId);

		if ( rec != null )
		{
			int testCounter = rec.getTested_counter();

		    ContentValues values = new ContentValues();
		    testCounter++;
		    values.put(TableUserUnit.COLUMN_TESTED_COUNT, testCounter);
		    
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        
	        String where = TableUserUnit.COLUMN_UNIT_ID + " = " + rec.getUnitId();
	        where += " and " + TableUserUnit.COLUMN_USER_ID + " = " + rec.getUserId();
	        
	        try
	        {
	        	db.update(TableUserUnit.TABLE_NAME, values, where, null);
			}
			catch(Exception e)
			{
				Log.e("TestManager", "Error in updateTestedCounter", e);
			}
		}
		else
		{
			insertUserUnit(userId, unitId, 0, 1);
		}
	}
}
