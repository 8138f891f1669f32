package com.bravivo.android.idioms.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravivo.android.idioms.DB.DatabaseHelper;
import com.bravivo.android.idioms.DB.TableUser;
import com.bravivo.android.idioms.DB.TableUserError;
import com.bravivo.android.idioms.DB.TableUserUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method catches and logs its own exceptions, so callers never see a database error.
 * Failures show only as -1, null, an empty list or a silent no-op.
 */
public class AccountsManager {

	private DatabaseHelper dbHelper;
	private Context mCtx =null;

	public AccountsManager(Context ctx){
		dbHelper = new DatabaseHelper(ctx);
		mCtx =ctx;
	}
	/**
	 * Load the account id by username
	 * @param accountName
	 * @return the id of the account, or -1 if the user not exist
	 */
	public long loadAccountByUsername (String accountName){
		// Returns -1 both when no login matches and when the query throws. If several rows share
		// the login, the first row returned wins.
		long idUser=-1;
		
		String sWhere = TableUser.COLUMN_LOGIN+" = ?";
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			cursor =  db.query(TableUser.TABLE_NAME, new String[]{ TableUser.COLUMN_ID	},  sWhere, new String[]{ accountName }, null, null, null);
			if(cursor.moveToNext()){
				// The id is read as an int and widened to long.
				idUser = cursor.getInt(0);
				return idUser;
			}
			else{
				//no row found
				return -1;
			}	

		}catch(Exception e) {
			Log.e("AccountsManager", "Error in accountAlreadyExists", e);
		}
		finally {
			if(cursor!=null) {
				cursor.close();
			}
		}
		return idUser;
	}
	
	/**
	 * Get account name by id user
	 * @param idUser the id of used
	 * @return the name of the user lor null if it id does not exists
	 */
	public String getAccountNameByUserId(int idUser){
		String accountName = null;
		
		// The id is concatenated into the where clause; as an int it can only add digits and a
		// sign to the SQL.
		String sWhere = TableUser.COLUMN_ID+" = "+idUser;
		Cursor cursor = null;
		// Returns null both when the id is absent and on error.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try{
			cursor =  db.query(TableUser.TABLE_NAME, new String[]{ TableUser.COLUMN_LOGIN	},  sWhere, null, null, null, null);
			if(cursor.moveToNext()){
				accountName = cursor.getString(0);
				return accountName;
			}
			else{
				//no row found
				return null;
			}	

		}catch(Exception e) {
			Log.e("AccountsManager", "Error in getAccountNameByUserId", e);
		}
		finally {
			if(cursor!=null) {
				cursor.close();
			}
		}
		return accountName;
	}
	public void createUserAccount(String accountName,String learningLanguageShort, String nativeLanguageShort){
		ContentValues initialValues = new ContentValues();
		initialValues.put(TableUser.COLUMN_LOGIN, accountName);
		initialValues.put(TableUser.COLUMN_LEARNING_LANGUAGE, learningLanguageShort);
		initialValues.put(TableUser.COLUMN_NATIVE_LANGUAGE, nativeLanguageShort);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// insertOrThrow raises on a constraint failure, such as a duplicate login if the table
			// forbids one. It is caught below, so a failed creation is only logged.
			long currentId =db.insertOrThrow(TableUser.TABLE_NAME, null, initialValues);
			Log.d("AccountManager", "user created id="+currentId);
		}catch(Exception e) {
			Log.e("AccountsManager", "Error in createUserAccount", e);
		}

	}

	/**
	 * Load all accounts present in the DB
	 * @return a list of UserTO, empty on error
	 */
	public List<UserTO> loadAllAccounts(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from "+TableUser.TABLE_NAME;
		Cursor cursor = null;
		List<UserTO> allAccounts = new ArrayList<UserTO>();
		try{
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext() ){
				// Columns are read by position from select *, in the order id, login, learning
				// language, native language. Reordering the table's columns breaks this mapping.
				int i=0;
				int idUser = cursor.getInt(i++);
				String accountName = cursor.getString(i++);
				String learningLang = cursor.getString(i++);
				String nativeLang = cursor.getString(i++);
				UserTO accountTO =  new UserTO(accountName, learningLang, nativeLang);
				accountTO.setId(idUser);
				allAccounts.add(accountTO); 
			}
		}catch(Exception e) {
			Log.e("AccountsManager", "Error in loadAllAccounts", e);
		}
		finally {
			if(cursor!=null) {
				cursor.close();
			}
		}
		return  allAccounts;
	}

	/**
	 * delete an account from DB deleting also His ACHIEVEMENT
	 * @param userID
	 */
	public void deleteAccount(int userID){
		// Dependent rows go first, then the user row. The three deletes are separate statements
		// with no transaction, so an exception after the first leaves earlier deletions in place
		// and skips the rest.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		//delete from achievement
		try	{
			String sWhere = TableUserUnit.COLUMN_USER_ID+" = "+userID;
			db.delete(TableUserUnit.TABLE_NAME, sWhere, null);
			//delete from the errors
			sWhere = TableUserError.COLUMN_USER_ID+" = "+userID;
			db.delete(TableUserError.TABLE_NAME, sWhere, null);
			//delete from the user's table
			sWhere = TableUser.COLUMN_ID+" = "+userID;
			db.delete(TableUser.TABLE_NAME, sWhere, null);
		}catch(Exception e) {
			Log.e("AccountsManager", "Error in deleteAccount", e);
		}
	}

	/**
	 * Change the login name of the account 
	 * @param newAccountName
	 * @param userId
	 */
	public void modifyAccount(String newAccountName, int userId){
		ContentValues initialValues = new ContentValues();
		initialValues.put(TableUser.COLUMN_LOGIN, newAccountName);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			String sWhere = TableUser.COLUMN_ID+" = "+userId;
			// A userId with no row changes nothing, and nothing reports it.
			db.update(TableUser.TABLE_NAME, initialValues, sWhere, null);
		}catch(Exception e) {
			Log.e("AccountsManager", "Error in modifyAccount", e);
		}
	}
}
