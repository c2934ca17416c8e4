package com.lansavan.digitalclocksbatterysavewallpaper;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * AssetManager.list as a device answers it: the names directly in the folder. Robolectric's host
 * lists every file below the folder by its path ("default_pack/default_pack.obj"), so the pack
 * folders would not show as packs. Use with @Config(shadows = DeviceAssetList.class).
 */
@Implements(AssetManager.class)
public class DeviceAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        LinkedHashSet<String> children = new LinkedHashSet<>();
        for (String name : names) {
            children.add(name.split("/")[0]);
        }
        return children.toArray(new String[0]);
    }
}
