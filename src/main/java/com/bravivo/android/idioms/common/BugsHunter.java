package com.bravivo.android.idioms.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * BugsHunter is a class used for tracing Utility stuff during development
 * and debugging
 *
 */
public class BugsHunter {

    /**
     * When true, traceD also shows each message as a long Toast, so ctx must be a usable Context.
     */
    public static boolean showToast = false;

    /**
     * Used for trace some debug info
     */
    public static void traceD(Context ctx, String s) {
        // Always logs under the "Idioms" tag, whether or not a toast follows.
        Log.d("Idioms", s);

        if (showToast) {
            Toast toast = Toast.makeText(ctx, s, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
