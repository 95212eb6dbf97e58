// Stand-in for StickySwitch (io.ghyeok.stickyswitch), not served here: a two-position switch, a
// rounded track in the slider background colour with a knob in the switch colour at the left or
// the right. A tap moves the knob to the other side, reports the new side to the
// OnSelectedChangeListener, then performs the view's click.
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StickySwitch extends View {

    public enum Direction {
        LEFT, RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickySwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trackPaint.setColor(Color.LTGRAY);
        knobPaint.setColor(Color.DKGRAY);
        setClickable(true);
    }

    public void setDirection(Direction direction) {
        if (direction == this.direction) return;
        this.direction = direction;
        invalidate();
        // The switch shows no side labels, so the text reported for the side is empty.
        if (listener != null) listener.onSelectedChange(direction, "");
    }

    public void setSliderBackgroundColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public void setSwitchColor(int color) {
        knobPaint.setColor(color);
        invalidate();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
            setDirection(direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float r = Math.min(h, w / 2) / 2;
        float cy = getPaddingTop() + h / 2;
        track.set(getPaddingLeft(), cy - r, getPaddingLeft() + w, cy + r);
        canvas.drawRoundRect(track, r, r, trackPaint);
        float cx = direction == Direction.LEFT ? track.left + r : track.right - r;
        canvas.drawCircle(cx, cy, r * 0.8f, knobPaint);
    }
}
