/*
 * Runs a landscape learning screen that walks the unit named in the launching intent through
 * scenes of three pictures, one picture per step. onCreate builds LearnManager for that unit,
 * wires the buttons and runs learnStepAnimation for the first step. Each animation shows the image
 * for the manager's current step. When it ends, the labels are filled in, the phrase is spoken and
 * stored on the image, and the manager's finished flags decide which navigation button appears and
 * which help text applies. Tapping an image replays its phrase, and the test button or menu opens
 * the test activity with the same unit extras.
 */
package com.bravivo.android.idioms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.bravivo.android.idioms.managers.BaseManager;
import com.bravivo.android.idioms.managers.LearnManager;
import com.bravivo.android.idioms.managers.SoundEffectsManager;
import com.bravivo.android.idioms.managers.SpeakManager;
import com.bravivo.android.idioms.managers.UnitManager;
import com.bravivo.android.idioms.managers.UnitTO;

import java.util.HashMap;
import java.util.Map;

public class LearnActivity extends Activity implements OnClickListener {

	/**
	 * Static, so it is shared by every instance of this activity; each onCreate replaces it, and
	 * the last one created wins.
	 */
	private static LearnManager learnManager;
	private static UnitManager unitManager;
	/**
	 * Dialog ids passed to showDialog/removeDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_LEARNING_UNIT_FINISHED = 1;
	private static final int DIALOG_LEARN_HELP = 2;
	private static final int DIALOG_BUY = 3;
	private TextView messageToUser;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private TextView labelImage1;
	private TextView labelImage2;
	private TextView labelImage3;
	private TextView labelNativeLangImage1;
	private TextView labelNativeLangImage2;
	private TextView labelNativeLangImage3;
	private ViewGroup container;
	ViewGroup imagesPanel;
	private Button buttonNextStep;
	private Button buttonNextScene;
	private Button buttonStartTest;
	private TextView textViewBreadCrumb;
	/**
	 * String resource shown by the help dialog. Each step animation resets it to the step
	 * instruction, the end of a scene sets the next-scene hint, and the end of the unit sets the
	 * go-to-test hint.
	 */
	private int helpMessageId = R.string.learnHelpStepInstruction;
	SoundEffectsManager buttonClickSound;

	@Override
	protected void onDestroy() {
		// The click sound is released here and is created again only in the next onCreate.
		buttonClickSound.release();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Landscape is requested before the layout is inflated, so the landscape layout is the one
		// used.
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_main_screen);
		buttonClickSound = new SoundEffectsManager(this, R.raw.button_click);
		// Kept in the static Idioms field, so onClick can replace it when the speaker is not
		// ready.
		Idioms.speakManager = SpeakManager.getSpeakerManager(this, false);

		// Get unit id clicked
		int unitChoosed;
		String unitChoosedName;
		Intent intent = getIntent();
		// getExtras() returns null when the intent carries no extras, so starting this activity
		// without the unit id and name throws a NullPointerException here.
		unitChoosed = intent.getExtras().getInt(ChooseCategoryActivity.UNIT_CHOOSED);
		unitChoosedName = intent.getExtras().getString(ChooseCategoryActivity.UNIT_CHOOSED_NAME);

		// Both managers get this second context, so they can read units supplied by the paid
		// add-on package.
		Context ctxPaidVersion = Utility.createPackageContextForAddUnits(this);

		learnManager = new LearnManager(this, ctxPaidVersion, Idioms.nativeLanguage, Idioms.learningLanguage);
		// Must run before learnStepAnimation, whose getters read the chosen unit's current step.
		learnManager.chooseUnit(unitChoosed, unitChoosedName);
		unitManager = new UnitManager(this, ctxPaidVersion, Idioms.nativeLanguage, Idioms.learningLanguage);

		imageView1 = (ImageView) findViewById(R.id.picture1);
		imageView2 = (ImageView) findViewById(R.id.picture2);
		imageView3 = (ImageView) findViewById(R.id.picture3);
		container = (ViewGroup) findViewById(R.id.container);
		labelImage1 = (TextView) findViewById(R.id.labelImage1);
		labelImage2 = (TextView) findViewById(R.id.labelImage2);
		labelImage3 = (TextView) findViewById(R.id.labelImage3);
		labelNativeLangImage1 = (TextView) findViewById(R.id.labelNativeLangImage1);
		labelNativeLangImage2 = (TextView) findViewById(R.id.labelNativeLangImage2);
		labelNativeLangImage3 = (TextView) findViewById(R.id.labelNativeLangImage3);

