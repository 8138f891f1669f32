package com.bravivo.android.idioms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bravivo.android.idioms.common.CreateAccountActivity;
import com.bravivo.android.idioms.common.LoginActivity;

import org.acra.ErrorReporter;
import org.junit.Test;

/** Jobs 1 and 15: the start of the app, and its crash reports. */
public class StartTest extends AppTestSupport {

    @Test
    public void firstStartShowsTheStartScreenAndOpensAccountCreation() throws Exception {
        assertTrue(app instanceof IdiomsFreeApplication);
        LoginActivity login = launch();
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
        assertSame(ErrorReporter.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        app.onLowMemory();
        assertEquals("onLowMemory", ErrorReporter.getInstance().getCustomData("IdiomsApplication.onLowMemory"));
    }
}
