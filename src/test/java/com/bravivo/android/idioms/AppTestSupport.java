package com.bravivo.android.idioms;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.bravivo.android.idioms.common.ChooseCategoryActivity;
import com.bravivo.android.idioms.common.Idioms;
import com.bravivo.android.idioms.common.LoginActivity;
import com.bravivo.android.idioms.managers.AccountsManager;
import com.bravivo.android.idioms.managers.SpeakManager;
import com.bravivo.android.idioms.managers.TestManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

/**
 * Drives the app as Android does: the launcher intent from the manifest, activities built from the
 * intents that the app starts, and the device's part (installed voices, the speech engine ready).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process starts with these statics empty; the sandbox keeps them between tests
        setStatic(SpeakManager.class, "itself", null);
        setStatic(SpeakManager.class, "tts", null);
        setStatic(SpeakManager.class, "ttsIsInit", false);
        setStatic(TestManager.class, "self", null);
        Idioms.speakManager = null;
        Idioms.testManager = null;
        Idioms.unit = null;
        // the voices installed on this device
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALY);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("spa"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
    }

    private static Field declared(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        declared(cls, name).set(null, value);
    }

    /** A private field of the app or the framework that no public member shows. */
    protected static Object field(Object owner, Class<?> cls, String name) throws Exception {
        return declared(cls, name).get(owner);
    }

    /** The device's part: the speech engine reports that it is ready. */
    protected static void engineReady() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                .onInit(TextToSpeech.SUCCESS);
    }

    protected static String lastSpoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    protected LoginActivity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> cls = Class.forName(launcher.getComponent().getClassName());
        return (LoginActivity) Robolectric.buildActivity(cls.asSubclass(Activity.class), launcher).setup().get();
    }

    /** Finds the activity of this class among those that from started, and opens it. */
    protected static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName())) {
                return next;
            }
        }
        throw new AssertionError(expected.getSimpleName() + " was not started");
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** An account stored as account creation stores it, then logged in from the start screen. */
    protected ChooseCategoryActivity login(String name, String learning, String nativeLanguage) throws Exception {
        new AccountsManager(app).createUserAccount(name, learning, nativeLanguage);
        LoginActivity login = launch();
        engineReady();
        login.findViewById(R.id.loginButton1).performClick();
        return follow(login, ChooseCategoryActivity.class);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }
}
