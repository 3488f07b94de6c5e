package pl.wp.sport.components.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that can be locked so that it neither scrolls nor takes gestures away from its
 * children.
 */
public class LockableScrollView extends ScrollView {

	// true if we can scroll (not locked) false if not scroll (locked)
	private boolean scrollingEnabled = true;

	public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockableScrollView(Context context) {
		super(context);
	}

	public void setScrollingEnabled(boolean enabled) {
		this.scrollingEnabled = enabled;
	}

	public boolean isScrollingEnabled() {
		return this.scrollingEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN checks the lock. Returning false there declines the whole gesture, so a
		// lock set mid-drag takes effect from the next touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// if we can scroll pass the event to the superclass
			return this.scrollingEnabled ? super.onTouchEvent(event) : this.scrollingEnabled;

		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		// When locked, DOWN is never intercepted, so children receive the gesture.
		case MotionEvent.ACTION_DOWN:

			// if we can scroll pass the event to the superclass
			return this.scrollingEnabled ? super.onInterceptTouchEvent(ev) : this.scrollingEnabled;
		}

		return super.onInterceptTouchEvent(ev);
	}

}
