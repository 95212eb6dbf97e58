/*
 * Stand-in for alexvasilkov android-commons' Views (not served here): inflate a layout without
 * a parent.
 */
package com.alexvasilkov.android.commons.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class Views {

    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }
}
