/*
 * Boots the app under Robolectric the way the launcher would, then walks the chain of screens the
 * app opens on its own. It saves a PNG of each screen and prints the screen's visible texts. The
 * package manager's launch intent gives the first activity. After each screen is set up, drawn and
 * dumped, nextOwnActivity picks the next explicit intent that screen started, and the loop ends
 * when there is none.
 */
package com.bravivo.android.idioms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, with Robolectric as the host: the launcher activity of the
 * manifest under the manifest's application class, then the app's own activity that it opens at
 * once, if any. Each screen is saved as target/screen-N-Name.png and its texts are printed.
 * Not part of the test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // n numbers the screens from 1 for the file names. The loop ends when a screen started no
        // explicit activity.
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, intent).setup().visible().get();
            View root = screen.getWindow().getDecorView();
            // The size is at least 1 by 1 because Bitmap.createBitmap rejects a zero width or
            // height, which a view that has not been laid out reports.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen-" + n + "-" + cls.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + n + ": " + cls.getSimpleName() + " (" + png + ")");
            printTexts(root);
            intent = nextOwnActivity(screen);
        }
    }

    /**
     * Drains the screen's queue of started intents and returns the first one with a component.
     * Implicit intents, which name no class, are taken off the queue and skipped.
     */
    private static Intent nextOwnActivity(Activity screen) {
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /**
     * Walks the view tree depth first, skips any hidden view along with everything under it, and
     * prints each TextView that has text.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
