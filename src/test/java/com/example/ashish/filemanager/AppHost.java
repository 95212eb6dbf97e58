package com.example.ashish.filemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The host's part of a run under Robolectric: a device-like storage root and the media provider. */
public final class AppHost {
    public static final File STORAGE = new File("/storage/emulated/0");

    private AppHost() {
    }

    /** Points external storage at /storage/emulated/0 (created if missing) and registers the media provider. */
    public static void setUp() {
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
    }

    /** The intent the launcher sends: the activity of the manifest's MAIN/LAUNCHER filter. */
    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
