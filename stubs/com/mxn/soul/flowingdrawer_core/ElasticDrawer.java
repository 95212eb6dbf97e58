// Stand-in for FlowingDrawer (com.mxn.soul:flowingdrawer-core), not served here: the drawer base
// class. Its first child is the content, its second the menu (a FlowingMenuLayout), which slides in
// from the left edge. toggleMenu/closeMenu animate it; a drag from the edge (TOUCH_MODE_BEZEL) or
// from anywhere (TOUCH_MODE_FULLSCREEN) opens it, a drag back or a tap beside it closes it. Every
// state change and slide step is reported to the OnDrawerStateChangeListener.
package com.mxn.soul.flowingdrawer_core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class ElasticDrawer extends FrameLayout {

    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING_OPEN = 2;
    public static final int STATE_DRAGGING_CLOSE = 4;
    public static final int STATE_OPENING = 6;
    public static final int STATE_OPEN = 8;

    private static final int DURATION_MS = 300;
    private static final int BEZEL_DP = 24;

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    private View contentView;
    private View menuView;
    private OnDrawerStateChangeListener listener;
    private int touchMode = TOUCH_MODE_BEZEL;
    private int state = STATE_CLOSED;
    private float offset;
    private ValueAnimator animator;
    private final Paint scrim = new Paint();
    private final int touchSlop;
    private float downX, downY, lastX;
    private boolean tracking, dragging;

    public ElasticDrawer(Context context) {
        this(context, null);
    }

    public ElasticDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are only handed to FrameLayout, so none of the library's own drawer
     * attributes, such as the menu size or position, are read here. As a result the menu always
     * slides in from the left, and its width is whatever the menu child measures to.
     */
    public ElasticDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrim.setColor(Color.BLACK);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("FlowingDrawer needs two children: the content, then a FlowingMenuLayout");
        }
        contentView = getChildAt(0);
        menuView = getChildAt(1);
        menuView.setVisibility(INVISIBLE);
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.listener = listener;
    }

    public void toggleMenu() {
        animateTo(!(state == STATE_OPEN || state == STATE_OPENING));
    }

    public void closeMenu() {
        animateTo(false);
    }

    private int menuWidth() {
        int w = menuView.getWidth();
        return w > 0 ? w : Math.max(1, getWidth());
    }

    private void setState(int newState) {
        if (newState == state) return;
        int old = state;
        state = newState;
        if (listener != null) listener.onDrawerStateChange(old, newState);
    }

    /**
     * The menu is only shifted sideways, with a plain black scrim drawn over the content in
     * drawChild. The library instead bends the menu's moving edge into a flowing curve while it
     * opens or closes.
     */
    private void applyOffset(float px) {
        int w = menuWidth();
        offset = Math.max(0, Math.min(w, px));
        menuView.setTranslationX(offset - w);
        menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
        if (listener != null) listener.onDrawerSlide(offset / w, (int) offset);
    }

    private void animateTo(final boolean open) {
        if (animator != null) animator.cancel();
        int w = menuWidth();
        float target = open ? w : 0;
        if (offset == target) {
            applyOffset(target);
            setState(open ? STATE_OPEN : STATE_CLOSED);
            return;
        }
        setState(open ? STATE_OPENING : STATE_CLOSING);
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(Math.max(1, (long) (DURATION_MS * Math.abs(target - offset) / w)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                applyOffset((Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!cancelled) setState(open ? STATE_OPEN : STATE_CLOSED);
            }
        });
        animator.start();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && offset > 0) {
            scrim.setAlpha((int) (110 * offset / menuWidth()));
            canvas.drawRect(0, 0, getWidth(), getHeight(), scrim);
        }
        return more;
    }

    private void onDown(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        if (state == STATE_CLOSED) {
            tracking = touchMode == TOUCH_MODE_FULLSCREEN
                    || (touchMode == TOUCH_MODE_BEZEL && downX < BEZEL_DP * getResources().getDisplayMetrics().density);
        } else {
            tracking = state == STATE_OPEN;
        }
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!tracking || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) return false;
        boolean closed = state == STATE_CLOSED;
        if (closed ? dx < 0 : (dx > 0 || touchMode == TOUCH_MODE_NONE)) return false;
        if (animator != null) animator.cancel();
        dragging = true;
        lastX = ev.getX();
        setState(closed ? STATE_DRAGGING_OPEN : STATE_DRAGGING_CLOSE);
        return true;
    }

    private boolean tapBesideMenu(MotionEvent ev) {
        return state == STATE_OPEN && downX > offset && ev.getX() > offset
                && Math.abs(ev.getX() - downX) <= touchSlop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || startDrag(ev);
            case MotionEvent.ACTION_UP:
                if (tapBesideMenu(ev)) {
                    closeMenu();
                    return true;
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    applyOffset(offset + ev.getX() - lastX);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    animateTo(offset > menuWidth() / 2f);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && tapBesideMenu(ev)) {
                    closeMenu();
                }
                tracking = false;
                return true;
            default:
                return tracking;
        }
    }
}
