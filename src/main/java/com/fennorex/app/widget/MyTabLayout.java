package com.fennorex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs: each child is one tab. Tapping the child at index i shows page i of the attached
 * pager and then reports the tap to the listener, which recolours the tabs.
 */
public class MyTabLayout extends LinearLayout {

    private ViewPager viewPager;
    private OnTabClickListener listener;

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this::onTabClicked);
    }

    private void onTabClicked(View v) {
        // The index is read at tap time, so it stays right if children are added or removed.
        int position = indexOfChild(v);
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
        if (listener != null) {
            listener.onTabClick(v, position);
        }
    }

    public void attachViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public interface OnTabClickListener {
        void onTabClick(View v, int position);
    }
}
