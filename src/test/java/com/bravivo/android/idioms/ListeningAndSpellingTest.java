/*
 * Drives the listening test, where a spoken word must be matched to one of three pictures, and the
 * spelling test it opens. It then checks the error rows, counters and result codes they leave
 * behind. Screen tests log in as user 1 and open unit 2 ("body"), while rule tests call
 * TestManager directly on the same user and unit. Each error row carries a type (1 listening, 2
 * writing, 3 both), and the traces below show how answers move it.
 */
package com.bravivo.android.idioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bravivo.android.idioms.common.ChooseCategoryActivity;
import com.bravivo.android.idioms.common.LearnActivity;
import com.bravivo.android.idioms.common.TestListenAndClickActivity;
import com.bravivo.android.idioms.common.TestListenAndWriteActivity;
import com.bravivo.android.idioms.managers.TestManager;
import com.bravivo.android.idioms.managers.UnitManager;
import com.bravivo.android.idioms.managers.UserErrorTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs 9 and 10, and the test rules that they rest on. */
public class ListeningAndSpellingTest extends AppTestSupport {

    /**
     * PICTURES[i] and LABELS[i] belong to the same slot, so a slot found by its label is tapped
     * through its picture.
     */
    private static final int[] PICTURES = {R.id.picture1, R.id.picture2, R.id.picture3};
    private static final int[] LABELS = {R.id.labelImage1, R.id.labelImage2, R.id.labelImage3};

    /**
     * Taps list item 1 and confirms the dialog that follows, which starts the listening test for
     * the unit that errors() reads.
     */
    private TestListenAndClickActivity openListeningTest() throws Exception {
        ChooseCategoryActivity list = login("anna", "italian", "english");
        shadowOf(list.getListView()).performItemClick(1);
        press(AlertDialog.BUTTON_POSITIVE);
        return follow(list, TestListenAndClickActivity.class);
    }

    /** The picture slot (0 to 2) whose word was spoken last, or another one. */
    private static int slot(TestListenAndClickActivity test, boolean spoken) {
        // With spoken set to false, this returns the first slot whose label differs from the
        // spoken word, which gives a sure wrong answer.
        for (int i = 0; i < 3; i++) {
            if (text(test, LABELS[i]).equals(lastSpoken()) == spoken) {
                return i;
            }
        }
        throw new AssertionError("no such picture");
    }

    /** Taps the picture of the spoken word and returns the spelling test that it opens. */
    private static ShadowActivity.IntentForResult answer(TestListenAndClickActivity test) {
        click(test, PICTURES[slot(test, true)]);
        // The spelling test starts only after a delay, so the clock is run 700 ms before the
        // started intent is read. The expected request code is 55.
        idle(700);
        ShadowActivity.IntentForResult spelling = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(55, spelling.requestCode);
        assertEquals(TestListenAndWriteActivity.class.getName(), spelling.intent.getComponent().getClassName());
        return spelling;
    }

    private List<UserErrorTO> errors() {
        return new UnitManager(app, null, "english", "italian").loadErrorsByUnitAndUser(1, 2);
    }

    @Test
    public void theListeningTestRecordsMissesAndSpellingResultsToTheEnd() throws Exception {
        TestListenAndClickActivity test = openListeningTest();
        // The crumb counts scenes: four scenes of three words each.
        assertEquals("1/4", text(test, R.id.breadCrumb));
        String word = lastSpoken();
        click(test, R.id.ButtonRepeatWord);
        // Repeat speaks the same word again, so the word appears twice in the spoken list.
        assertEquals(2, shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance())
                .getSpokenTextList().stream().filter(word::equals).count());
        click(test, R.id.buttonTestHelp);
        assertEquals(app.getString(R.string.testHelp), shadowOf(dialog()).getMessage());
        // A wrong picture records one error of type 1 for this word once 400 ms have passed.
        click(test, PICTURES[slot(test, false)]);
        idle(400);
        assertEquals(1, errors().size());
        assertEquals(1, errors().get(0).getErrorType());

