/*
 * Forwards every scroll change of this ScrollView to one optional listener.
 */
package com.jalvirio.wifiscan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Side menu's scroll view: tells its listener whenever it scrolls, so the drawer can redraw.
 */
public class MenuScrollView extends ScrollView {
	private OnScrollChangedListener mOnScrollChangedListener;

	public interface OnScrollChangedListener {
		void onScrollChanged();
	}

	public MenuScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the scroll is already applied when the listener runs.
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, the view only scrolls.
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged();
		}
	}
}
