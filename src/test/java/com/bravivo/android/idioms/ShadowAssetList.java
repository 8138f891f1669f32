package com.bravivo.android.idioms;

import static android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.TreeSet;

/**
 * The host's part: AssetManager.list(dir) gives the direct children of dir, as on a device.
 * Robolectric 4.18.1 gives every file below dir with its path instead.
 */
@Implements(value = AssetManager.class, minSdk = UPSIDE_DOWN_CAKE, isInAndroidSdk = false)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        TreeSet<String> children = new TreeSet<String>();
        for (String name : all) {
            int slash = name.indexOf('/');
            children.add(slash < 0 ? name : name.substring(0, slash));
        }
        return children.toArray(new String[0]);
    }
}
