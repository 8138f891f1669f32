/*
 * A listening test screen that shows pictures with their native-language labels, speaks a
 * learning-language word, and waits for the user to tap the matching picture. A right tap plays a
 * sound and an animation, then opens TestListenAndWriteActivity for the same step. When that
 * activity returns, the answer is recorded and, after short pauses, the next word in the scene is
 * spoken, the next scene is shown, or the unit ends with a summary dialog. Wrong taps shake the
 * picture and record an error. The methods share the static Idioms.testManager (created in
 * startTest), mTestIndex as the expected picture, the stepAnswered gate, and imageClickedIndex,
 * which passes from animationEnd to onActivityResult.
 */
package com.bravivo.android.idioms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.bravivo.android.idioms.managers.BaseManager;
import com.bravivo.android.idioms.managers.SoundEffectsManager;
import com.bravivo.android.idioms.managers.SpeakManager;
import com.bravivo.android.idioms.managers.TestManager;
import com.bravivo.android.idioms.managers.UnitInfo;

import java.util.HashMap;
import java.util.Map;

import org.acra.ErrorReporter;

/**
 * Implements OnClickListener so that the activity itself receives picture taps, registered in
 * prepareImages; the buttons use their own anonymous listeners.
 */
public class TestListenAndClickActivity extends Activity implements OnClickListener {

	/**
	 * The three sound players are created in onCreate and released in onDestroy, so onDestroy
	 * relies on onCreate having reached the point where they are built.
	 */
	private SoundEffectsManager buttonClickSoundError;
	private SoundEffectsManager buttonClickSound;
	private SoundEffectsManager buttonClickSoundOK;
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_TEST_HELP = 1;
	private static final int DIALOG_END_TEST = 2;
	/**
	 * Read by onCreateDialog when the help dialog is built, and set back to testHelp each time a
	 * scene is shown.
	 */
	private	int	helpMessageId = R.string.testHelp;
	
	/**
	 * Filled by showDialogEndUnit just before the end dialog is requested; it is not set when no
	 * UnitInfo is found.
	 */
	private String dialogEndTestMsg;
	
	private TextView textViewBreadCrumb;
	private Button buttonGotoChooseUnit;
	
	private ImageView imageView1; 
	private ImageView imageView2; 
	private ImageView imageView3; 
	
	private TextView labelNativeLangImage1;
	private TextView labelNativeLangImage2;
	private TextView labelNativeLangImage3;

	private TextView labelImage1;
	private TextView labelImage2;
	private TextView labelImage3;

	private TextView labelWordToTest;
	private TextView messageToUser;
	private Button	buttonRepeatWord;
	
	private ViewGroup	imagesPanel;

	/**
	 * While true, taps on the pictures are ignored; a right tap sets it, and animationEndPart2
	 * clears it again when another word follows in the same scene.
	 */
	private boolean stepAnswered = false;
	
	/**
	 * Static, so it is shared by every instance of this screen and reassigned by each onCreate.
	 */
	private static SpeakManager speakManager;

	/**
	 * One-based position of the picture whose word was last spoken; a tap on the picture at this
	 * position counts as right.
	 */
	private int	mTestIndex;
	/**
	 * Random value appended to trace messages to tell instances of this activity apart in the
	 * logs.
	 */
	private double myId = Math.random();
	/**
	 * Set in animationEnd before the write test starts, and read in onActivityResult to reveal the
	 * learning-language label of that picture.
	 */
	private int imageClickedIndex;

	public TestListenAndClickActivity() {
		BugsHunter.traceD(this , "on constructor" + myId);
	}
	

	
	@Override
	protected void onDestroy() {
		
		buttonClickSound.release();
		buttonClickSoundError.release();
		buttonClickSoundOK.release();
		
		BugsHunter.traceD(this, "TestListenAndClickActivity.onDestroy");
		// Adds a custom entry to the ACRA error reporter, so later crash reports show that this
		// screen was destroyed.
		ErrorReporter error = ErrorReporter.getInstance();
		error.putCustomData("TestListenAndClickActivity.onDestroy", "onDestroy");
		
		super.onDestroy();
	}
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BugsHunter.traceD(this, "onConfigurationChanged");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        // Landscape is requested before super.onCreate and before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		super.onCreate(savedInstanceState);
		
