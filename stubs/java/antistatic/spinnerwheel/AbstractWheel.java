/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel), which no registry
 * serves. Only the members the app calls.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the visible items around the current one, the current one highlighted. Tapping an item
 * moves the wheel to it.
 */
public abstract class AbstractWheel extends LinearLayout {

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private AbstractWheelTextAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		viewAdapter = adapter;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// An index out of range is moved to the nearest end; the library's non-cyclic wheel leaves
		// the current item as it is instead.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			if (i < 0 || i >= viewAdapter.getItemsCount()) {
				continue;
			}
			View item = viewAdapter.getItem(i, null, this);
			item.setBackgroundColor(i == currentItem ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.TRANSPARENT);
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(AbstractWheel.this);
					}
					// A tap jumps straight to the item, so onScrollingStarted and
					// onScrollingFinished come back to back with no scrolling between.
					setCurrentItem(index);
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingFinished(AbstractWheel.this);
					}
				}
			});
			addView(item);
		}
	}
}
