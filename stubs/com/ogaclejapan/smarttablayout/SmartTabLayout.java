// Stand-in for SmartTabLayout (com.ogaclejapan:smarttablayout), not served here: a row of tabs made
// from the ViewPager's adapter (one per page, showing its page title) with an underline under the
// current page. A tap on a tab turns the pager to that page; the underline and the highlighted tab
// follow the pager as it is swiped.
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTabLayout extends HorizontalScrollView {

    private final TabStrip strip;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            strip.moveTo(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            strip.moveTo(position, 0f);
            View tab = strip.getChildAt(position);
            if (tab != null) smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The stl_ attributes that the library reads from attrs, such as indicator colour, indicator
     * thickness and default tab text colour, are ignored in this stub. Tab text and underline are
     * always white, and the underline is always 3dp thick.
     */
    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        strip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setTextColor(Color.WHITE);
            tab.setAllCaps(true);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartTabLayout.this.viewPager.setCurrentItem(page);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        strip.moveTo(viewPager.getCurrentItem(), 0f);
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private int position;
        private float positionOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            paint.setColor(Color.WHITE);
        }

        void moveTo(int position, float positionOffset) {
            this.position = position;
            this.positionOffset = positionOffset;
            int selected = positionOffset < 0.5f ? position : position + 1;
            for (int i = 0; i < getChildCount(); i++) {
                TextView tab = (TextView) getChildAt(i);
                tab.setSelected(i == selected);
                tab.setTypeface(null, i == selected ? Typeface.BOLD : Typeface.NORMAL);
                tab.setAlpha(i == selected ? 1f : 0.7f);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            if (tab == null) return;
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && positionOffset > 0) {
                left += (next.getLeft() - left) * positionOffset;
                right += (next.getRight() - right) * positionOffset;
            }
            float thickness = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
