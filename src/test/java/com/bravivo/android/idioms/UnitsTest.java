/*
 * Checks the unit list, the learn screen, speech setup and the managers beneath them, against the
 * app's assets and stored progress. Most tests log in "anna" with italian and english first; later
 * calls pass user id 1, and the delete test confirms that id names "anna". Errors and learned
 * counts go in through TestManager and LearnManager and are read back through UnitManager, the
 * list rows and the unit dialog. Static fields (FREE_UNITS_NUMBERS, Idioms.userId,
 * Idioms.speakManager) are shared by all tests, so a test that changes one restores it.
 */
package com.bravivo.android.idioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivo.android.idioms.common.ChooseCategoryActivity;
import com.bravivo.android.idioms.common.Idioms;
import com.bravivo.android.idioms.common.LearnActivity;
import com.bravivo.android.idioms.common.LoginActivity;
import com.bravivo.android.idioms.common.SortByErrorsComparator;
import com.bravivo.android.idioms.common.SortByNameComparator;
import com.bravivo.android.idioms.common.TestListenAndClickActivity;
import com.bravivo.android.idioms.common.Utility;
import com.bravivo.android.idioms.managers.AccountsManager;
import com.bravivo.android.idioms.managers.BaseManager;
import com.bravivo.android.idioms.managers.LearnManager;
import com.bravivo.android.idioms.managers.SpeakManager;
import com.bravivo.android.idioms.managers.TestManager;
import com.bravivo.android.idioms.managers.UnitInfo;
import com.bravivo.android.idioms.managers.UnitManager;
import com.bravivo.android.idioms.managers.UnitTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Jobs 5, 7, 8 and 12, and the unit rules that they rest on. */
public class UnitsTest extends AppTestSupport {

    /** The body unit (unitKey 2, second in the list): italian and english words in order. */
    private static final String[] BODY_IT = {"ciglia", "sopracciglia", "ombelico", "testa", "mano", "piede",
        "naso", "bocca", "orecchio", "braccio", "gamba", "ginocchio"};
    /**
     * Index i here is the translation of BODY_IT[i]; the 12 entries fill 4 scenes of 3 steps, read
     * as item scene * 3 + step.
     */
    private static final String[] BODY_EN = {"eyelashes", "eyebrows", "navel", "head", "hand", "foot",
        "nose", "mouth", "ear", "arm", "leg", "knee"};

    /**
     * Each call makes a new manager; the pair is passed as "english", "italian", the same order
     * the other managers in this class get.
     */
    private UnitManager units() {
        return new UnitManager(app, null, "english", "italian");
    }

    private static void assertOpensUnit(Intent intent) {
        // Both the test screen and the learn screen must receive unit key 2 and the name "body".
        assertEquals(2, intent.getIntExtra(ChooseCategoryActivity.UNIT_CHOOSED, 0));
        assertEquals("body", intent.getStringExtra(ChooseCategoryActivity.UNIT_CHOOSED_NAME));
    }

    @Test
    public void theUnitListShowsTheFreeUnitsWithTheirCountersAndOpensOne() throws Exception {
        ChooseCategoryActivity list = login("anna", "italian", "english");
        ListView view = list.getListView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            titles.add(((UnitTO) view.getAdapter().getItem(i)).getTitle());
        }
        // The seven unit titles come back in alphabetical order, so "body" is row 1 while its key
        // is 2.
        assertEquals("[animals, body, countries, food, house, nationalities, nature]", titles.toString());
        assertEquals(2, units().loadUnitByTitle("body"));
        assertNotNull(units().loadUnitByID(7));

