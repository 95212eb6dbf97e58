// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not rebuilt here). It only keeps the kits
// it is given, one per class, so that Answers.getInstance finds its kit; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {

    private static Fabric singleton;

    private final Map<Class<?>, Kit> kits = new HashMap<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            if (!singleton.kits.containsKey(kit.getClass())) {
                singleton.kits.put(kit.getClass(), kit);
            }
        }
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    /** Used by the Answers stand-in; null before Fabric.with or for a kit never given. */
    public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
        return singleton == null ? null : kitClass.cast(singleton.kits.get(kitClass));
    }
}
