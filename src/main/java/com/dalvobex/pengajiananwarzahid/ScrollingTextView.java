package com.dalvobex.pengajiananwarzahid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Always reports itself as focused, so TextView features that need focus, such as marquee
 * scrolling, keep running without real focus. Focus losses are not passed to the superclass.
 */
public class ScrollingTextView extends TextView {
	public ScrollingTextView(final Context context) {
		super(context);
	}

	public ScrollingTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(final boolean focused, final int direction,
	final Rect previouslyFocusedRect) {
		// Only gains of focus reach TextView, so losing focus does not change its state.
		if (focused) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean focused) {
		// Losing window focus is likewise ignored, and only gains are passed on.
		if (focused) {
		super.onWindowFocusChanged(focused);
		}
	}

}
