// Stand-in for the SlidingMenu library, which no registry here serves: a side menu that takes the
// activity's content inside itself; showMenu shows the menu and moves the content aside, leaving
// the behind offset of it visible; a tap on that content closes the menu again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the real SlidingMenu, this stub ignores mode, touch mode and slide style, offers no swipe
 * to open the menu, and moves the content at once in showMenu and showContent rather than
 * animating it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout above;
	private View menu;
	private int behindOffset;
	private int mode;
	private int touchMode;

	public SlidingMenu(Activity activity) {
		super(activity);
		above = new FrameLayout(activity);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setMenu(int layoutRes) {
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		menu.setVisibility(View.GONE);
		addView(menu, 0);
	}

	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		addView(above);
		content.addView(this);
	}

	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
		menu.setPadding(0, 0, behindOffset, 0);
		above.setTranslationX(Math.max(getWidth() - behindOffset, 0));
	}

	public void showContent() {
		menu.setVisibility(View.GONE);
		above.setTranslationX(0);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isMenuShowing() && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isMenuShowing()) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}
}