		// The buy banner appears only when the first banner check returns false and showBannerPro
		// returns true.
		if (!Utility.showBannerMobFox(this) && Utility.showBannerPro(this)) {
			final Activity activity = this;
			// Show the banner that leads to buying the paid version
			ImageView bannerPro = (ImageView) findViewById(R.id.banner_pro);
			bannerPro.setClickable(true);
			bannerPro.setVisibility(View.VISIBLE);

			bannerPro.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					buttonClickSound.play();
					// The statistics event is sent only when statistics apply, but the buy intent
					// is launched in either case.
					if (Utility.applyStatistics(activity)) {
						Map<String,String> params = new HashMap<String,String>();
						String userId = LicenseUtils.getId(activity);
						params.put("userId", userId);
						FlurryAgent.onEvent(FlurryConstants.clickedBannerBuyOnLearnActivity,params);
					}
					Intent buyIntent = Utility.getBuyIntent();
					startActivity(buyIntent);
				}
			});
		}

		//put buttons to go to next step invisible
		// The navigation buttons start hidden; only the end of a step animation makes them
		// visible.
		buttonNextStep = (Button) findViewById(R.id.ButtonNextStep);
		buttonNextStep.setVisibility(View.INVISIBLE);
		buttonNextScene = (Button) findViewById(R.id.ButtonNextScene);
		buttonNextScene.setVisibility(View.INVISIBLE);
		buttonStartTest = (Button) findViewById(R.id.ButtonStartTest);
		buttonStartTest.setVisibility(View.INVISIBLE);
		textViewBreadCrumb = (TextView) findViewById(R.id.breadCrumb);
		textViewBreadCrumb.setVisibility(View.VISIBLE);

		//prepare listeners to buttons
		buttonNextStep.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				buttonClickSound.play();
				// Load animation to actual step and update actual step
				if (true == learnManager.nextStep()) {
					learnStepAnimation();
				}
			}
		});
		buttonNextScene.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				buttonClickSound.play();
				// On a new scene the previous three pictures and labels are hidden first, so only
				// the new scene's first step is visible.
				if (true == learnManager.nextScene()) {
					cleanScene();
					buttonNextScene.setVisibility(View.INVISIBLE);
					learnStepAnimation();

				}
			}
		});
		buttonStartTest.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				buttonClickSound.play();
				startTest();
			}
		});

		Button btnHelp = (Button)findViewById(R.id.buttonLearnHelp);
		btnHelp.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				buttonClickSound.play();
				showLearnHelp();
			}

			private void showLearnHelp() {
				// built anew, so that it shows the message for the current state
				removeDialog(DIALOG_LEARN_HELP);
				showDialog(DIALOG_LEARN_HELP);
			}
		});

		// Hides the three images and attaches the click handler before the first animation makes
		// one of them visible.
		prepareImages();

		container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		// Presents the first step of the chosen unit.
		learnStepAnimation();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Only hides the views; their drawables, texts and tags stay until the next step overwrites
	 * them.
	 */
	protected void cleanScene() {
		// method to clean every view with image or text in scenes

		imageView1.setVisibility(View.INVISIBLE);
		imageView2.setVisibility(View.INVISIBLE);
		imageView3.setVisibility(View.INVISIBLE);

		labelImage1.setVisibility(View.INVISIBLE);
		labelImage2.setVisibility(View.INVISIBLE);
		labelImage3.setVisibility(View.INVISIBLE);

		labelNativeLangImage1.setVisibility(View.INVISIBLE);
		labelNativeLangImage2.setVisibility(View.INVISIBLE);
		labelNativeLangImage3.setVisibility(View.INVISIBLE);
	}

	private void learnStepAnimation() {

		// These values are read once, before the animation starts, and captured as finals for the
		// end listener.
		final BitmapDrawable imageToShow = learnManager.getImageForCurrentLearnStep();
		final String labelText = learnManager.getLabelForCurrentLearnStep();
		final String textToSpeech = learnManager.getTextToSpeechForCurrentLearnStep();
		final String labelTextNativeLang = learnManager.getLabelNativeLangForCurrentLearnStep();
		this.updateBreadCrumbs();

		// Picks which of the three slots this step fills, from the manager's current step number.
		final ImageView stepImageView = this.getCurrentImageView();

		Animation presentImageAnim;

		stepImageView.setImageDrawable(imageToShow);

		stepImageView.setVisibility(View.VISIBLE);
		presentImageAnim = AnimationUtils.loadAnimation(this, R.anim.present_image); // do this after set to visible

		presentImageAnim.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// The label slot is looked up again at animation end. The next-step button is
				// hidden in onAnimationStart, so the step normally has not changed in between.
				final TextView stepLabelImage = getCurrentTextView();
				stepLabelImage.setText(labelText);
				stepLabelImage.setVisibility(View.VISIBLE);

				final TextView stepLabelNativeLangImage = getCurrentNativeLangTextView();
				stepLabelNativeLangImage.setText(labelTextNativeLang);
				stepLabelNativeLangImage.setVisibility(View.VISIBLE);


				// The phrase is kept as the view's tag so that onClick can speak it again when the
				// image is tapped. Before this point a tap finds no tag.
				stepImageView.setTag(textToSpeech);

				helpMessageId = R.string.learnHelpStepInstruction;

				if (Idioms.speakManager.speakerOK()) {
					Idioms.speakManager.speak(textToSpeech);
				}
				// Not finished step → show Next Step. Finished step but not finished scene → show
				// Next Scene and the next-scene help text. Both finished → unitLearningFinished.
				if (!learnManager.learnStepFinished()) {
					buttonNextStep.setVisibility(View.VISIBLE);
				} else {
					buttonNextStep.setVisibility(View.INVISIBLE);
					if (!learnManager.learnSceneFinished()){
						buttonNextScene.setVisibility(View.VISIBLE);
						helpMessageId = R.string.learnHelpGotoNextScene;
						updateBreadCrumbs();
					} else
						unitLearningFinished();
				}
			}

			public void onAnimationRepeat(Animation _animation) {
			}

			public void onAnimationStart(Animation _animation) {

				// Hiding the button while the picture animates stops a second tap from advancing
				// the step before the labels are shown.
				buttonNextStep.setVisibility(View.INVISIBLE);
			}
		});
		stepImageView.startAnimation(presentImageAnim);
	}

	private void updateBreadCrumbs() {
		// Shows "current/total". For example, scene 2 with a SCENE_NUMBER of 5 reads "2/5".
		int actualScene = learnManager.getActualScene();
		int maxSceneNumber = BaseManager.SCENE_NUMBER;
		textViewBreadCrumb.setText(actualScene + "/" + maxSceneNumber);
	}

	/**
	 * Leaves only the Start Test button visible and points the help text at the test. The learned
	 * counter uses Idioms.unit, not the id read from the intent.
	 */
	protected void unitLearningFinished() {
		Toast t = Toast.makeText(LearnActivity.this, "Learn completed!", Toast.LENGTH_LONG);
		t.show();
		helpMessageId = R.string.learnHelpGotoToTest;
		buttonStartTest.setVisibility(View.VISIBLE);
		buttonNextScene.setVisibility(View.INVISIBLE);
		buttonNextStep.setVisibility(View.INVISIBLE);
		UnitTO unitTO = Idioms.unit;
		learnManager.updateLearnedCounter(Idioms.userId, unitTO.getId());
	}

	private void prepareImages() {

		// respond to clicks
		imageView1.setVisibility(View.INVISIBLE);
		imageView1.setClickable(true);
		imageView1.setFocusable(true);
		// The activity itself handles taps on all three images through onClick(View).
		imageView1.setOnClickListener(this);

		imageView2.setVisibility(View.INVISIBLE);
		imageView2.setClickable(true);
		imageView2.setFocusable(true);
		imageView2.setOnClickListener(this);

		imageView3.setVisibility(View.INVISIBLE);
		imageView3.setClickable(true);
		imageView3.setFocusable(true);
		imageView3.setOnClickListener(this);
	}

	/**
	 * Speaks the phrase stored on the tapped image. When the speaker is not ready, a new
	 * SpeakManager is fetched, the calling thread sleeps 300 ms, and the learning language is set
	 * before speaking.
	 */
	public void onClick(View view) {

		if (Idioms.speakManager.speakerOK()) {
			String textToSpeech = (String)view.getTag();
			Idioms.speakManager.speak(textToSpeech);
		} else {
			Idioms.speakManager = SpeakManager.getSpeakerManager(this, false);
			try {
				// This blocks the calling thread for the 300 ms.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Idioms.speakManager.setRightLanguage(Idioms.learningLanguage);
			String textToSpeech = (String)view.getTag();
			Idioms.speakManager.speak(textToSpeech);
		}
	}

	private void animateImage(View view) {
		final View m_view = view;
		final Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.anim_reduce);
		final Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.anim_enlarge);
		anim1.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation _animation) {
				m_view.startAnimation(anim2);
			}

			public void onAnimationRepeat(Animation _animation) {
			}

			public void onAnimationStart(Animation _animation) {
			}
		});
		m_view.startAnimation(anim1);
	}


	private void dusty() {
	}

	/**
	 * Step 1 maps to the first slot and step 2 to the second; any other value, 3 included, maps to
	 * the third.
	 */
	private ImageView getCurrentImageView() {
		ImageView result;
		switch (learnManager.getActualStep()) {
		case 1: result = imageView1;
		break;
		case 2: result = imageView2;
		break;
		default:result = imageView3;
		}
		return result;
	}

	/**
	 * Uses the same step-to-slot mapping as getCurrentImageView, so the label sits under the
	 * picture just shown.
	 */
	private TextView getCurrentTextView() {
		TextView result;
		switch (learnManager.getActualStep()) {
		case 1: result = labelImage1;
		break;
		case 2: result = labelImage2;
		break;
		default:result = labelImage3;
		}
		return result;
	}

	/**
	 * Uses the same mapping for the native-language label.
	 */
	private TextView getCurrentNativeLangTextView() {
		TextView result;
		switch (learnManager.getActualStep()) {
		case 1: result = labelNativeLangImage1;
		break;
		case 2: result = labelNativeLangImage2;
		break;
		default:result = labelNativeLangImage3;
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_LEARNING_UNIT_FINISHED:
			dialog = new AlertDialog.Builder(LearnActivity.this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.unitLearningCompleted)
			.setMessage(R.string.unitLearningCompletedDialogMessage)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				// OK goes straight to the test, while Cancel only dismisses the dialog.
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked OK so start the test */
					startTest();
				}
			}
					)
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}
					)
					.create();
			break;
		case DIALOG_LEARN_HELP:
			// Its message is whatever helpMessageId holds when the dialog is built, which is why
			// the help button removes it first.
			dialog = new AlertDialog.Builder(LearnActivity.this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.helpDialogTitle)
			.setMessage(helpMessageId)
			.setNeutralButton(R.string.helpClose,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}
					)
					.create();
			break;
		case DIALOG_BUY:
			final Activity activity = this;
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.buyTitle)
			.setMessage(R.string.buytext)
			.setPositiveButton(R.string.buyTitle, new DialogInterface.OnClickListener() {
				// The buy button logs an event when statistics apply and always opens the buy
				// intent.
				public void onClick(DialogInterface dialog, int which) {
					if (Utility.applyStatistics(activity)) {
						Map<String,String> params = new HashMap<String,String>();
						String userId = LicenseUtils.getId(activity);
						params.put("userId", userId);
						FlurryAgent.onEvent(FlurryConstants.learnActivityDialogBuyShown,params);
					}
					Intent buyIntent = Utility.getBuyIntent();
					LearnActivity.this.startActivity(buyIntent);

				}
			})
			.setNeutralButton(R.string.buyClose, new DialogInterface.OnClickListener() {
				// The close button only logs an event when statistics apply; the dialog then
				// closes.
				public void onClick(DialogInterface dialog, int which) {
					if (Utility.applyStatistics(activity)) {
						Map<String,String> params = new HashMap<String,String>();
						String userId = LicenseUtils.getId(activity);
						params.put("userId", userId);
						FlurryAgent.onEvent(FlurryConstants.learnActivityDialogBuyLaterShown,params);
					}
				}
			})
			.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private void startTest() {
		// Passes the manager's unit id and name under the same keys that onCreate reads, so the
		// test covers the unit that was just learned.
		Intent intent = new Intent(LearnActivity.this, TestListenAndClickActivity.class);
		int unitChoosed = learnManager.getActualUnit();
		String unitChoosedName = learnManager.getActualUnitName();
		intent.putExtra(ChooseCategoryActivity.UNIT_CHOOSED,unitChoosed);
		intent.putExtra(ChooseCategoryActivity.UNIT_CHOOSED_NAME, unitChoosedName);
		startActivity(intent);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void populateMenu(Menu menu) {		
		// All three items share order 1.
		menu.add(Menu.NONE, MenuConstants.HOME_ID, 1, R.string.menuHome).setIcon(R.drawable.ic_menu_home);
		menu.add(Menu.NONE, MenuConstants.GOTO_TEST_ID, 1, R.string.menuGotoTest).setIcon(R.drawable.ic_menu_test);
		menu.add(Menu.NONE, MenuConstants.CHOOSE_UNIT_ID, 1, R.string.menuGotoChooseUnit).setIcon(R.drawable.ic_menu_choose_unit);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Items that applyMenuChoice does not handle fall through to the default handling.
		return (applyMenuChoice (item) || super.onOptionsItemSelected(item));
	}

	private boolean applyMenuChoice(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MenuConstants.HOME_ID:
			gotoLoginActivity();
			result = true;
			break;
		case MenuConstants.CHOOSE_UNIT_ID:
			gotoChooseUnitActivity();
			result = true;
			break;
		case MenuConstants.GOTO_TEST_ID:
			startTest();
			result = true;
			break;
		}
		return result;
	}

	private void gotoChooseUnitActivity() {
		Intent intent = new Intent(this, ChooseCategoryActivity.class);
		startActivity(intent);
	}

	private void gotoLoginActivity() {		
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
		case KeyEvent.KEYCODE_HOME: 
		case KeyEvent.KEYCODE_SEARCH: 
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}    
}
