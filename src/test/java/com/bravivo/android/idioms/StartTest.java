/*
 * Drives the app's start under Robolectric: the start screen with no accounts, the crash-report
 * wiring, a launch intent carrying an "exit" extra, and the custom buttons built from layout
 * attributes. The tests rely on the app and the helpers of AppTestSupport, and each starts from
 * the state that fixture gives. The third test stores an account before building the activity, so
 * its first login slot shows that account instead of the create label.
 */
package com.bravivo.android.idioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bravivo.android.idioms.common.ChooseCategoryActivity;
import com.bravivo.android.idioms.common.CreateAccountActivity;
import com.bravivo.android.idioms.common.LoginActivity;
import com.bravivo.android.idioms.custom.widgets.ButtonLeftImage;
import com.bravivo.android.idioms.custom.widgets.ButtonLeftImageBad;
import com.bravivo.android.idioms.managers.AccountsManager;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 15: the start of the app, and its crash reports. */
public class StartTest extends AppTestSupport {

    @Test
    public void firstStartShowsTheStartScreenAndOpensAccountCreation() throws Exception {
        // The rest of this test checks the start screen as the free build's application sets it
        // up.
        assertTrue(app instanceof IdiomsFreeApplication);
        LoginActivity login = launch();
        // With no stored account, each of the five slots carries the create label.
        for (int id : new int[] {R.id.loginButton1, R.id.loginButton2, R.id.loginButton3,
                R.id.loginButton4, R.id.loginButton5}) {
            assertEquals("Create account", text(login, id));
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.buttonAbout).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.buttonHelp).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.buttonBuy).getVisibility());
        follow(login, CreateAccountActivity.class);
    }

    @Test
    public void crashReportsAreSetUpAtStartAndTakeTheAppsCustomData() {
        // Just setting up the app makes ACRA's ErrorReporter the default uncaught-exception
        // handler, with no activity launched.
        assertSame(ErrorReporter.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // onLowMemory is called directly; it must leave its name as custom data under the key
        // "IdiomsApplication.onLowMemory".
        app.onLowMemory();
        assertEquals("onLowMemory", ErrorReporter.getInstance().getCustomData("IdiomsApplication.onLowMemory"));
    }

    @Test
    public void aStartWithExtrasStillSetsUpTheStartScreen() throws Exception {
        new AccountsManager(app).createUserAccount("anna", "italian", "english");
        Intent exit = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("exit", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, exit).setup().get();
        // The "exit" extra sends the task to the back, yet the screen below must still be built
        // and working.
        assertTrue(shadowOf(login).isTaskMovedToBack());
        engineReady();
        // The slot label joins the account name with both language codes: "anna" with italian and
        // english reads "anna it-en".
        assertEquals("anna it-en", text(login, R.id.loginButton1));
        click(login, R.id.loginButton1);
        started(login, ChooseCategoryActivity.class);
    }

    @Test
    public void theStartScreensButtonsKeepTheAttributesOfTheirLayout() {
        android.util.AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.id, "@id/loginButton1")
                .addAttribute(android.R.attr.text, "Log in").build();
        // The text and id come from the same attribute set; one widget must keep the text, the
        // other the id.
        assertEquals("Log in", new ButtonLeftImage(app, attributes).getText().toString());
        assertEquals(R.id.loginButton1, new ButtonLeftImageBad(app, attributes).getId());
    }
}