        // One error row for user 1 in unit 2; the row and dialog below show it as two total
        // errors, one listening and one writing.
        TestManager.create(app, null, "english", "italian").insertError(1, 2, 5, 3);
        // updateLearnedCounter changes nothing without a user-unit row (see the last test), so
        // learned:1 shows a row already exists once the list is shown.
        new LearnManager(app, null, "english", "italian").updateLearnedCounter(1, 2);
        View row = view.getAdapter().getView(1, null, view);
        assertEquals("learned:1", ((TextView) row.findViewById(R.id.learnedCounter)).getText().toString());
        assertEquals("tested:0", ((TextView) row.findViewById(R.id.testedCounter)).getText().toString());
        assertEquals("err:2", ((TextView) row.findViewById(R.id.errorsCounter)).getText().toString());
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.label)).getCurrentTextColor());
        // Row 1 is passed back as the convert view for animals, which has no errors, so the red
        // label must be reset.
        row = view.getAdapter().getView(0, row, view);
        assertNotEquals(Color.RED, ((TextView) row.findViewById(R.id.label)).getCurrentTextColor());

        shadowOf(view).performItemClick(0);
        // Clicking a unit opens a dialog whose message starts with its counters; animals has none
        // yet.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Learned:0\nTested:0\nTotal errors:0"));
        shadowOf(view).performItemClick(1);
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(
                "Learned:1\nTested:0\nTotal errors:2\nlistening errors:1\nwriting errors:1"));
        // The positive button opens the listen-and-click test and the neutral one the learn
        // screen, each for body.
        press(AlertDialog.BUTTON_POSITIVE);
        assertOpensUnit(started(list, TestListenAndClickActivity.class));
        shadowOf(view).performItemClick(1);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertOpensUnit(started(list, LearnActivity.class));
        shadowOf(list).clickMenuItem(1);
        started(list, LoginActivity.class);
    }

    @Test
    public void aFreeCountAboveTheUnitFoldersListsTheFoldersThereAre() throws Exception {
        // The field is static: a value above the seven unit folders still gives 7 rows, and the
        // finally block puts back 7 so later tests see it.
        ChooseCategoryActivity.FREE_UNITS_NUMBERS = 8;
        try {
            assertEquals(7, login("anna", "italian", "english").getListView().getAdapter().getCount());
        } finally {
            ChooseCategoryActivity.FREE_UNITS_NUMBERS = 7;
        }
    }

    /**
     * With null the UnitTO keeps no UnitInfo, which the sorting test treats as having no errors.
     */
    private static UnitTO unit(String title, Integer errors) {
        UnitTO unit = new UnitTO(0, title);
        if (errors != null) {
            unit.setUnitInfo(new UnitInfo(0, 0, errors, errors, 0));
        }
        return unit;
    }

    @Test
    public void unitsSortByMostErrorsOrByNameWithEqualUnitsEqualAndNoInfoAsNoErrors() {
        UnitTO most = unit("nature", 3);
        UnitTO none = unit("food", null);
        UnitTO one = unit("body", 1);
        UnitTO alsoOne = unit("Body", 1);
        // "body" and "Body" with one error each compare equal in natural order and in both
        // comparators, so names compare ignoring case.
        assertEquals(0, one.compareTo(alsoOne));
        assertEquals(0, new SortByErrorsComparator().compare(alsoOne, one));
        assertEquals(0, new SortByNameComparator().compare(alsoOne, one));
        List<UnitTO> sorted = new ArrayList<UnitTO>(Arrays.asList(none, one, most, alsoOne));
        // Starting from [none, one, most, alsoOne], errors sort descending: 3, 1, 1, then no info;
        // Collections.sort is stable, so one stays before alsoOne.
        Collections.sort(sorted, new SortByErrorsComparator());
        assertEquals(Arrays.asList(most, one, alsoOne, none), sorted);
        // By name the order is body, Body, food, nature; the equal pair keeps its earlier order.
        Collections.sort(sorted, new SortByNameComparator());
        assertEquals(Arrays.asList(one, alsoOne, none, most), sorted);
        // Natural order matches the errors comparator: from [one, alsoOne, none, most] it gives
        // [most, one, alsoOne, none].
        Collections.sort(sorted);
        assertEquals(Arrays.asList(most, one, alsoOne, none), sorted);
    }

    @Test
    public void deletingTheAccountFromTheListAsksFirstThenRemovesItsProgress() throws Exception {
        ChooseCategoryActivity list = login("anna", "italian", "english");
        // An error row and a user-unit row give the delete something to remove.
        TestManager.create(app, null, "english", "italian").insertError(1, 2, 5, 1);
        units().insertUserUnit(1, 2, 3, 0);
        click(list, R.id.ButtonDeleteAccount);
        assertEquals(app.getString(R.string.confirmDeleteAccountText), shadowOf(dialog()).getMessage());
        // Cancelling the confirmation leaves the account in place.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("anna", new AccountsManager(app).getAccountNameByUserId(1));
        click(list, R.id.ButtonDeleteAccount);
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming removes the account and also its user-unit row and its error rows for unit 2.
        assertTrue(new AccountsManager(app).loadAllAccounts().isEmpty());
        assertNull(units().loadUserUnitByUserAndUnit(1, 2));
        assertTrue(units().loadErrorsByUnitAndUser(1, 2).isEmpty());
        started(list, LoginActivity.class);
    }

    private static String helpMessage(LearnActivity learn) {
        click(learn, R.id.buttonLearnHelp);
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void learningAUnitShowsAndSpeaksEachWordThenCountsItLearned() throws Exception {
        ChooseCategoryActivity list = login("anna", "italian", "english");
        // Row 1 is body; the neutral button of its dialog opens the learn screen.
        shadowOf(list.getListView()).performItemClick(1);
        press(AlertDialog.BUTTON_NEUTRAL);
        LearnActivity learn = follow(list, LearnActivity.class);
        int[] pictures = {R.id.picture1, R.id.picture2, R.id.picture3};
        int[] labels = {R.id.labelImage1, R.id.labelImage2, R.id.labelImage3};
        int[] natives = {R.id.labelNativeLangImage1, R.id.labelNativeLangImage2, R.id.labelNativeLangImage3};
        // Four scenes of three steps; the breadcrumb reads scene+1 over 4, and, for example, scene
        // 2 step 1 is item 7: "bocca" over "mouth".
        for (int scene = 0; scene < 4; scene++) {
            for (int step = 0; step < 3; step++) {
                // Each step is read only after 1100 ms of idle time, and the last spoken text must
                // by then be this step's Italian word.
                idle(1100);
                int item = scene * 3 + step;
                assertEquals((scene + 1) + "/4", text(learn, R.id.breadCrumb));
                assertEquals(BODY_IT[item], text(learn, labels[step]));
                assertEquals(BODY_EN[item], text(learn, natives[step]));
                assertNotNull(((ImageView) learn.findViewById(pictures[step])).getDrawable());
                assertEquals(BODY_IT[item], lastSpoken());
                // Next step is pressed only between steps, twice per scene; next scene only after
                // the first three scenes, so the fourth ends learning.
                if (step < 2) {
                    click(learn, R.id.ButtonNextStep);
                }
            }
            if (scene == 0) {
                // After scene 0 the help points to the next scene, and clicking the first picture
                // speaks its word again.
                assertEquals(app.getString(R.string.learnHelpGotoNextScene), helpMessage(learn));
                click(learn, R.id.picture1);
                assertEquals("ciglia", lastSpoken());
            }
            if (scene < 3) {
                click(learn, R.id.ButtonNextScene);
            }
        }
        assertEquals("Learn completed!", ShadowToast.getTextOfLatestToast());
        // Finishing all twelve steps raises the learned counter of user 1 in unit 2 from 0 to 1.
        assertEquals(1, units().loadUserUnitByUserAndUnit(1, 2).getLearned_counter());
        assertEquals(app.getString(R.string.learnHelpGotoToTest), helpMessage(learn));
        click(learn, R.id.ButtonStartTest);
        assertOpensUnit(started(learn, TestListenAndClickActivity.class));
        // Menu item Menu.FIRST + 1 leads back to the unit list.
        shadowOf(learn).clickMenuItem(Menu.FIRST + 1);
        started(learn, ChooseCategoryActivity.class);

        // the free build shows the pro banner about every other time
        for (int tries = 0; tries < 40 && learn.findViewById(R.id.banner_pro).getVisibility() != View.VISIBLE; tries++) {
            // Each rebuild reuses the same intent; after 40 tries the click below runs on the last
            // activity built, banner shown or not.
            learn = Robolectric.buildActivity(LearnActivity.class, learn.getIntent()).setup().get();
        }
        click(learn, R.id.banner_pro);
        // Only the data URIs are compared: the started activity must point where the buy intent
        // points.
        assertEquals(Utility.getBuyIntent().getData(), shadowOf(learn).getNextStartedActivity().getData());
    }

    @Test
    public void speechSetsTheVoiceOfEachLanguageAndRegistersTheItalianClips() throws Exception {
        login("anna", "italian", "english");
        // Logging in leaves the speaker in the static Idioms.speakManager, and the engine it uses
        // is the last one made.
        SpeakManager speaker = Idioms.speakManager;
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(Locale.ITALY, shadowOf(tts).getCurrentLanguage());
        // The private mUtterances map is read by reflection; its keys are the texts that have a
        // registered clip.
        Map<?, ?> clips = (Map<?, ?>) field(tts, TextToSpeech.class, "mUtterances");
        for (String text : new String[] {"ciglia", "sopracciglia", "ombelico", "Germania", "Russia", "Canada",
                "sono italiano", "sono austriaco", "isola"}) {
            assertTrue(text, clips.containsKey(text));
        }
        // "Spanish" in mixed case is accepted and maps to the locale "spa", english to UK, while
        // french is refused.
        assertTrue(speaker.setRightLanguage("Spanish"));
        assertEquals(new Locale("spa"), shadowOf(tts).getCurrentLanguage());
        assertTrue(speaker.setRightLanguage("english"));
        assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
        assertFalse(speaker.setRightLanguage("french"));
        speaker.speak("ciao");
        assertEquals("ciao", shadowOf(tts).getLastSpokenText());
        // After the shadow is reset the speaker can no longer set a language.
        ShadowTextToSpeech.reset();
        assertFalse(speaker.setRightLanguage("english"));
    }

    @Test
    public void speechKeepsItsEngineUntilReadyAndANewEngineWaitsForItsOwnStart() throws Exception {
        SpeakManager speaker = SpeakManager.getSpeakerManager(app, false);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Speaking twice before the engine is ready must not create a second engine.
        speaker.speak("ciao");
        speaker.speak("ciao");
        assertSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
        engineReady();
        speaker.destroy();
        // After destroy, a new manager needs its own engineReady before it will set a language.
        speaker = SpeakManager.getSpeakerManager(app, false);
        assertFalse(speaker.speakerOK());
        assertFalse(speaker.setRightLanguage("english"));
        engineReady();
        assertTrue(speaker.setRightLanguage("english"));
    }

    @Test
    public void scenesAndStepsStayWithinFourByThreeAndIndexTheItemsInOrder() {
        BaseManager unit = new BaseManager(app, null, "english", "italian");
        // Steps and scenes count from 1: animals step 1 is "cane" over "dog", spoken as "il cane",
        // and step 2 speaks "gatto".
        unit.chooseUnit(1, "animals");
        assertEquals("cane", unit.getLabelForCurrentLearnStep());
        assertEquals("dog", unit.getLabelNativeLangForCurrentLearnStep());
        assertEquals("il cane", unit.getTextToSpeechForCurrentLearnStep());
        assertEquals("gatto", unit.getTextToSpeechForStep(2));
        assertFalse(unit.learnStepFinished());
        assertTrue(unit.nextStep());
        assertTrue(unit.nextStep());
        // A third nextStep returns false and marks the steps finished; nextScene then moves back
        // to step 1.
        assertFalse(unit.nextStep());
        assertTrue(unit.learnStepFinished());
        assertTrue(unit.nextScene());
        assertEquals(1, unit.getActualStep());
        // In scene 2, step 3 is item (2 - 1) * 3 + 3 = 6, "maiale".
        assertEquals("maiale", unit.getLabelForStep(3));
        assertTrue(unit.nextScene());
        assertTrue(unit.nextScene());
        assertTrue(unit.learnSceneFinished());
        // Past scene 4 nextScene returns false and the scene stays 4, so step 3 there is item 12.
        assertFalse(unit.nextScene());
        assertEquals(4, unit.getActualScene());
        assertEquals(12, unit.getItemForStep(3).getKey());
        assertNotNull(unit.getImageForStep(3));
        // A unit folder name gives its key; an unknown name gives 0.
        assertEquals(7, unit.getUnitKeyFromAsset("nature"));
        assertEquals(0, unit.getUnitKeyFromAsset("no-such-unit"));
    }

    @Test
    public void unitInfoMakesAZeroRowOnTheFirstVisitAndCountsTheErrorTypes() {
        // retrieveUnitInfo reads the static user id, so it is set before any lookup.
        Idioms.userId = 1;
        UnitManager units = units();
        // No info exists before the unit is stored; after insertUnit, title lookup ignores case
        // and the first retrieve makes a zero row.
        assertNull(units.retrieveUnitInfo(2));
        units.insertUnit(2, "Body");
        assertEquals(2, units.loadUnitByTitle("BODY"));
        assertEquals(0, units.retrieveUnitInfo(2).getTotalErrors());
        assertEquals(0, units.loadUserUnitByUserAndUnit(1, 2).getLearned_counter());
        TestManager errors = TestManager.create(app, null, "english", "italian");
        errors.insertError(1, 2, 1, 1);
        errors.insertError(1, 2, 2, 3);
        errors.insertError(1, 2, 3, 2);
        errors.insertError(1, 2, 4, 5);
        // This row belongs to user 2 and must not be counted for user 1.
        errors.insertError(2, 2, 5, 1);
        UnitInfo info = units.retrieveUnitInfo(2);
        assertEquals(2, info.getListeningErrors());
        assertEquals(2, info.getWritingErrors());
        // The total is the sum of both types: 2 + 2 = 4 here, as 1 + 1 = 2 in the list test.
        assertEquals(4, info.getTotalErrors());
    }

    @Test
    public void theLearnedCounterRisesOnlyOnAnExistingRow() {
        LearnManager learn = new LearnManager(app, null, "english", "italian");
        // With no row yet the update is a no-op; it does not create one.
        learn.updateLearnedCounter(1, 2);
        assertNull(learn.loadUserUnitByUserAndUnit(1, 2));
        learn.insertUserUnit(1, 2, 0, 0);
        learn.insertUserUnit(2, 2, 5, 0);
        learn.updateLearnedCounter(1, 2);
        learn.updateLearnedCounter(1, 2);
        // Two updates from 0 give 2, while user 2's row, started at 5, is left alone.
        assertEquals(2, learn.loadUserUnitByUserAndUnit(1, 2).getLearned_counter());
        assertEquals(5, learn.loadUserUnitByUserAndUnit(2, 2).getLearned_counter());
    }
}
