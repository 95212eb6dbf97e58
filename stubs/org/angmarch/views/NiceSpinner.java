// Stand-in for NiceSpinner (org.angmarch.views), not served here: a text field that shows the
// selected entry of its adapter, with a small arrow; a tap opens a drop-down list of the entries
// and picking one selects it.
package org.angmarch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

public class NiceSpinner extends TextView {

    private final ListPopupWindow popup;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final int arrowRoom;
    private ListAdapter adapter;
    private int selectedIndex;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * This stub ignores attributes that the library reads from attrs, such as arrowTint and
     * hideArrow. The arrow is always drawn, in the current text colour.
     */
    public NiceSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        arrowRoom = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + arrowRoom, getPaddingBottom());
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In this stub the list holds every entry, the selected one included, so the
                // clicked position is used as it is. The library leaves the selected entry out of
                // its list and shifts positions at or past it up by one.
                select(position);
                popup.dismiss();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getCount() > 0) popup.show();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
        select(0);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void select(int position) {
        selectedIndex = position;
        setText(adapter != null && position < adapter.getCount() ? String.valueOf(adapter.getItem(position)) : "");
    }

    /**
     * This stub draws the arrow as a fixed triangle on every draw. The library's arrow turns when
     * the list opens and closes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float s = getTextSize() / 2;
        float x = getWidth() - arrowRoom / 2f;
        float y = getHeight() / 2f - s / 4;
        arrow.rewind();
        arrow.moveTo(x - s / 2, y);
        arrow.lineTo(x + s / 2, y);
        arrow.lineTo(x, y + s / 2);
        arrow.close();
        arrowPaint.setColor(getCurrentTextColor());
        canvas.drawPath(arrow, arrowPaint);
    }
}
