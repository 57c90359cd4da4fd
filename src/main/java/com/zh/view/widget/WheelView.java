/*
 * Presents a NumberPicker as a wheel whose items come from a WheelAdapter. Both user swipes and
 * setCurrentItem fan out to change listeners. Scroll state changes are reduced to start and finish
 * events for scroll listeners. Indexes run from 0 to the item count minus one.
 */
package com.zh.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：一个显示WheelAdapter各项的NumberPicker，当前项改变或开始、停止滚动时通知监听者
 */
public class WheelView extends NumberPicker {

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/**
	 * Tracks whether the last reported state was moving, so that touch-scroll and fling, both
	 * non-idle, count as one scroll.
	 */
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps the picker's inner text field from taking focus, so items are chosen by scrolling,
		// not by typing.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChanged(oldVal, newVal);
			}
		});
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// Example: IDLE to TOUCH_SCROLL reports a start, TOUCH_SCROLL to FLING is skipped,
				// and FLING to IDLE reports a finish.
				boolean now = scrollState != SCROLL_STATE_IDLE;
				if (now == scrolling) {
					return;
				}
				scrolling = now;
				for (OnWheelScrollListener l : scrollingListeners) {
					if (now) {
						l.onScrollingStarted(WheelView.this);
					} else {
						l.onScrollingFinished(WheelView.this);
					}
				}
			}
		});
	}

	/** 设置各项，当前项超出时取最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		String[] items = new String[adapter.getItemsCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = adapter.getItem(i);
		}
		// Clearing the displayed values first means the picker never pairs a new, larger range
		// with the old, shorter array while min and max change.
		setDisplayedValues(null);
		setMinValue(0);
		// The adapter must hold at least one item, because NumberPicker rejects a negative
		// maximum. Shrinking the range clamps the current value without firing the value listener.
		setMaxValue(items.length - 1);
		setDisplayedValues(items);
	}

	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * NumberPicker's setValue does not call its own value listener, so the change is reported here
	 * by comparing the value before and after. An index that gets clamped is reported as the
	 * clamped value.
	 */
	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		if (old != getValue()) {
			notifyChanged(old, getValue());
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, oldValue, newValue);
		}
	}
}