        // The right picture then opens spelling, and a result of 200 (spelling failed) raises the
        // listening miss to type 3.
        shadowOf(test).receiveResult(answer(test).intent, 200, null);
        assertEquals(3, errors().get(0).getErrorType());
        // the screen stays live: the next word follows a second after the result
        assertEquals(word, lastSpoken());
        idle(1000);
        // The other eleven words are answered with 300, a skip, which adds no error. The crumb is
        // answered / 3 + 1, so answered 4 gives 4 / 3 + 1 = 2, shown as "2/4". idle(3000) covers
        // the wait before the next word is spoken.
        for (int answered = 1; answered < 12; answered++) {
            assertFalse(word.equals(lastSpoken()));
            word = lastSpoken();
            assertEquals((answered / 3 + 1) + "/4", text(test, R.id.breadCrumb));
            shadowOf(test).receiveResult(answer(test).intent, 300, null);
            idle(3000);
        }
        // After all twelve words the tested counter is 1. The summary counts the single type 3 row
        // once under listening and once under writing, for a total of 2.
        assertEquals(1, new UnitManager(app, null, "english", "italian").loadUserUnitByUserAndUnit(1, 2)
                .getTested_counter());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(
                "Total errors:2\nlistening errors:1\nwriting errors:1"));
        // The neutral button leaves for the category list, and menu item 4 reopens the unit in
        // LearnActivity under the name "body".
        press(AlertDialog.BUTTON_NEUTRAL);
        started(test, ChooseCategoryActivity.class);
        shadowOf(test).clickMenuItem(4);
        assertEquals("body", started(test, LearnActivity.class)
                .getStringExtra(ChooseCategoryActivity.UNIT_CHOOSED_NAME));
    }

    private static Button[] letterButtons(TestListenAndWriteActivity spell) throws Exception {
        // The 24 letter buttons are found by their resource names, btnWrite1 to btnWrite24,
        // through reflection on R.id.
        Button[] buttons = new Button[24];
        for (int i = 0; i < 24; i++) {
            buttons[i] = (Button) spell.findViewById(R.id.class.getField("btnWrite" + (i + 1)).getInt(null));
        }
        return buttons;
    }

    /**
     * Taps the first visible, enabled button whose letter matches (right true) or differs (right
     * false), and throws if no button qualifies.
     */
    private static void tap(TestListenAndWriteActivity spell, char letter, boolean right) throws Exception {
        for (Button button : letterButtons(spell)) {
            if (button.getVisibility() == View.VISIBLE && button.isEnabled()
                    && (button.getText().charAt(0) == letter) == right) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button for " + letter);
    }

    @Test
    public void theSpellingTestForgivesOneWrongLetterThenFailsAndShowsTheWordInOrder() throws Exception {
        TestListenAndClickActivity test = openListeningTest();
        Intent intent = answer(test).intent;
        String word = lastSpoken();
        TestListenAndWriteActivity spell = Robolectric.buildActivity(TestListenAndWriteActivity.class, intent).setup().get();
        // The step passed in the intent names the word, and TestManager gives its learning and
        // native labels to check the screen against.
        int step = intent.getIntExtra(ChooseCategoryActivity.UNIT_STEP, 0);
        TestManager manager = TestManager.create(app, null, "english", "italian");
        assertEquals(manager.getLabelForStep(step), word);
        assertEquals(manager.getLabelNativeLangForStep(step), text(spell, R.id.tvNativeLangWord));
        assertNotNull(((ImageView) spell.findViewById(R.id.testingPicture)).getDrawable());
        // The word starts as one underscore per character.
        assertEquals(word.replaceAll(".", "_"), text(spell, R.id.tvLearnLangWord));
        Button[] buttons = letterButtons(spell);
        char[] shown = new char[word.length()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = buttons[i].getText().charAt(0);
        }
        char[] letters = word.toCharArray();
        // Sorting both sides checks that the first word.length() buttons hold exactly the word's
        // letters in some order. The next button is expected to be hidden.
        Arrays.sort(shown);
        Arrays.sort(letters);
        assertEquals(new String(letters), new String(shown));
        assertEquals(View.INVISIBLE, buttons[word.length()].getVisibility());

        // The hint shows the first letter as a toast and then disables itself, so it can be used
        // only once.
        click(spell, com.bravivo.android.idioms.common.R.id.ButtonHint);
        assertEquals(word.substring(0, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(spell.findViewById(com.bravivo.android.idioms.common.R.id.ButtonHint).isEnabled());
        tap(spell, word.charAt(0), true);
        assertEquals(word.substring(0, 1), text(spell, R.id.tvLearnLangWord));
        // The first wrong letter leaves 0 attempts. The second wrong letter fails the test, after
        // which the buttons show the word's letters in order.
        tap(spell, word.charAt(1), false);
        assertEquals("Remaining attempts:0", ShadowToast.getTextOfLatestToast());
        tap(spell, word.charAt(1), false);
        assertEquals("Test failed!", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < word.length(); i++) {
            assertEquals(word.substring(i, i + 1), buttons[i].getText().toString());
        }
        // Finishing the word after a failure ends with result 200, a fresh run with no mistake
        // gives 100, and a skip gives 300.
        for (char letter : word.toCharArray()) {
            tap(spell, letter, true);
        }
        assertEquals(200, shadowOf(spell).getResultCode());
        assertTrue(spell.isFinishing());

        TestListenAndWriteActivity again = Robolectric.buildActivity(TestListenAndWriteActivity.class, intent).setup().get();
        for (char letter : word.toCharArray()) {
            tap(again, letter, true);
        }
        assertEquals(word, text(again, R.id.tvLearnLangWord));
        assertEquals(100, shadowOf(again).getResultCode());
        TestListenAndWriteActivity skipped = Robolectric.buildActivity(TestListenAndWriteActivity.class, intent).setup().get();
        click(skipped, R.id.ButtonSkipTest);
        assertEquals(300, shadowOf(skipped).getResultCode());
    }

    /**
     * Gives the error type of a word for user 1 in unit 2, or 0 when there is no row.
     */
    private static int type(TestManager manager, int wordKey) {
        UserErrorTO error = manager.loadErrorByUnit_User_Word(1, 2, wordKey);
        return error == null ? 0 : error.getErrorType();
    }

    @Test
    public void answersSetTheErrorTypeByTheSpellingResultAndTheSessionsMisses() {
        TestManager manager = TestManager.create(app, null, "english", "italian");
        manager.chooseUnit(2, "body");
        // steps 1, 2, 3 of the first scene are the words with keys 1, 2, 3
        manager.insertError(1, 2, 1, 2);
        // A right answer with result 100 removes the earlier type 2 row of word 1, which then
        // reads 0.
        manager.rightAnswer(1, 100, 1, 2);
        assertEquals(0, type(manager, 1));
        // Two misses in one session give type 1 and still leave a single row.
        manager.wrongAnswer(2, 1, 2);
        manager.wrongAnswer(2, 1, 2);
        assertEquals(1, type(manager, 2));
        assertEquals(1, manager.loadErrorsByUnitAndUser(1, 2).size());
        // After a miss, 200 gives 3. Without a miss, 200 gives 2 for word 3; a later miss makes it
        // 3, then 100 brings it back to 1, and 300 leaves it unchanged.
        manager.rightAnswer(2, 200, 1, 2);
        assertEquals(3, type(manager, 2));
        manager.rightAnswer(3, 200, 1, 2);
        assertEquals(2, type(manager, 3));
        manager.wrongAnswer(3, 1, 2);
        assertEquals(3, type(manager, 3));
        manager.rightAnswer(3, 100, 1, 2);
        assertEquals(1, type(manager, 3));
        manager.rightAnswer(3, 300, 1, 2);
        assertEquals(1, type(manager, 3));

        // Once clearSessionData has run, earlier misses no longer count. Word 2 goes from 3 to 2
        // on a result of 200 and stays at 2 on 300, and word 3 goes from type 1 to 0 on 300.
        manager.clearSessionData();
        manager.rightAnswer(2, 200, 1, 2);
        assertEquals(2, type(manager, 2));
        manager.rightAnswer(2, 300, 1, 2);
        assertEquals(2, type(manager, 2));
        manager.rightAnswer(3, 300, 1, 2);
        assertEquals(0, type(manager, 3));
    }

    @Test
    public void eachStepOfASceneIsTestedOnceInRandomOrder() {
        TestManager manager = TestManager.create(app, null, "english", "italian");
        manager.chooseUnit(2, "body");
        for (int scene = 0; scene < 2; scene++) {
            // The first scene takes its first step from getFirstRandomStep, and later scenes take
            // it from getNextRandomStep after nextScene. Each scene gives steps 1, 2 and 3 once,
            // then -1.
            int first = scene == 0 ? manager.getFirstRandomStep() : manager.getNextRandomStep();
            HashSet<Integer> steps = new HashSet<Integer>(Arrays.asList(first,
                    manager.getNextRandomStep(), manager.getNextRandomStep()));
            assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), steps);
            assertEquals(-1, manager.getNextRandomStep());
            assertTrue(manager.nextScene());
        }
    }

    @Test
    public void theTestedCounterRisesAndIsCreatedWhenMissing() {
        TestManager manager = TestManager.create(app, null, "english", "italian");
        // updateTestedCounter creates the row at 1 when it is missing and adds 1 on each later
        // call. User 2 in the same unit still has no row.
        manager.updateTestedCounter(1, 2);
        assertEquals(1, manager.loadUserUnitByUserAndUnit(1, 2).getTested_counter());
        manager.updateTestedCounter(1, 2);
        assertEquals(2, manager.loadUserUnitByUserAndUnit(1, 2).getTested_counter());
        assertNull(manager.loadUserUnitByUserAndUnit(2, 2));
    }
}
