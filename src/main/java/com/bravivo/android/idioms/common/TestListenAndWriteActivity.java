/*
 * Runs a spelling test for one step: it shows a picture and the native-language word, puts the
 * learning-language word's letters on up to 24 buttons in shuffled order, and the user must tap
 * them in word order. onCreate builds the shared test manager and calls initTest, which masks the
 * word and calls drawCharacterButtons. onClick checks each tap against the letter at
 * characterToGuessIndex, moves the index forward, and spends allowedErrors on wrong taps. When no
 * errors are left, testFailed is set and the buttons are redrawn in word order as the solution, so
 * finishing the word then returns writeTestFailed instead of writeTestOk. Flurry events are sent
 * only when Utility.applyStatistics is true.
 */
package com.bravivo.android.idioms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.bravivo.android.idioms.managers.SoundEffectsManager;
import com.bravivo.android.idioms.managers.TestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestListenAndWriteActivity extends Activity implements OnClickListener {

	/**
	 * Starting value for allowedErrors. With 1, the first wrong tap drops allowedErrors to 0 and
	 * shows "Remaining attempts:0"; the second wrong tap finds 0 and fails the test.
	 */
	private static int maxAllowedErrors = 1; ///TUNE ME!!!!
	/**
	 * Passed to showDialog by the help button and matched in onCreateDialog.
	 */
	private static final int DIALOG_TEST_HELP = 1;

	private ImageView testingImageView; // drawn picture
	private TextView tvNativeLangWord; // native language word
	private TextView tvLearningLangWord; // learning language word

	private String learnLangWord; // learning word in form of string
	/**
	 * Holds the word's characters in button order, shuffled unless the solution is shown;
	 * displayGuessedCharacter overwrites entries from the front, so the first index+1 entries
	 * always spell the guessed prefix.
	 */
	private List<Character> wordToGuessList;
	/**
	 * Index into learnLangWord of the next letter that must be tapped; initTest resets it to 0.
	 */
	private int characterToGuessIndex; // what character must be true guessed
	private int allowedErrors = maxAllowedErrors;
	/**
	 * Once set, nothing in this class clears it, so it decides the result code for both skipping
	 * and completing the word.
	 */
	private boolean testFailed; // true if during single test user has used
								// up all allowed errors
	private int step; // which test

	private SoundEffectsManager buttonClickSound;
	private SoundEffectsManager buttonClickSoundError;
	private SoundEffectsManager buttonClickSoundOK;
	private Button buttonSkipTest;
	private Button buttonHint;

	@Override
	protected void onDestroy() {
		// Releases the three sound managers created in onCreate.
		buttonClickSound.release();
		buttonClickSoundError.release();
		buttonClickSoundOK.release();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		// Ends the Flurry session started in onCreate; both calls do nothing when applyStatistics
		// is false.
		Utility.stopFlurry(this);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before super.onCreate and setContentView, so the landscape
		// layout is used from the start.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);

		Utility.startFlurry(this);

		setContentView(R.layout.test_listen_and_write_screen);
		buttonClickSoundError = new SoundEffectsManager(this, R.raw.button_error);
		buttonClickSound = new SoundEffectsManager(this, R.raw.button_click);
		buttonClickSoundOK = new SoundEffectsManager(this, R.raw.button_lucky);

		// Adding click listener
		final Activity activity = this;
		buttonHint = (Button) findViewById(R.id.ButtonHint);
		buttonHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClickSound.play();
				// Shows the next expected letter. The hint button is disabled after one use and
				// nothing here enables it again, so only one hint is given per screen.
				char chToGuess = learnLangWord.charAt(characterToGuessIndex);
				String msg = String.valueOf(chToGuess);
				Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
				toast.show();
				buttonHint.setEnabled(false);
			}
		});

		buttonSkipTest = (Button) findViewById(R.id.ButtonSkipTest);
		buttonSkipTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClickSound.play();

				// Skip events carry the user id, the unit title when a unit is set, and the word.
				if (Utility.applyStatistics(activity)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", LicenseUtils.getId(activity));
					if (Idioms.unit != null)
						params.put("unitName", Idioms.unit.getTitle());
					params.put("word", learnLangWord);

					FlurryAgent.onEvent(FlurryConstants.writtenTestSkipped, params);
				}

				// A user who already failed gets writeTestFailed even when skipping, so skipping
				// cannot hide a failure.
				if (testFailed)
					setResult(IdiomsConstants.writeTestFailed);
				else
					setResult(IdiomsConstants.writeTestSkipped);
				finish();
			}
		});

		Button btnHelp = (Button) findViewById(R.id.buttonTestHelp);
		btnHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClickSound.play();
				showDialog(DIALOG_TEST_HELP);
			}
		});

		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		step = b.getInt(ChooseCategoryActivity.UNIT_STEP);

		// Replaces the shared static Idioms.testManager; initTest reads the word from this same
		// instance.
		Idioms.testManager = TestManager.create(this, null, Idioms.nativeLanguage,
				Idioms.learningLanguage);
		// Image for test
		testingImageView = (ImageView) findViewById(R.id.testingPicture);
		// Skipped when the layout has no testingPicture view.
		if (testingImageView != null) {
			BitmapDrawable bitmapDrawable = Idioms.testManager.getImageForStep(step);
			testingImageView.setImageDrawable(bitmapDrawable);
		}

		tvNativeLangWord = (TextView) findViewById(R.id.tvNativeLangWord);
		String nativeLangWord = Idioms.testManager.getLabelNativeLangForStep(step);
		tvNativeLangWord.setText(nativeLangWord);

		tvLearningLangWord = (TextView) findViewById(R.id.tvLearnLangWord);

		testFailed = false;
		// Starts the first round with shuffled buttons.
		initTest(step, false);

	}

	private void initTest(int step, boolean showSolution) {
		// Masks the word with one underscore per character, so "cat" shows "___", then draws the
		// buttons. With showSolution true the buttons keep the word's order.
		learnLangWord = Idioms.testManager.getLabelForStep(step);

		// is word too long for the available buttons?
		int len = learnLangWord.length();
		// Only the buttons btnWrite1 to btnWrite24 are mapped, so a longer word ends the screen
		// with writeTestSkipped.
		if (len > 24) {
			setResult(IdiomsConstants.writeTestSkipped);
			finish();
		}
		// replace all characters by _
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			sb.append("_");
		}
		tvLearningLangWord.setText(sb.toString());

		// get Buttons and set character on them
		drawCharacterButtons(this, learnLangWord, showSolution);
		characterToGuessIndex = 0;

	}

	private void drawCharacterButtons(Activity activity, String word, boolean showSolution) {
		// Get learnLangWord and set it on buttons
		int len = word.length();
		// Rebuilt on every call, so a redraw after failure starts again from the plain word.
		wordToGuessList = new ArrayList<Character>();
		for (int j = 0; j < len; j++) {
			char ch = word.charAt(j);
			wordToGuessList.add(ch);
		}
		// Shuffled only for the real test; the solution view keeps letters in order so the user
		// can tap them left to right.
		if (showSolution == false)
			Collections.shuffle(wordToGuessList);
		// Position i uses button btnWrite(i+1), and default covers position 24. Buttons past the
		// word's length are not touched here and keep the visibility they already have.
		for (int i = 0; i < len; i++) {
			int buttonId = 0;
			// map buttons IDs
			switch (i + 1) {
			case 1:
				buttonId = R.id.btnWrite1;
				break;
			case 2:
				buttonId = R.id.btnWrite2;
				break;
			case 3:
				buttonId = R.id.btnWrite3;
				break;
			case 4:
				buttonId = R.id.btnWrite4;
				break;
			case 5:
				buttonId = R.id.btnWrite5;
				break;
			case 6:
				buttonId = R.id.btnWrite6;
				break;
			case 7:
				buttonId = R.id.btnWrite7;
				break;
			case 8:
				buttonId = R.id.btnWrite8;
				break;
			case 9:
				buttonId = R.id.btnWrite9;
				break;
			case 10:
				buttonId = R.id.btnWrite10;
				break;
			case 11:
				buttonId = R.id.btnWrite11;
				break;
			case 12:
				buttonId = R.id.btnWrite12;
				break;
			case 13:
				buttonId = R.id.btnWrite13;
				break;
			case 14:
				buttonId = R.id.btnWrite14;
				break;
			case 15:
				buttonId = R.id.btnWrite15;
				break;
			case 16:
				buttonId = R.id.btnWrite16;
				break;
			case 17:
				buttonId = R.id.btnWrite17;
				break;
			case 18:
				buttonId = R.id.btnWrite18;
				break;
			case 19:
				buttonId = R.id.btnWrite19;
				break;
			case 20:
				buttonId = R.id.btnWrite20;
				break;
			case 21:
				buttonId = R.id.btnWrite21;
				break;
			case 22:
				buttonId = R.id.btnWrite22;
				break;
			case 23:
				buttonId = R.id.btnWrite23;
				break;
			default:
				buttonId = R.id.btnWrite24;
				break;
			}
			Button button = (Button) findViewById(buttonId);
			button.setVisibility(View.VISIBLE);
			// Enabling again is needed on a redraw after failure, because correct taps disabled
			// buttons earlier.
			button.setEnabled(true);
			Character ch = wordToGuessList.get(i);
			button.setText(ch.toString());
			button.setOnClickListener(this);

		}
	}

	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		// Only the button's label is compared, so with repeated letters any matching button is
		// accepted; for "moon" either "o" button works for both positions.
		CharSequence ch = button.getText();
		char chToGuess = learnLangWord.charAt(characterToGuessIndex);

		if (ch.charAt(0) == chToGuess) { // true selection
			buttonClickSound.play();
			displayGuessedCharacter(button);
			button.setEnabled(false); // disable guessed character button
			// An index below length-1 means letters remain. On the last letter the result depends
			// on testFailed.
			if (characterToGuessIndex < (learnLangWord.length() - 1)) { // if
																		// not
																		// all
				characterToGuessIndex++; // chars were guess get next
			} // and make our test finished or failed:
			else if (testFailed == false) { // test is passed
				buttonClickSoundOK.play();
				Toast toast = Toast.makeText(this, "Congratulations.Test passed!", Toast.LENGTH_SHORT);
				toast.show();
				if (Utility.applyStatistics(this)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", LicenseUtils.getId(this));
					if (Idioms.unit != null)
						params.put("unitName", Idioms.unit.getTitle());
					params.put("word", learnLangWord);

					FlurryAgent.onEvent(FlurryConstants.writtenTestSuccess, params);
				}
				setResult(IdiomsConstants.writeTestOk);
				finish();
			} else { // test was failed before
				// The user completed the shown solution after failing, so the result stays failed.
				setResult(IdiomsConstants.writeTestFailed);
				finish();
			}

		} else { // wrong selection
			buttonClickSoundError.play();
			// Checked before decrementing, so allowedErrors never goes below 0.
			if (allowedErrors == 0) {
				Toast toast = Toast.makeText(this, "Test failed!", Toast.LENGTH_LONG);
				toast.show();
				
				testFailed = true;

				if (Utility.applyStatistics(this)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", LicenseUtils.getId(this));
					if (Idioms.unit != null)
						params.put("unitName", Idioms.unit.getTitle());
					params.put("word", learnLangWord);

					FlurryAgent.onEvent(FlurryConstants.writtenTestFailed, params);
				}

				// Redraws the solution in order and resets the index to 0; allowedErrors stays 0,
				// so each later wrong tap repeats this path.
				initTest(step, true);
			} else {
				allowedErrors--;
				Toast toast = Toast.makeText(this, "Remaining attempts:" + allowedErrors, Toast.LENGTH_LONG);
				toast.show();
			}

		}
	}

	private void displayGuessedCharacter(Button button) {
		CharSequence ch = button.getText();
		// The tapped letter equals the expected one here, so the list's front holds the word's
		// prefix.
		wordToGuessList.set(characterToGuessIndex, ch.charAt(0));
		StringBuffer sb = new StringBuffer();
		// Only the guessed prefix is shown, so the remaining underscores disappear; after two
		// letters of "cat" the text is "ca".
		for (int i = 0; i < characterToGuessIndex + 1; i++) {
			sb.append(wordToGuessList.get(i));
		}
		tvLearningLangWord.setText(sb.toString());

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than DIALOG_TEST_HELP returns null.
		Dialog dialog = null;

		switch (id) {
		case (DIALOG_TEST_HELP):

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.helpDialogTitle).setMessage(R.string.writingTestHelp).setNeutralButton(R.string.helpClose,
			         new DialogInterface.OnClickListener() {
			             // The listener is empty because the neutral button only needs to close
			             // the dialog.
			             public void onClick(DialogInterface dialog, int id) {
			             }
			         });
			
			dialog = builder.create();
			break;
		}

		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home, Back and Search return false without reaching super.onKeyDown. All other keys get
		// the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_SEARCH:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
