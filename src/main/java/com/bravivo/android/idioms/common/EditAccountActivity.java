/*
 * Lets the current user rename or delete their account, found through the static Idioms.userId.
 * The languages come from Idioms and are shown read-only. Renaming must pass checkData, then saves
 * through AccountsManager.modifyAccount and closes the screen. Deleting calls deleteAccount and
 * opens LoginActivity.
 */
package com.bravivo.android.idioms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivo.android.idioms.managers.AccountsManager;

public class EditAccountActivity extends Activity {

	private EditText editLoginName;

	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_account);
		final AccountsManager accountsManager = new AccountsManager(this);
		editLoginName = (EditText) findViewById(R.id.EditTextLoginName);
		// Idioms.userId must already hold the logged-in account before this screen starts.
		String loginName = accountsManager.getAccountNameByUserId(Idioms.userId);
		if (loginName==null){
			// finish() does not return from onCreate, so the rest of the setup still runs with a
			// null name.
			finish();
		}
		editLoginName.setText(loginName);
		TextView learningLang = (TextView) findViewById(R.id.TextViewLearningLang);
		learningLang.setText(Idioms.learningLanguage);
		TextView nativeLang = (TextView) findViewById(R.id.TextViewNativeLang);
		nativeLang.setText(Idioms.nativeLanguage);

		Button buttonModifyAccount = (Button) findViewById(R.id.ButtonModifyAccount);
		buttonModifyAccount.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (checkData()){
					String newLoginName=editLoginName.getText().toString();
					accountsManager.modifyAccount(newLoginName, Idioms.userId);
					finish();
				}
			}
		});

		Button buttonDeleteAccount = (Button) findViewById(R.id.ButtonDeleteAccount);
		buttonDeleteAccount.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				accountsManager.deleteAccount(Idioms.userId);
				gotoLogin();
			}
		});
	}

	protected void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Only rejects names longer than 10 characters; unlike the create screen, an empty name
	 * passes.
	 */
	private boolean checkData(){
		boolean retVal=true;
		String username=editLoginName.getText().toString();
		if (username.length() > 10){
			Toast toast = Toast.makeText(this, "Max length 10 characters!", Toast.LENGTH_LONG);
			toast.show();
			retVal= false;
		}
		return retVal;
	}
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Same key handling as CreateAccountActivity: these keys bypass the activity's default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode==KeyEvent.KEYCODE_SEARCH)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
