// Stand-in for FlowingDrawer (com.mxn.soul:flowingdrawer-core), not served here: the menu holder,
// the drawer's second child. Its layout_width is the menu's width; it is white unless the layout
// gives it a background, so the content does not show through.
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FlowingMenuLayout extends FrameLayout {

    public FlowingMenuLayout(Context context) {
        this(context, null);
    }

    public FlowingMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowingMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        setClickable(true);
    }
}
