/*
 * Builds an alert screen as a vertical LinearLayout with a text view above an image view, and
 * getView returns that layout. A gauge's view is appended when one is set. Each setter stores its
 * value, and the text and image setters also update their view at once. Showing the screen posts a
 * task that appends every command's button to the layout, and hiding posts one that removes them
 * again.
 */
package com.app.display;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.briviro.core.Platform;

public class Alert extends Screen {
	protected static Context context = null;

	/**
	 * Shared command with an empty label, type OK and priority 0. Its button is built when the
	 * class loads, so Platform.getActivity must already return an activity by then.
	 */
	public static final Command okCommand = new Command("", Command.OK, 0);
	public static final int FOREVER = -2;

	private String text = null;
	private Image image = null;
	private Gauge indicator;
	private TextView textView;
	private ImageView imageView;
	private int timeout;
	private AlertType type;

	private LinearLayout container;
	private Activity activity;

	public Alert(String title) {
		// Delegates with no text or image and ALARM as the type.
		this(title, null, null, AlertType.ALARM);
	}

	public Alert(String title, String alertText, Image alertImage, AlertType type) {
		super(title);
		activity = Platform.getActivity();
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		textView = new TextView(activity);
		imageView = new ImageView(activity);
		// Text and image are set only when given. The two views are added afterwards either way,
		// so an empty text view and an empty image view still sit in the layout.
		if (alertText != null) {
			setString(alertText);
		}
		if (alertImage != null) {
			setImage(alertImage);
		}
		if (type != null) {
			setType(type);
		}
		container.addView(textView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.addView(imageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setType(AlertType type) {
		this.type = type;
	}

	public void setIndicator(Gauge indicator) {
		// The current gauge's view is detached. A non-null gauge's container is appended after the
		// text and image.
		if (this.indicator != null) {
			container.removeView(this.indicator.getContainer());
		}
		this.indicator = indicator;
		if (indicator != null) {
			container.addView(indicator.getContainer(), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setImage(Image image) {
		this.image = image;
		imageView.setImageBitmap(image.getBitmap());
	}

	@Override
	public void showNotify() {
		super.showNotify();
		// The task is posted to the UI handler, so the buttons appear only when it runs, after
		// this method has returned.
		Platform.getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Buttons go after the views already in the layout, so a gauge set before
						// showing sits above them.
						for (Command command : getCommands()) {
							Log.d("Screen", "Add command " + command.getLabel());
							((ViewGroup) getView()).addView(command.getButton());
						}
						getView().requestLayout();
					}
				});
	}

	@Override
	public void hideNotify() {
		super.hideNotify();
		Platform.getHandler().post(new Runnable() {

			@Override
			public void run() {
				for (Command command : getCommands()) {
					Log.d("Screen", "Remove command " + command.getLabel());
					((ViewGroup) getView()).removeView(command.getButton());
				}
				getView().requestLayout();
			}
		});
	}

	public Image getImage() {
		return image;
	}

	public AlertType getType2() {
		return type;
	}

	public int getDuration() {
		return 2000;
	}

	public Gauge getIndicator() {
		return indicator;
	}

	/**
	 * Returns the base screen kind; the AlertType is read through getType2.
	 */
	@Override
	public int getType() {
		return ALERT;
	}

	public String getString() {
		return text;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public View getView() {
		return container;
	}

	public void setString(String str) {
		text = str;
		textView.setText(text);
	}

	public void setTimeout(int time) {
		timeout = time;
	}

}
