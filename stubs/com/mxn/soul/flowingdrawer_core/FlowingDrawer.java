// Stand-in for FlowingDrawer (com.mxn.soul:flowingdrawer-core), not served here: the drawer view
// the layouts name; all of its work is in ElasticDrawer (a plain slide instead of the flowing edge).
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.util.AttributeSet;

public class FlowingDrawer extends ElasticDrawer {

    public FlowingDrawer(Context context) {
        super(context);
    }

    public FlowingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