		Utility.startFlurry(this);

		setContentView(R.layout.test_listen_and_click_screen);
		
		// A missing animation resource is only printed; the screen continues without the entrance
		// animation, and imagesPanel is still assigned because findViewById runs first.
		try
		{
			imagesPanel = (ViewGroup) findViewById(R.id.imagesPanel);
	        LayoutAnimationController imagesPanelAnimController =
	                AnimationUtils.loadLayoutAnimation(this, R.anim.test_layout_animation);
	        imagesPanel.setLayoutAnimation(imagesPanelAnimController);
	        imagesPanel.startLayoutAnimation();
	        
		}
		catch(Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		
		buttonClickSoundError = new SoundEffectsManager(this, R.raw.button_error);
		buttonClickSound = new SoundEffectsManager(this, R.raw.button_click);
		buttonClickSoundOK = new SoundEffectsManager(this, R.raw.button_lucky);
		
		speakManager = SpeakManager.getSpeakerManager(this, true);
		
		// grafica
        imageView1 = (ImageView)findViewById(R.id.picture1);
        imageView2 = (ImageView)findViewById(R.id.picture2);
        imageView3 = (ImageView)findViewById(R.id.picture3);
        
        labelImage1 = (TextView)findViewById(R.id.labelImage1);
        labelImage2 = (TextView)findViewById(R.id.labelImage2);
        labelImage3 = (TextView)findViewById(R.id.labelImage3);
        
        labelNativeLangImage1 = (TextView)findViewById(R.id.labelNativeLangImage1);
        labelNativeLangImage2 = (TextView)findViewById(R.id.labelNativeLangImage2);
        labelNativeLangImage3 = (TextView)findViewById(R.id.labelNativeLangImage3);
        
        labelWordToTest = (TextView)findViewById(R.id.labelWordToTest);

        buttonRepeatWord = (Button)findViewById(R.id.ButtonRepeatWord);
        // Replays the word for the current mTestIndex without changing any test state, so it can
        // be tapped any number of times.
        buttonRepeatWord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				buttonClickSound.play();
				
				String textToSpeech = Idioms.testManager.getTextToSpeechForStep(mTestIndex);
				
		        showWordToTest(textToSpeech);
			}
		});

        buttonGotoChooseUnit = (Button)findViewById(R.id.ButtonGotoChooseUnit);
        buttonGotoChooseUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				gotoChooseUnitActivity();
			}
		});
        
        textViewBreadCrumb = (TextView)findViewById(R.id.breadCrumb);
        textViewBreadCrumb.setVisibility(TextView.VISIBLE);
        
        Button btnHelp = (Button)findViewById(R.id.buttonTestHelp);
        btnHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				buttonClickSound.play();
				
				showLearnHelp();
			}
			private void showLearnHelp()
			{
				showDialog(DIALOG_TEST_HELP);
			}
		});
        
        // prepareImages hides the pictures and wires their taps; startTest then makes them visible
        // through showCurrentScene.
        prepareImages();
        
        BugsHunter.traceD(this, "onCreate" + myId);
        // Runs last because it uses every view looked up above.
        startTest();
   
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// Starts the Flurry session again when the spelling test or another screen returns here.
		Utility.startFlurry(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Paired with Utility.startFlurry in onCreate or onRestart, not in onStart.
		Utility.stopFlurry(this);
	}


	
	@Override
	protected void onStart() {
		super.onStart();
		BugsHunter.traceD(this, "onStart");
	}

	/**
	 * Builds a fresh TestManager, clears its session data and selects the unit named in the intent
	 * extras. It then picks the first step, randomizes the unit, shows the scene and speaks the
	 * word, in that order.
	 */
	private void startTest() {
		BugsHunter.traceD(this,"startTest");
		
		Context ctxPaidVersion = Utility.createPackageContextForAddUnits(this);
		Idioms.testManager = TestManager.create(this, ctxPaidVersion, Idioms.nativeLanguage, Idioms.learningLanguage);
		Idioms.testManager.clearSessionData();

		// recuperar información de la actividad llamadora
        Intent intent = getIntent();
        
        // The starting intent must carry extras; with none, getExtras() returns null and this line
        // throws.
        int unitIndex = intent.getExtras().getInt(ChooseCategoryActivity.UNIT_CHOOSED);
        String unitChoosedName = intent.getExtras().getString(ChooseCategoryActivity.UNIT_CHOOSED_NAME);

        Idioms.testManager.chooseUnit(unitIndex, unitChoosedName);
        
        BugsHunter.traceD(this, "inside startTest");
        
		mTestIndex = Idioms.testManager.getFirstRandomStep();
		BugsHunter.traceD(this, "mTestIndex=" + mTestIndex);
		Idioms.testManager.randomizeLearningUnit();
		
		showCurrentScene(); 
		
        String textToSpeech = Idioms.testManager.getTextToSpeechForStep(mTestIndex);
		showWordToTest(textToSpeech);
	}
	
	/**
	 * Starts a new scene: shows its pictures, picks the next random step, speaks its word and
	 * reopens picture taps.
	 */
	private void playTest() {
		showCurrentScene();
		mTestIndex = Idioms.testManager.getNextRandomStep();
		String textToSpeech = Idioms.testManager.getTextToSpeechForStep(mTestIndex);

		showWordToTest(textToSpeech);
		stepAnswered = false;
		
	}

	/**
	 * For each step from 1 to STEP_NUMBER it sets the picture and both labels, keeping the
	 * learning-language label hidden until onActivityResult reveals it for the right picture.
	 */
	private void showCurrentScene() {
		
		updateBreadCrumbs();

		buttonGotoChooseUnit.setVisibility(Button.INVISIBLE);
		
		for (int i = 1; i <= BaseManager.STEP_NUMBER; i++) 
		{
			BitmapDrawable image = Idioms.testManager.getImageForStep(i);
			
			String label = Idioms.testManager.getLabelForStep(i);
			
            ImageView imageToShow = getImageViewPerStep(i);
            imageToShow.setImageDrawable(image);
            imageToShow.setVisibility(ImageView.VISIBLE);
            
            TextView labelToShow = getLabelViewPerStep(i);
            labelToShow.setText(label);
            labelToShow.setVisibility(TextView.INVISIBLE);

            label = Idioms.testManager.getLabelNativeLangForStep(i);
            
            TextView labelNativeLangToShow = getLabelViewNativeLanguagePerStep(i);
            labelNativeLangToShow.setText(label);
            labelNativeLangToShow.setVisibility(TextView.VISIBLE);
		}
		
        // scheduleLayoutAnimation replays the panel's entrance animation on its next layout pass,
        // so each scene animates in as the first one did.
        imagesPanel.scheduleLayoutAnimation();
		
		helpMessageId = R.string.testHelp;
		// showWordToTest shows this button again, and startTest and playTest call it right after
		// this method.
		buttonRepeatWord.setVisibility(Button.INVISIBLE);
	}

	/**
	 * Hides the pictures, both label rows and the repeat button; it is used between scenes and
	 * again before the end dialog.
	 */
	private void cleanScene() 
	{
		for (int i = 1; i <= BaseManager.STEP_NUMBER; i++) 
		{
            ImageView imageToShow = getImageViewPerStep(i);
            imageToShow.setVisibility(ImageView.INVISIBLE);
            
            TextView labelToShow = getLabelViewPerStep(i);
            labelToShow.setVisibility(TextView.INVISIBLE);

		}
		labelNativeLangImage1.setVisibility(TextView.INVISIBLE);
		labelNativeLangImage2.setVisibility(TextView.INVISIBLE);
		labelNativeLangImage3.setVisibility(TextView.INVISIBLE);
		labelImage1.setVisibility(TextView.INVISIBLE);
		labelImage2.setVisibility(TextView.INVISIBLE);
		labelImage3.setVisibility(TextView.INVISIBLE);
		buttonRepeatWord.setVisibility(Button.INVISIBLE);
	}

	/**
	 * Maps a step to its label view: 1 gives labelImage1, 2 gives labelImage2, and any other
	 * value, including 0 or 4, gives labelImage3; the next two helpers follow the same rule.
	 */
	private TextView getLabelViewPerStep(int step) 
	{
		TextView labelImage;
		switch (step) {
		case 1:
				labelImage = labelImage1;
			break;
		case 2:
				labelImage = labelImage2;
			break;
		default:
				labelImage = labelImage3;
			break;
		}
		return labelImage;
	}
	private TextView getLabelViewNativeLanguagePerStep(int step) 
	{
		TextView labelImage;
		switch (step) {
		case 1:
				labelImage = labelNativeLangImage1;
			break;
		case 2:
				labelImage = labelNativeLangImage2;
			break;
		default:
				labelImage = labelNativeLangImage3;
			break;
		}
		return labelImage;
	}
	private ImageView getImageViewPerStep(int step) 
	{
		ImageView imageToShow;
		switch (step) {
		case 1:
				imageToShow = imageView1;
			break;
		case 2:
				imageToShow = imageView2;
			break;
		default:
				imageToShow = imageView3;
			break;
		}
		return imageToShow;
	}

	/**
	 * Pictures start hidden and made clickable, with this activity as their listener; onClick
	 * tells them apart in getIndexFromImage.
	 */
	private void prepareImages() 
	{
        imageView1.setVisibility(ImageView.INVISIBLE);
        imageView1.setClickable(true);
        imageView1.setFocusable(true);
        imageView1.setOnClickListener(this);
        
        imageView2.setVisibility(ImageView.INVISIBLE);
        imageView2.setClickable(true);
        imageView2.setFocusable(true);
        imageView2.setOnClickListener(this);
        
        imageView3.setVisibility(ImageView.INVISIBLE);
        imageView3.setClickable(true);
        imageView3.setFocusable(true);
        imageView3.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		if (!stepAnswered)
		{
			// For example, if the word for step 2 was spoken, mTestIndex is 2: tapping imageView2
			// gives index 2 and is right, while tapping imageView3 gives 3 and records an error
			// against step 2.
			int index = getIndexFromImage(v);
			if (index == mTestIndex)
			{
				// one right tap opens the spelling test once
				stepAnswered = true;
				manageRightAnswer(this, v, index);
			}
			else
			{
				manageWrongAnswer(v, mTestIndex);
			}
		}
	}

	/**
	 * Compares by identity, so any view other than pictures 1 and 2 maps to 3.
	 */
	private int getIndexFromImage(View v) 
	{
		int index;
		if (v == imageView1)
		{
			index = 1;
		}
		else if (v == imageView2)
		{
			index = 2;
		}
		else
		{
			index = 3;
		}
		return index;
	}

	/**
	 * The repeat button is shown whether or not speech is available; the word is spoken only when
	 * speakerOK reports true.
	 */
	private void showWordToTest(String textToSpeech) 
	{
		boolean speakerOK = speakManager.speakerOK();
		
		buttonRepeatWord.setVisibility(Button.VISIBLE);

		if (speakerOK)
		{
			speakManager.speak(textToSpeech);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Runs for every request code and reveals the label of imageClickedIndex, set in
		// animationEnd before the child was started; only writeTestRequestCode advances the test.
		TextView labelToShow = getLabelViewPerStep(imageClickedIndex);
        labelToShow.setVisibility(TextView.VISIBLE);
        
		if (requestCode == IdiomsConstants.writeTestRequestCode)
		{
			animationEndPart2(resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Plays the success sound and runs the right_answer animation on the tapped picture; the write
	 * test is started from the animation's end callback, so the screen changes only after the
	 * animation finishes.
	 */
	private void manageRightAnswer(final Context ctx, final View v, final int index) 
	{
		
		
		buttonClickSoundOK.play();
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_answer);
		anim.setAnimationListener(new Animation.AnimationListener() 
		{
			public void onAnimationStart(Animation _animation) {
			}

			public void onAnimationRepeat(Animation _animation) {
			}

			public void onAnimationEnd(Animation _animation) {
				animationEnd(ctx, index);
			}
		});
		v.startAnimation(anim);
		Log.d("Idioms", "manageRightAnswer. startAnimation");
	}

	private void animationEnd(Context ctx, final int index) 
	{
		Log.d("Idioms", "manageRightAnswer. animationEnd");
		// Stored in a field because the result comes back in onActivityResult, which does not
		// receive the index.
		imageClickedIndex = index;
		TextView labelNativeLangImage = getLabelViewNativeLanguagePerStep(imageClickedIndex);
		labelNativeLangImage.setVisibility(TextView.VISIBLE);
		
		int actualUnit = Idioms.testManager.getActualUnit();
		String unitChoosedName = Idioms.testManager.getActualUnitName();

        // Passes the current unit and the answered step, so the write test works on the same word.
        Intent _intent = new Intent(ctx, TestListenAndWriteActivity.class);
        
        _intent.putExtra (ChooseCategoryActivity.UNIT_CHOOSED, actualUnit);
        _intent.putExtra (ChooseCategoryActivity.UNIT_CHOOSED_NAME, unitChoosedName);
        _intent.putExtra (ChooseCategoryActivity.UNIT_STEP, index);
        
        // The request code must match the check in onActivityResult.
        startActivityForResult(_intent, IdiomsConstants.writeTestRequestCode);
	}

	/**
	 * Records the answer with the write test's resultCode and keeps taps blocked. After 1000 ms it
	 * asks for the next step in the scene. When none is left it clears the scene, and 2000 ms
	 * later it either shows the next scene or, after the last one, updates the tested counter and
	 * shows the end dialog.
	 */
	private void animationEndPart2(int result)
	{
		// The child activity's resultCode is passed to the manager unchanged.
		Idioms.testManager.rightAnswer(mTestIndex, result, Idioms.userId, Idioms.unit.getId());
		
		stepAnswered = true;
		
		// The pauses wait on the screen's own queue, so the screen is drawn and stays live
		// meanwhile; taps on the pictures are ignored until stepAnswered is cleared.
		imagesPanel.postDelayed(new Runnable() {
			public void run() {
				int indexTest = Idioms.testManager.getNextRandomStep();
				
				// -1 from getNextRandomStep means every step of this scene has been asked.
				if (indexTest != -1)
				{
					stepAnswered = false;
					mTestIndex = indexTest;
					
					String textToSpeech = Idioms.testManager.getTextToSpeechForStep(mTestIndex);

					showWordToTest(textToSpeech);
				}
				else
				{
					Log.d("Idioms", "manageRightAnswer. scene finished");
					
					cleanScene();
					
					imagesPanel.postDelayed(new Runnable() {
						public void run() {
							// nextScene returns false once no scene is left, which ends the unit.
							if (Idioms.testManager.nextScene())
							{
								playTest();
							}
							else
							{
								Idioms.testManager.updateTestedCounter(Idioms.userId, Idioms.unit.getId());
								
								cleanScene();
								// Unit finished
								showDialogEndUnit();
							}
						}
					}, 2000);
				}
			}
		}, 1000);
	}
	/**
	 * Builds the summary of total, listening and writing errors for the unit. When statistics are
	 * enabled it also sends those counts, the languages, the user id and the unit title as a
	 * Flurry event.
	 */
	private void showDialogEndUnit() 
	{
		UnitInfo unitInfo = Idioms.testManager.retrieveUnitInfo(Idioms.unit.getId());

		if (unitInfo != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Total errors:" + unitInfo.getTotalErrors()).append("\n");
			sb.append("listening errors:" + unitInfo.getListeningErrors()).append("\n");
			sb.append("writing errors:" + unitInfo.getWritingErrors());
			
			dialogEndTestMsg = sb.toString() + "\n" + "-------" + "\n" + "Choose an other Unit";
			
			if (Utility.applyStatistics(this))
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("total errors", Integer.toString(unitInfo.getTotalErrors()));
				params.put("listening errors", Integer.toString(unitInfo.getListeningErrors()));
				params.put("writing errors", Integer.toString(unitInfo.getWritingErrors()));
				params.put("learnedCounter", Integer.toString(unitInfo.getLearnedCounter()));
				params.put("testedCounter", Integer.toString(unitInfo.getTestedCounter()));
				
				params.put("learningLang", Idioms.learningLanguage);
				params.put("nativeLang", Idioms.nativeLanguage);
				
				params.put("userId", LicenseUtils.getId(this));

				if (Idioms.unit != null)
				{
					params.put("unitName", Idioms.unit.getTitle());
				}
				FlurryAgent.onEvent(FlurryConstants.unitTestCompleted, params);
				
			}
		}
		// The dialog is requested even when unitInfo is null, in which case dialogEndTestMsg keeps
		// whatever value it already had.
		showDialog(DIALOG_END_TEST);
	}

	/**
	 * The error is recorded only when the shake animation ends, and against the expected step
	 * testIndex, not the picture tapped.
	 */
	private void manageWrongAnswer(final View v, final int testIndex) 
	{
		buttonClickSoundError.play();
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.wrong_answer);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation _animation) {
			}

			public void onAnimationRepeat(Animation _animation) {
			}

			public void onAnimationEnd(Animation _animation) {
				Idioms.testManager.wrongAnswer(testIndex, Idioms.userId, Idioms.unit.getId());
			}
		});
		// stepAnswered stays false, so the user can keep tapping; each wrong tap records its own
		// error when its animation ends.
		v.startAnimation(anim);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		populateMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	private void populateMenu(Menu menu) {
		
		// The item ids must match the cases in applyMenuChoice; all share Menu.FIRST, so
		// they keep insertion order.
		menu.add(Menu.NONE, MenuConstants.HOME_ID, Menu.FIRST, R.string.menuHome).setIcon(R.drawable.ic_menu_home);
		menu.add(Menu.NONE, MenuConstants.GOTO_LEARN_ID, Menu.FIRST, R.string.menuGotoLearn).setIcon(R.drawable.ic_menu_test);
		menu.add(Menu.NONE, MenuConstants.CHOOSE_UNIT_ID, Menu.FIRST, R.string.menuGotoChooseUnit).setIcon(R.drawable.ic_menu_choose_unit);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Falls back to the framework only when applyMenuChoice did not recognize the item id.
		return applyMenuChoice(item) || super.onOptionsItemSelected(item);
	}

	private boolean applyMenuChoice(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		
		
		case MenuConstants.HOME_ID:
			gotoLoginActivity(); 
			break;
		case MenuConstants.GOTO_LEARN_ID:
			gotoLearnActivity();
			break;
		case MenuConstants.CHOOSE_UNIT_ID:
			gotoChooseUnitActivity();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}		

	/**
	 * The navigation helpers start the target activity without calling finish, so this screen
	 * stays on the back stack.
	 */
	private void gotoChooseUnitActivity() 
	{
        Intent i = new Intent(this, ChooseCategoryActivity.class);
        startActivity(i);
	}
	private void gotoLoginActivity() 
	{
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
	}
	/**
	 * Passes the unit currently under test, so the learn screen opens on the same unit.
	 */
	private void gotoLearnActivity() 
	{
        Intent i = new Intent(this, LearnActivity.class);
        
        int unitChoosed = Idioms.testManager.getActualUnit();
        String unitChoosedName = Idioms.testManager.getActualUnitName();
        
        i.putExtra (ChooseCategoryActivity.UNIT_CHOOSED, unitChoosed);
        i.putExtra (ChooseCategoryActivity.UNIT_CHOOSED_NAME, unitChoosedName);
        
        startActivity(i);
	}

	/**
	 * The framework calls this only the first time each id is shown and reuses the dialog
	 * afterwards, so helpMessageId and dialogEndTestMsg are read at that first showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		AlertDialog d;
		switch (id) 
		{
		case DIALOG_TEST_HELP:
			d = new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.helpDialogTitle)
			.setMessage(helpMessageId)
			.setNeutralButton(R.string.helpClose, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		case DIALOG_END_TEST:
			d = new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.testFinishedTitle)
			.setMessage(dialogEndTestMsg)
			.setNeutralButton(R.string.gotoChooseUnit, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) {
					gotoChooseUnitActivity();
				}
			})
			.create();
			break;
		default:
			d=null;
			break;
		}
		return d;
	}
	/**
	 * Shows the position as actualScene/SCENE_NUMBER; for example, actual scene 2 is shown as "2/"
	 * followed by the total number of scenes.
	 */
	private void updateBreadCrumbs() 
	{
		int actualScene = Idioms.testManager.getActualScene();
		int totalScenes = BaseManager.SCENE_NUMBER;
		
		textViewBreadCrumb.setText(actualScene + "/" + totalScenes);

	}
	
	
	/**
	 * Back, home and search return false without going to super, so Activity's default handling of
	 * those keys is skipped; every other key is passed to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_SEARCH:
			handled = true;
			break;
		}
		if (!handled) 
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
