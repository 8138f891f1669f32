/*
 * Shows the entry screen with five account buttons plus about, help and buy buttons, and sends the
 * user on from there. onCreate loads the accounts through AccountsManager and stores their count
 * in Idioms.registeredAccounts. It sends a Flurry event when statistics are on, sets up
 * text-to-speech and the account buttons, and opens account creation when there are no accounts. A
 * tapped account button copies its tagged languages and id into static fields on Idioms, switches
 * the shared speech manager to the learning language and opens category choice; a tapped empty
 * slot opens account creation. Flurry sessions start in onCreate and onRestart and stop in onStop,
 * and onDestroy releases the shared speech manager and the click sound.
 */
package com.bravivo.android.idioms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.bravivo.android.idioms.managers.AccountsManager;
import com.bravivo.android.idioms.managers.SoundEffectsManager;
import com.bravivo.android.idioms.managers.SpeakManager;
import com.bravivo.android.idioms.managers.UserTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the starting display screen which the user sees.
 */
public class LoginActivity extends Activity{

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each must be distinct or one
	 * case would shadow another.
	 */
	private static final int DIALOG_MAIN_HELP = 1;
	private static final int DIALOG_ABOUT = 2;
	private static final int DIALOG_BUY = 3;
	private static final int DIALOG_DOWNLOAD_TTS = 4;
	/**
	 * Number of slots that prepareLoginButtons fills; it must not exceed the five ids in
	 * loginButtonsID, since a larger value would index past that array and throw.
	 */
	private static int LOGIN_BUTTONS_NUMBER = 5;

	/**
	 * Holds this activity for the about and help listeners; it is assigned before those listeners
	 * are created.
	 */
	private Context mCtx;

	private AccountsManager accountsManager;

	private String mLearningLanguage;
	/**
	 * Created in onCreate before any button is wired, played by every screen button listener, and
	 * released in onDestroy.
	 */
	SoundEffectsManager buttonClickSound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// must be placed before createAccount.
		accountsManager = new AccountsManager(this);

		// The count, stored globally, decides which Flurry event is sent and whether account
		// creation opens at the end of onCreate.
		List<UserTO> registered_accounts = accountsManager.loadAllAccounts();
		Idioms.registeredAccounts = registered_accounts.size();

		// flurry
		Utility.startFlurry(this);
		// With no accounts the user id is logged as a probable new user; otherwise the id and the
		// account count go as a probable old user, e.g. 3 accounts send numAccounts "3".
		if (Utility.applyStatistics(this)) {
			if (Idioms.registeredAccounts == 0){
				BugsHunter.traceD(this, "number of accounts=0 on LoginActivity.onCreate");
				if (Utility.applyStatistics(this)) {
					Map<String, String> params = new HashMap<String, String>();
					String userID = LicenseUtils.getId(this);
					params.put("userID", userID);
					FlurryAgent.onEvent(FlurryConstants.probablyNewUser, params);
				}
			}
			else{
				if (Utility.applyStatistics(this)) {
					Map<String, String> params = new HashMap<String, String>();
					String userID = LicenseUtils.getId(this);
					params.put("userID", userID);
					params.put("numAccounts", "" + Idioms.registeredAccounts);
					FlurryAgent.onEvent(FlurryConstants.probablyOldUser, params);
				}
			}
		}
		buttonClickSound = new SoundEffectsManager(this, R.raw.button_click);

		Intent intent = getIntent();
		// An exit request sends the task to the back; the screen is set up all the same, so
		// that it works when the user brings it back.
		if (intent != null && intent.getExtras() != null) {
			// getBoolean returns false when the extras have no "exit" key, so other extras never
			// trigger the move to the back.
			boolean requestToQuit = intent.getExtras().getBoolean("exit");
			if (requestToQuit) {
				moveTaskToBack(true);
			}
		}
		mCtx = this;
		// Must run before prepareLoginButtons, because the login click handler calls
		// setRightLanguage on Idioms.speakManager.
		initTextToSpeech();
		prepareLoginButtons();

