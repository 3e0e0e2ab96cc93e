package com.talmetro.isoftsmiley.ilocker.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off.
 */
public class CustomViewPager extends ViewPager {

	// Set true if you want the Paging to be enabled
	// Set false if you want the Paging to be disabled
	public static boolean mIsEnabledSwipe = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With swiping off, touches are neither consumed nor intercepted, so they reach the child
		// views.
		return mIsEnabledSwipe ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mIsEnabledSwipe ? super.onInterceptTouchEvent(event) : false;
	}

	/**
	 * The flag is static, so this changes every CustomViewPager at once.
	 */
	public void setEnabledSwipe(boolean mIsEnabledSwipe) {
		CustomViewPager.mIsEnabledSwipe = mIsEnabledSwipe;
	}
}
