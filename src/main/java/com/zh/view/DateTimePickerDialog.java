/*
 * A date picker dialog with year, month and day wheels. The constructor fills years from 1900 to
 * the current year and months 1 to 12, and selects today. It rebuilds the day wheel whenever the
 * year or month changes, so the number of days matches that month. Confirming formats the choice
 * and passes it, with the sign from OfenMethod.getAstro, to the listener set through SetListener,
 * if there is one.
 */
package com.zh.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ymhx.journey.R;
import com.zh.often.OfenMethod;
import com.zh.view.widget.ArrayWheelAdapter;
import com.zh.view.widget.OnWheelChangedListener;
import com.zh.view.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 选择日期的对话框：年、月、日三个滚轮，确定后把"yyyy-MM-dd"和星座交给监听者并关闭
 */
public class DateTimePickerDialog extends Dialog {

	public interface ListenerDateDialog {
		void showDate(String dateVal, String constellation);
	}

	private static final int START_YEAR = 1900;
	private ListenerDateDialog listener;
	private WheelView yearWv, monthWv, dayWv;

	public DateTimePickerDialog(Context context, int theme, String title) {
		super(context, theme);
		setContentView(R.layout.dialog_date_picker);
		((TextView) findViewById(R.id.date_tv_title)).setText(title);
		yearWv = (WheelView) findViewById(R.id.date_wv_year);
		monthWv = (WheelView) findViewById(R.id.date_wv_month);
		dayWv = (WheelView) findViewById(R.id.date_wv_day);

		Calendar now = Calendar.getInstance();
		yearWv.setAdapter(numbers(START_YEAR, now.get(Calendar.YEAR)));
		monthWv.setAdapter(numbers(1, 12));
		// Wheels work by index: year index is year minus 1900, month index is the 0-based
		// Calendar.MONTH, and day index is day minus 1.
		yearWv.setCurrentItem(now.get(Calendar.YEAR) - START_YEAR);
		monthWv.setCurrentItem(now.get(Calendar.MONTH));
		fillDays();
		// fillDays has to run before the day is selected, so that the day wheel already has items
		// for the current month.
		dayWv.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);

		OnWheelChangedListener daysListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				fillDays();
			}
		};
		yearWv.addChangingListener(daysListener);
		monthWv.addChangingListener(daysListener);

		findViewById(R.id.date_bt_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int month = monthWv.getCurrentItem() + 1, day = dayWv.getCurrentItem() + 1;
				// %02d pads month and day, so month 3, day 5 become "03" and "05".
				String date = String.format("%d-%02d-%02d", START_YEAR + yearWv.getCurrentItem(), month, day);
				if (listener != null) {
					listener.showDate(date, OfenMethod.getAstro(month, day));
				}
				dismiss();
			}
		});
	}

	public void SetListener(ListenerDateDialog listener) {
		this.listener = listener;
	}

	/** 日滚轮的天数随年、月变化 */
	private void fillDays() {
		// Builds the first day of the selected month; getActualMaximum then gives 28 to 31, for
		// example 29 for February in a leap year.
		Calendar c = new GregorianCalendar(START_YEAR + yearWv.getCurrentItem(), monthWv.getCurrentItem(), 1);
		dayWv.setAdapter(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	private static ArrayWheelAdapter numbers(int from, int to) {
		List<String> items = new ArrayList<String>();
		// Inclusive at both ends, so numbers(1, 12) yields twelve labels, "1" through "12".
		for (int i = from; i <= to; i++) {
			items.add(String.valueOf(i));
		}
		return new ArrayWheelAdapter(items);
	}
}
