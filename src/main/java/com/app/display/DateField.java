package com.app.display;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.briviro.core.Platform;

/**
 * Picker edits update the label text, the year..minute fields and the date. getDate returns the
 * last picked date, or what setDate stored after it.
 */
public class DateField extends Item {
	public static final int DATE = 1;
	public static final int TIME = 2;
	public static final int DATE_TIME = 3;

	private String label;
	private Date date;
	private int mode;
	private LinearLayout container;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView textView;
	private Calendar calendar;
	private int year, month, day, hour, minute;

	/**
	 * monthOfYear is zero-based and shown plus one, so 0 displays as 1.
	 */
	DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			DateField.this.year = year;
			DateField.this.month = monthOfYear;
			DateField.this.day = dayOfMonth;
			textView.setText(label + DateField.this.year + "/"
					+ (DateField.this.month + 1) + "/" + DateField.this.day);
			pickedChanged();
		}
	};
	TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			hour = hourOfDay;
			DateField.this.minute = minute;
			// The minute is not zero-padded, so 9:05 displays as "9:5".
			textView.setText(label + DateField.this.hour + ":"
					+ DateField.this.minute);
			pickedChanged();
		}
	};

	public DateField(String label, int mode) {
		super(label);
		init(label, mode);
	}

	/**
	 * The time zone is ignored; values come from the default Calendar.
	 */
	public DateField(String label, int mode, TimeZone timeZone) {
		super(label);
		init(label, mode);
	}

	/**
	 * Only the stored mode changes; the pickers added in init stay as they are.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void init(String label, final int mode) {
		this.label = label;
		this.mode = mode;
		final Activity activity = Platform.getActivity();
		calendar = Calendar.getInstance();
		readCalendar();
		container = new LinearLayout(activity);
		container.setBackgroundColor(Color.BLACK);
		container.setOrientation(LinearLayout.VERTICAL);
		textView = new TextView(activity);
		textView.setText(label);
		container.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The pickers need the UI thread's looper, so they are built there.
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				addPickers(activity, mode);
			}
		});
	}

	/**
	 * The fields the pickers show, read from the calendar.
	 */
	private void readCalendar() {
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// The 24-hour field, as the TimePicker reports it. Only setDate pushes this value into
		// the TimePicker.
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
	}

	private void addPickers(Activity activity, int mode) {
		datePicker = new DatePicker(activity);
		timePicker = new TimePicker(activity);
		timePicker.setOnTimeChangedListener(timeListener);
		// Seeds the picker with today's date and registers the listener in one call.
		datePicker.init(year, month, day, dateListener);
		// Any other mode shows only the label.
		switch (mode) {
		case DATE:
			container.addView(datePicker, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		case TIME:
			container.addView(timePicker, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		case DATE_TIME:
			container.addView(datePicker, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			container.addView(timePicker, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		}
	}

	/**
	 * A picker edit sets the date to the picked fields and tells the item listener.
	 */
	private void pickedChanged() {
		calendar.set(year, month, day, hour, minute, 0);
		date = calendar.getTime();
		notifyStateChanged();
	}

	public Date getDate() {
		return date;
	}

	@Override
	public View getView() {
		return getContainer();
	}

	public LinearLayout getContainer() {
		return container;
	}

	public int getMode() {
		return mode;
	}

	public void setDate(Date date) {
		this.date = date;
		calendar.setTime(date);
		readCalendar();
		// The pickers follow on the UI thread without telling the listeners: this is no edit.
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				datePicker.init(year, month, day, dateListener);
				timePicker.setOnTimeChangedListener(null);
				timePicker.setHour(hour);
				timePicker.setMinute(minute);
				timePicker.setOnTimeChangedListener(timeListener);
			}
		});
	}

}
