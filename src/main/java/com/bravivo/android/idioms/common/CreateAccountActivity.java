/*
 * Builds the account-creation screen. Two spinners share one fixed language list and record the
 * chosen learning and native languages. The save button checks the name and both choices with
 * checkData, then passes them to AccountsManager.createUserAccount. On success it may log a Flurry
 * event with the choices and then opens LoginActivity; on failure it shows a toast and may log a
 * failure event. The language fields start empty and only onItemSelected fills them, so checkData
 * stays false until both spinners have reported a selection.
 */
package com.bravivo.android.idioms.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.bravivo.android.idioms.managers.AccountsManager;

import java.util.HashMap;
import java.util.Map;

public class CreateAccountActivity extends Activity implements  AdapterView.OnItemSelectedListener{


    /**
     * Backs the shared spinner adapter, so a spinner position is also an index into this array.
     */
    private String[] languages;
    private String learningLanguage;
    private String nativeLanguage;
    private EditText userNameEditText;
    private AccountsManager accountsManager;
    private Button buttonSaveAccount;
    private Spinner spinLearningLanguage;
    private Spinner spinNativeLanguage;


    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account);

        // Set to "" rather than left null so checkData can call length() before any selection
        // arrives.
        learningLanguage="";
        nativeLanguage="";

        languages = new String[]{"italian", "spanish", "english"};

        accountsManager =new AccountsManager(this);
        userNameEditText = (EditText) findViewById(R.id.EditTextUserName);
        // Returning false leaves the editor action to the default handling.
        userNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                return false;
            }});

        buttonSaveAccount = (Button) findViewById(R.id.ButtonSaveAccount);
        buttonSaveAccount.setEnabled(true);
        // Captured because inside the anonymous listener this refers to the listener, not the
        // activity.
        final  Context activity=this;

        buttonSaveAccount.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                 if (checkData()) {
                     String username=userNameEditText.getText().toString();
                     accountsManager.createUserAccount(username, learningLanguage, nativeLanguage);
                     if (Utility.applyStatistics(activity)) {
                         Map<String, String> parameters = new HashMap<String, String>();
                         parameters.put("userId", LicenseUtils.getId(activity));
                         parameters.put("learningLanguage", learningLanguage);
                         parameters.put("nativeLanguage", nativeLanguage);
                         if (username!=null){
                             parameters.put("accountName", username);
                         }
                         FlurryAgent.onEvent(FlurryConstants.createAccountSuccess, parameters);
                     }


                     // Runs only after createUserAccount returns, so the login screen opens after
                     // the new account has been handed to AccountsManager.
                     startLoginActivity();
                 }
                else {
                     // If the name is over 10 characters, checkData has already shown its own
                     // toast, and this one follows it.
                     Toast toast = Toast.makeText(activity, "Fill every field,please!", Toast.LENGTH_LONG);
                     toast.show();
                     if (Utility.applyStatistics(activity)) {
                         Map<String, String> parameters = new HashMap<String, String>();
                         parameters.put("userId", LicenseUtils.getId(activity));
                         FlurryAgent.onEvent(FlurryConstants.createAccountFailed, parameters);
                     }
                 }
            }
        });
        Spinner spinLearningLang = (Spinner) findViewById(R.id.SpinnerLearningLang);
        spinLearningLang.setOnItemSelectedListener(this);

        Spinner spinNativeLang = (Spinner) findViewById(R.id.SpinnerNativeLang);
        spinNativeLang.setOnItemSelectedListener(this);

        // One adapter serves both spinners, which is why onItemSelected can index languages by
        // position for either spinner.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, languages);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        spinLearningLang.setAdapter(adapter);
        spinNativeLang.setAdapter(adapter);
               buttonSaveAccount.setEnabled(true); 
       
    }

    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // The parent's id decides which field is written. Example: picking position 1 in the
        // learning spinner sets learningLanguage to "spanish".
        String languageSelected=languages[position];
        if (parent.getId()== R.id.SpinnerLearningLang){
            learningLanguage=languageSelected;
        }else if (parent.getId()== R.id.SpinnerNativeLang){
            nativeLanguage=languageSelected;
        }
 
        if(checkData()  ){
         buttonSaveAccount.setEnabled(true);
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {}


    private void startLoginActivity() {
        Intent intent=new Intent(this,LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Returns false and shows a toast when the name is longer than 10 characters; otherwise
     * returns true only if the name and both languages are non-empty. Example: an 11-character
     * name fails at once, while "anna" with both languages picked passes.
     */
    private boolean checkData(){
        boolean retVal=true;
        String username=userNameEditText.getText().toString();
        if (username.length() > 10){
            Toast toast = Toast.makeText(this, "Max length 10 characters!", Toast.LENGTH_LONG);
            toast.show();
            retVal= false;
        }

        if (retVal) {
            retVal = (username.length() > 0 && learningLanguage.length() > 0 && nativeLanguage.length() > 0);
        }
        return retVal;
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
       // Returning false without calling super skips the activity's default handling for these
       // keys, such as Back closing the screen.
       if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode==KeyEvent.KEYCODE_SEARCH)
       {
        return false;
       }
       return super.onKeyDown(keyCode, event);
    }


}
