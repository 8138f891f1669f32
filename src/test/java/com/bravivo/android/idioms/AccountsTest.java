/*
 * Checks the account screens and the account store end to end under Robolectric. Tests launch the
 * start screen from the manifest, follow the activities it starts, and read the stored accounts
 * back through AccountsManager as "name learning native" strings. Account ids begin at 1 in
 * creation order in every test, as the login and listing checks show. The last tests go into the
 * database directly, to see what deleting an account removes and how a version 1 database is
 * upgraded.
 */
package com.bravivo.android.idioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bravivo.android.idioms.DB.DatabaseHelper;
import com.bravivo.android.idioms.common.ChooseCategoryActivity;
import com.bravivo.android.idioms.common.CreateAccountActivity;
import com.bravivo.android.idioms.common.EditAccountActivity;
import com.bravivo.android.idioms.common.Idioms;
import com.bravivo.android.idioms.common.LoginActivity;
import com.bravivo.android.idioms.common.MenuConstants;
import com.bravivo.android.idioms.common.Utility;
import com.bravivo.android.idioms.common.VolumeActivity;
import com.bravivo.android.idioms.managers.AccountsManager;
import com.bravivo.android.idioms.managers.SoundEffectsManager;
import com.bravivo.android.idioms.managers.UnitManager;
import com.bravivo.android.idioms.managers.UserTO;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Jobs 2, 3, 4, 6, 11, 13 and 14, and the account rules that they rest on. */
public class AccountsTest extends AppTestSupport {

    /**
     * Lists every stored account in load order as "name learning native". One toString comparison
     * then checks names, languages and order together, and an empty store gives "[]".
     */
    private List<String> logins() {
        List<String> names = new ArrayList<String>();
        for (UserTO user : new AccountsManager(app).loadAllAccounts()) {
            names.add(user.getUsername() + " " + user.getLearningLanguage() + " " + user.getNativeLanguage());
        }
        return names;
    }

