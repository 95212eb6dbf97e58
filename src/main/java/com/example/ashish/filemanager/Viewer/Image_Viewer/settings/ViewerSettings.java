/*
 * Holds the image viewer's gesture options as fields and copies them onto a gesture view. The
 * annotated fields are written to and read back from a Bundle by InstanceStateManager, and apply
 * pushes their current values into the view controller's settings in one chained call. Calling
 * restoreState before apply lets a recreated screen apply the user's earlier choices rather than
 * the defaults.
 */
package com.example.ashish.filemanager.Viewer.Image_Viewer.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.alexvasilkov.android.commons.state.InstanceStateManager;
import com.alexvasilkov.gestures.Settings;

/**
 * Current viewer settings.
 */
public class ViewerSettings implements ViewInitializer {

    /**
     * Each field marked with this annotation is the state that saveState and restoreState carry.
     * Its initializer value is what apply uses until a restore replaces it.
     */
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean panEnabled = true;
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean zoomEnabled = true;
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean rotationEnabled = true;
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean restrictRotation = true;
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean horizontalOverscroll = false;
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean verticalOverscroll = false;
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean doubleMaxZoom = true;
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean doubleTapEnabled = true;
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean flingEnabled = true;
    @com.alexvasilkov.android.commons.state.InstanceState
    private Settings.Fit fitMode = Settings.Fit.INSIDE;
    @com.alexvasilkov.android.commons.state.InstanceState
    private int gravity = Gravity.CENTER;
    @com.alexvasilkov.android.commons.state.InstanceState
    private boolean slowAnimation = false;

    /**
     * saveState and restoreState pass this whole object through InstanceStateManager, paired with the same Bundle.
     */
    public void saveState(Bundle outState) {
        InstanceStateManager.saveInstanceState(this, outState);
    }


    public void restoreState(Bundle state) {
        // Overwrites the annotated fields with the values read from the Bundle. Views configured
        // by an earlier apply keep their old settings until apply runs again.
        InstanceStateManager.restoreInstanceState(this, state);
    }


    @Override
    public void apply(com.alexvasilkov.gestures.views.interfaces.GestureView view) {
        // The cast fails with ClassCastException if the GestureView is not a View. The context is
        // used only by setOverscrollDistance below.
        Context context = ((View) view).getContext();
        // Overscroll is either off or 32 per axis, e.g. horizontal only gives 32 and 0.
        float overscrollX = horizontalOverscroll ? 32f : 0f;
        float overscrollY = verticalOverscroll ? 32f : 0f;
        // With doubleMaxZoom off, the factor of 1 lets zooming stop at the normal maximum instead
        // of going past it.
        float overzoomFactor = doubleMaxZoom ? Settings.OVERZOOM_FACTOR : 1f;
        // zoomEnabled feeds two setters, and the overzoom factor is 2 or 1. The last value is 1500
        // when slowAnimation is set, otherwise 300.
        view.getController().getSettings()
                .setPanEnabled(panEnabled)
                .setZoomEnabled(zoomEnabled)
                .setDoubleTapEnabled(zoomEnabled)
                .setRotationEnabled(rotationEnabled)
                .setRestrictRotation(restrictRotation)
                .setOverscrollDistance(context, overscrollX, overscrollY)
                .setOverzoomFactor(overzoomFactor)
                .setExitEnabled(doubleTapEnabled)
                .setFillViewport(flingEnabled)
                .setFitMethod(fitMode)
                .setGravity(gravity)
                .setAnimationsDuration(slowAnimation ? 1500L : Settings.ANIMATIONS_DURATION);
    }

}
