/*
 * Adapts a list of strings to the wheel adapter interface, reporting its size, the item at an
 * index and the longest item length.
 */
package com.zh.view.widget;

import java.util.List;

/**
 * 文字列表的滚轮适配器
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private List<String> items;

	public ArrayWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		return items.get(index);
	}

	/**
	 * Counts Java chars, not display width. An empty list gives 0.
	 */
	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String s : items) {
			max = Math.max(max, s.length());
		}
		return max;
	}
}