    /**
     * Replaces the field's whole text, so a later call overwrites the earlier value instead of
     * adding to it.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createAccountStoresItAndTheStartScreenShowsItsButton() throws Exception {
        // Index 2 of the native-language spinner is expected to store english. idle(0) runs the
        // pending main-looper work, so the selection is in place before the save.
        CreateAccountActivity create = follow(launch(), CreateAccountActivity.class);
        ((Spinner) create.findViewById(R.id.SpinnerNativeLang)).setSelection(2);
        idle(0);
        type(create, R.id.EditTextUserName, "anna");
        click(create, R.id.ButtonSaveAccount);
        // The learning language is left at its first entry, which the next test shows to be
        // italian.
        assertEquals("[anna italian english]", logins().toString());
        LoginActivity login = follow(create, LoginActivity.class);
        // The account button shows the name with two-letter codes for the learning and native
        // languages, and the next free button offers account creation.
        assertEquals("anna it-en", text(login, R.id.loginButton1));
        assertEquals("Create account", text(login, R.id.loginButton2));
    }

    @Test
    public void accountCreationRefusesAnEmptyOrTooLongName() throws Exception {
        CreateAccountActivity create = follow(launch(), CreateAccountActivity.class);
        // An empty name is refused with a toast, and nothing is stored.
        click(create, R.id.ButtonSaveAccount);
        assertEquals("Fill every field,please!", ShadowToast.getTextOfLatestToast());
        // Eleven characters exceed the limit of ten; exactly ten is then accepted, and with
        // neither spinner touched both languages are stored as italian.
        type(create, R.id.EditTextUserName, "abcdefghijk");
        click(create, R.id.ButtonSaveAccount);
        assertTrue(ShadowToast.showedToast("Max length 10 characters!"));
        type(create, R.id.EditTextUserName, "abcdefghij");
        click(create, R.id.ButtonSaveAccount);
        assertEquals("[abcdefghij italian italian]", logins().toString());
    }

    @Test
    public void anAccountButtonLogsInAndAFreeButtonOpensAccountCreation() throws Exception {
        // The first account created gets id 1, which Idioms.userId is expected to hold after the
        // tap.
        new AccountsManager(app).createUserAccount("luis", "spanish", "english");
        LoginActivity login = launch();
        // The speech engine must report ready before the account button is tapped, as the login
        // helper also does.
        engineReady();
        // With one account, button 2 is the free slot, so it opens account creation.
        click(login, R.id.loginButton2);
        started(login, CreateAccountActivity.class);
        click(login, R.id.loginButton1);
        started(login, ChooseCategoryActivity.class);
        assertEquals(1, Idioms.userId);
        assertEquals("spanish", Idioms.learningLanguage);
        assertEquals("english", Idioms.nativeLanguage);
        // The speech engine is switched to the learning language, Spanish, named by its
        // three-letter code.
        assertEquals(new Locale("spa"), shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }


    @Test
    public void accountsBeyondTheFifthGetNoButton() throws Exception {
        AccountsManager accounts = new AccountsManager(app);
        // Six accounts for five buttons: "e" fills the fifth and last button, and "f" gets none.
        for (String name : new String[] {"a", "b", "c", "d", "e", "f"}) {
            accounts.createUserAccount(name, "english", "italian");
        }
        LoginActivity login = launch();
        assertEquals("e en-it", text(login, R.id.loginButton5));
        // When accounts are already stored, no probablyNewUser event is logged.
        assertFalse(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("probablyNewUser"));
    }

    @Test
    public void startScreenDialogsAndMenu() throws Exception {
        new AccountsManager(app).createUserAccount("anna", "italian", "english");
        LoginActivity login = launch();
        // the voice data check of the first start does not pass
        Intent check = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Failing the voice data check makes the start screen offer the voice download, and
        // accepting the offer starts the install action.
        shadowOf(login).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(app.getString(R.string.downloadTtstext), shadowOf(dialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(login).getNextStartedActivity().getAction());
        click(login, R.id.buttonAbout);
        assertEquals(app.getString(R.string.about), shadowOf(dialog()).getMessage());
        click(login, R.id.buttonHelp);
        assertEquals(app.getString(R.string.mainHelp), shadowOf(dialog()).getMessage());
        // The buy button opens a confirmation whose positive button starts a view intent for a
        // market search.
        click(login, R.id.buttonBuy);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://search?q=pname:com.bravivo.android.idiomslicense"), market.getData());

        // No catalog item is added to the options menu.
        assertNull(shadowOf(login).getOptionsMenu().findItem(MenuConstants.FLURRY_CATALOG_ID));
        shadowOf(login).clickMenuItem(MenuConstants.VOLUME_SETTINGS_ID);
        started(login, VolumeActivity.class);
        shadowOf(login).clickMenuItem(MenuConstants.APP_CLOSE_ID);
        // Closing the app moves the task to the back rather than finishing the screen.
        assertTrue(shadowOf(login).isTaskMovedToBack());

    }

    @Test
    public void editAccountRenamesWithinTenCharactersAndDeletes() throws Exception {
        ChooseCategoryActivity units = login("anna", "italian", "english");
        click(units, R.id.ButtonEditAccount);
        EditAccountActivity edit = follow(units, EditAccountActivity.class);
        assertEquals("anna", text(edit, R.id.EditTextLoginName));
        assertEquals("italian", text(edit, R.id.TextViewLearningLang));
        assertEquals("english", text(edit, R.id.TextViewNativeLang));
        // A rename of eleven characters is refused with the same toast as creation, and the stored
        // name stays.
        type(edit, R.id.EditTextLoginName, "annabellina");
        click(edit, R.id.ButtonModifyAccount);
        assertEquals("Max length 10 characters!", ShadowToast.getTextOfLatestToast());
        assertEquals("[anna italian english]", logins().toString());
        type(edit, R.id.EditTextLoginName, "bella");
        // A valid rename is stored and closes the edit screen.
        click(edit, R.id.ButtonModifyAccount);
        assertEquals("[bella italian english]", logins().toString());
        assertTrue(edit.isFinishing());

        click(units, R.id.ButtonEditAccount);
        edit = follow(units, EditAccountActivity.class);
        // Deleting the only account empties the store and returns to the start screen.
        click(edit, R.id.ButtonDeleteAccount);
        assertEquals("[]", logins().toString());
        started(edit, LoginActivity.class);
    }

    @Test
    public void volumeBarsSetTheMusicAndTheRingStreams() throws Exception {
        new AccountsManager(app).createUserAccount("anna", "italian", "english");
        LoginActivity login = launch();
        shadowOf(login).clickMenuItem(MenuConstants.VOLUME_SETTINGS_ID);
        VolumeActivity volume = follow(login, VolumeActivity.class);
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        ((SeekBar) volume.findViewById(R.id.sb_voiceVolumebar)).setProgress(3);
        ((SeekBar) volume.findViewById(R.id.sb_soundEffectsVolumebar)).setProgress(2);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void buttonTapsPlayTheClickOnTheRingStream() throws Exception {
        LoginActivity login = launch();
        // No public member exposes the click sound, so the test reads private fields of the screen
        // and of SoundEffectsManager to reach its SoundPool.
        Object effect = field(login, LoginActivity.class, "buttonClickSound");
        android.media.SoundPool pool = (android.media.SoundPool) field(effect, SoundEffectsManager.class, "soundPool");
        click(login, R.id.buttonHelp);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.button_click));
        android.media.AudioAttributes attributes =
                (android.media.AudioAttributes) field(pool, android.media.SoundPool.class, "mAttributes");
        assertEquals(AudioManager.STREAM_RING, attributes.getVolumeControlStream());
    }

    @Test
    public void theFreeBuildSendsItsStatistics() throws Exception {
        // The free build is unpaid and sends statistics. Logging in then writes a session start,
        // an old-user event and a Login event whose accountName is the rich account name.
        assertFalse(Utility.checkPaid(app));
        assertTrue(Utility.applyStatistics(app));
        login("anna", "italian", "english");
        String log = ShadowLog.getLogsForTag("FlurryAgent").toString();
        assertTrue(log, log.contains("onStartSession LoginActivity YOUR_FLURRY_KEY"));
        assertTrue(log, log.contains("onEvent probablyOldUser"));
        assertTrue(log, log.contains("onEvent Login {"));
        assertTrue(log, log.contains("accountName=anna it-en"));
    }

    @Test
    public void richAccountNamesUseTwoLetterCodes() {
        // Language names match regardless of case, and names outside the mapped ones, such as
        // french and german here, fall back to "en".
        assertEquals("user es-en", Utility.getRichAccountName("user", "Spanish", "english"));
        assertEquals("user it-es", Utility.getRichAccountName("user", "italian", "SPANISH"));
        assertEquals("user en-en", Utility.getRichAccountName("user", "french", "german"));
    }

    /**
     * Counts the rows of one table with a count(*) query and closes the cursor before returning.
     */
    private static int count(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void accountsAreCreatedListedInOrderRenamedAndDeletedWithTheirProgress() {
        // Ids follow creation order, anna 1 and bob 2. An unknown name gives -1, and an unknown id
        // gives a null name.
        AccountsManager accounts = new AccountsManager(app);
        accounts.createUserAccount("anna", "italian", "english");
        accounts.createUserAccount("bob", "english", "spanish");
        assertEquals("[anna italian english, bob english spanish]", logins().toString());
        assertEquals(2, accounts.loadAccountByUsername("bob"));
        assertEquals(-1, accounts.loadAccountByUsername("carl"));
        // Renaming keeps the id, so the new name is found under id 2.
        accounts.modifyAccount("bobby", 2);
        assertEquals("bobby", accounts.getAccountNameByUserId(2));
        assertNull(accounts.getAccountNameByUserId(9));

        UnitManager units = new UnitManager(app, null, "english", "italian");
        // Both users get progress and error rows in unit 4, so the test can check that deleting
        // user 1 leaves user 2's rows in place.
        units.insertUserUnit(1, 4, 1, 0);
        units.insertUserUnit(2, 4, 2, 2);
        com.bravivo.android.idioms.managers.TestManager errors =
                com.bravivo.android.idioms.managers.TestManager.create(app, null, "english", "italian");
        errors.insertError(1, 4, 7, 1);
        errors.insertError(2, 4, 7, 2);
        // Deleting an account also removes its unit progress and its errors, while the other
        // account keeps its counter of 2 and its one error.
        accounts.deleteAccount(1);
        assertEquals("[bobby english spanish]", logins().toString());
        assertNull(units.loadUserUnitByUserAndUnit(1, 4));
        assertEquals(2, units.loadUserUnitByUserAndUnit(2, 4).getLearned_counter());
        assertTrue(units.loadErrorsByUnitAndUser(1, 4).isEmpty());
        assertEquals(1, units.loadErrorsByUnitAndUser(2, 4).size());
    }

    @Test
    public void upgradeFromVersionOneAddsTheErrorTypeAndOldErrorsAreListening() {
        // Builds the database as version 1 left it: a user_error table with no error type column
        // and one row, with the version set to 1. The database is closed so that the helper opens
        // it afresh.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("IdiomsDB"), null);
        old.execSQL("CREATE TABLE user_error (id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL,"
                + " unit_id INTEGER NOT NULL, word_key INTEGER NOT NULL)");
        old.execSQL("INSERT INTO user_error (user_id, unit_id, word_key) VALUES (1, 2, 3)");
        old.setVersion(1);
        old.close();
        // Opening the database through DatabaseHelper runs the upgrade to version 2.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(2, db.getVersion());
        // The row from before the upgrade reads error type 1 (listening), and the count shows the
        // row is kept exactly once.
        assertEquals(1, new UnitManager(app, null, "english", "italian").loadErrorsByUnitAndUser(1, 2).get(0).getErrorType());
        assertEquals(1, count(db, "user_error"));
    }
}