		// here we listen to the about and help buttons.
		Button aboutButton = (Button) findViewById(R.id.buttonAbout);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				buttonClickSound.play();
				if (Utility.applyStatistics(mCtx)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", LicenseUtils.getId(mCtx));
					FlurryAgent.onEvent(FlurryConstants.loginInfo, params);
				}
				showDialog(DIALOG_ABOUT);
			}
		});

		Button helpButton = (Button) findViewById(R.id.buttonHelp);
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				buttonClickSound.play();
				if (Utility.applyStatistics(mCtx)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", LicenseUtils.getId(mCtx));
					FlurryAgent.onEvent(FlurryConstants.loginHelp, params);
				}
				showDialog(DIALOG_MAIN_HELP);
			}
		});

		Button buyButton = (Button) findViewById(R.id.buttonBuy);
		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				buttonClickSound.play();
				showDialog(DIALOG_BUY);
			}
		});

		// decide whether to show the buy button

		if (!Utility.checkPaid(this)) {
			// Unpaid installs see the buy button; INVISIBLE hides it on paid installs but keeps
			// its space in the layout.
			buyButton.setVisibility(View.VISIBLE);
		} else {
			buyButton.setVisibility(View.INVISIBLE);
		}

		// if there are no accounts, starting activity for creating a new
		// account
		if (Idioms.registeredAccounts==0){
			// Runs last, so the create-account screen opens on top of a fully built login screen.
			startCreateAccountActivity();
		}
	}

	private void startTestAndClickActivity(){
		Intent intent = new Intent(this, TestListenAndClickActivity.class);
		startActivity(intent);				
	}

	private void startCreateAccountActivity(){
		Intent intent = new Intent(this, CreateAccountActivity.class);
		startActivity(intent);				
	}

	private void startChooseCategories(){
		Intent intent = new Intent(this, ChooseCategoryActivity.class);
		startActivity(intent);				
	}

	private void startLearningActivity(){
		Intent intent = new Intent(this, LearnActivity.class);
		startActivity(intent);				
	}

	

	/**
	 * Only when no shared speech manager exists does it ask the TTS engine to check its voice
	 * data, using request code 1, which onActivityResult answers. Either way it then asks
	 * SpeakManager for a manager for this activity and stores it in Idioms.speakManager, replacing
	 * any earlier reference.
	 */
	private void initTextToSpeech(){
		if (Idioms.speakManager==null){
			int TTS_DATA_CHECK = 1;
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, TTS_DATA_CHECK);
		}
		Idioms.speakManager = SpeakManager.getSpeakerManager(this, false);
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		// Must equal the request code used in initTextToSpeech, or the check result would be
		// ignored.
		int TTS_DATA_CHECK = 1;
		if (requestCode == TTS_DATA_CHECK) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// TTS data installed 
				Log.d("SpeakManager", "CHECK_VOICE_DATA_PASS passed.");
			} else {
				if (Utility.applyStatistics(this)){
					FlurryAgent.onEvent(FlurryConstants.loginTTSNotInstalled, null);
				}
				// A failed check opens the dialog that offers to install the voice data.
				Log.d("SpeakManager", "CHECK_VOICE_DATA_PASS failed.");
				showDialog(DIALOG_DOWNLOAD_TTS); 
			}
		}
	}

	@Override
	public void onDestroy(){
		// The static reference is not cleared after destroy, so a later onCreate sees it as
		// non-null, skips the voice-data check and simply replaces it.
		if (Idioms.speakManager!=null){
			Idioms.speakManager.destroy();
		}
		if (buttonClickSound != null) {
			buttonClickSound.release();
		}
		super.onDestroy();
	}

	/**
	 * this method returns all the registered accounts
	 * @return
	 */
	private List<UserTO> loadAccounts(){
		List<UserTO> accounts = accountsManager.loadAllAccounts();
		return accounts;
	}

	private void prepareLoginButtons(){
		// Slot i shows account i, and slots past the account count show the create-account label;
		// for example, 2 accounts fill buttons 1 and 2, and buttons 3 to 5 offer account creation.
		// Accounts beyond the fifth get no button.
		List<UserTO> users = accountsManager.loadAllAccounts();
		int registeredUsers = users.size();
		int loginButtonsID[] = { R.id.loginButton1, R.id.loginButton2,
				R.id.loginButton3, R.id.loginButton4, R.id.loginButton5 };
		for (int i = 0; i < LOGIN_BUTTONS_NUMBER; i++) {
			Button loginButton = (Button) findViewById(loginButtonsID[i]);
			if (i < registeredUsers) {
				UserTO user = users.get(i);
				int id = user.getId();
				String username = user.getUsername();
				String learningLang = user.getLearningLanguage();
				String nativeLang = user.getNativeLanguage();
				String richAccountName = Utility.getRichAccountName(username,
						learningLang, nativeLang);
				// Tags are keyed by string resource ids; the click handler reads them back, so the
				// keys here and there must match.
				loginButton.setTag(R.string.idKey, id);
				loginButton.setTag(R.string.usernameKey, richAccountName);
				loginButton.setTag(R.string.learningLangKey, learningLang);
				loginButton.setTag(R.string.nativeLangKey, nativeLang);
				loginButton.setText(richAccountName);
			} else {
				loginButton.setText(R.string.labelCreateAccount);
			}
			// Every slot gets the same listener, and the branch is chosen at click time from the
			// button's tags.
			final LoginActivity activity = this; 
			loginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					buttonClickSound.play();
					// The username tag is set only on account slots, so its presence tells an
					// account button from an empty slot.
					if (v.getTag(R.string.usernameKey) != null) {
						Idioms.learningLanguage = (String) v
								.getTag(R.string.learningLangKey);
						Idioms.nativeLanguage = (String) v
								.getTag(R.string.nativeLangKey);
						// The int id was boxed to an Integer by setTag, so this cast succeeds.
						Idioms.userId = (Integer) v.getTag(R.string.idKey);

						// Flurry analytics
						if (Utility.applyStatistics(activity)){
							Map<String, String> params = new HashMap<String, String>();
							params.put("learningLanguage", Idioms.learningLanguage);
							params.put("nativeLanguage", Idioms.nativeLanguage);
							if (v.getTag(R.string.usernameKey) != null) {
								params.put("accountName", (String) v
										.getTag(R.string.usernameKey));
							}
							FlurryAgent.onEvent(FlurryConstants.login, params);
						}
						Utility.pause(200L);
						// Relies on initTextToSpeech having set Idioms.speakManager in onCreate.
						Idioms.speakManager
								.setRightLanguage(Idioms.learningLanguage);
						startChooseCategories();
					} else {
						if (Utility.applyStatistics(activity)) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("userId", LicenseUtils.getId(activity));
							FlurryAgent.onEvent(FlurryConstants.loginCreateAccount,
									params);
						}
						startCreateAccountActivity();
					}
				}
			});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Called through showDialog with one of the DIALOG_ constants; any other id falls through
		// to the null return.
		switch (id) {
		case DIALOG_MAIN_HELP:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.helpDialogTitle)
					.setMessage(R.string.mainHelp)
					.setNeutralButton(R.string.helpClose,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The handler does nothing because an AlertDialog button
									// already dismisses the dialog when clicked.
									;
								}
							}).create();
			return dialog;

		case DIALOG_ABOUT:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.aboutTitle)
					.setMessage(R.string.about)
					.setNeutralButton(R.string.helpClose,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									;
								}
							}).create();
			return dialog;

		case DIALOG_BUY:
			// Captured as a final local so the button listeners can pass the activity to the
			// statistics and license calls.
			final LoginActivity activity = this;
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.buyTitle)
					.setMessage(R.string.buytext)
					.setPositiveButton(R.string.buyTitle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Logs the choice when statistics are on, then opens the
									// intent built by Utility.getBuyIntent.
									if (Utility.applyStatistics(activity)) {
										Map<String, String> params = new HashMap<String, String>();
										params.put("userId", LicenseUtils
												.getId(activity));
										FlurryAgent.onEvent(
												FlurryConstants.loginDialogBuyShown, params);
									}
									Intent i = Utility.getBuyIntent();
									startActivity(i);
								}
							})
					.setNeutralButton(R.string.buyClose,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The later button only logs the choice; the dialog closes on its own.
							if (Utility.applyStatistics(activity)) {
								Map<String, String> params = new HashMap<String, String>();
								params.put("userId", LicenseUtils
										.getId(activity));
								FlurryAgent.onEvent(
										FlurryConstants.loginDialogBuyLaterShown, params);
							}
						}
					}).create();
			return dialog;
		case DIALOG_DOWNLOAD_TTS:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(R.string.downloadTtsTitle)
					.setMessage(R.string.downloadTtstext)
					.setPositiveButton(R.string.downloadTtsTitle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Opens the platform installer for text-to-speech voice data.
									Intent installIntent = new Intent();
									installIntent
											.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
									startActivity(installIntent);
								}
							}).create();
			return dialog;
		}
		return null;
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Starts a new Flurry session after onStop ended the previous one.
		Utility.startFlurry(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}

	private void populateMenu(Menu menu) {
		menu.add(Menu.NONE, MenuConstants.APP_CLOSE_ID, Menu.FIRST, R.string.menuAppClose)
        .setIcon(R.drawable.ic_menu_exit);
		menu.add(Menu.NONE, MenuConstants.VOLUME_SETTINGS_ID, Menu.FIRST, R.string.menuVolumeSettings)
        .setIcon(R.drawable.ic_menu_preferences);
		// The catalog entry is added only when Utility.applyAppCircle allows it, so
		// FLURRY_CATALOG_ID reaches applyMenuChoice only in that case.
		if (Utility.applyAppCircle(this)) {
			menu.add(Menu.NONE, MenuConstants.FLURRY_CATALOG_ID, Menu.FIRST,
					R.string.menuFlurryCatalog).setIcon(
					R.drawable.ic_menu_more_apps);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids that applyMenuChoice does not handle fall through to the default Activity handling.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	private boolean applyMenuChoice(MenuItem item) {
		Intent i;
		boolean retVal ;
		switch (item.getItemId()) {
		case MenuConstants.APP_CLOSE_ID:
			// Sends the whole task to the background instead of finishing, so this activity and
			// its state stay alive.
			moveTaskToBack(true);
			retVal = true;
			break;
		case MenuConstants.FLURRY_CATALOG_ID:
			FlurryAgent.getAppCircle().openCatalog(this, "hookCatalogLogin");
			retVal = true;
			break;
		// Volume settings open in their own activity on top of this screen.
		case MenuConstants.VOLUME_SETTINGS_ID:
			i = new Intent(this, VolumeActivity.class);
			startActivity(i);
			retVal = true;
            break;
		default:
			retVal = false;
			break;
		}
		return retVal;
	}

	@Override
	protected void onStop() {
		// Pairs with Utility.startFlurry in onCreate or onRestart.
		Utility.stopFlurry(this);
		super.onStop();
	}
}
