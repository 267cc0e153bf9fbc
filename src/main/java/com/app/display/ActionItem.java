/*
 * Builds an Android view for a form item: a vertical LinearLayout that holds an optional title
 * and, chosen by type, a text view (0), a text view showing a tel: anchor (1) or a button (2).
 * Each of those views sends its clicks to the item command listener along with the stored command.
 * A click does nothing until such a listener is set. The type is stored only after the views are
 * built, and getView hands the container to whatever lays out the form.
 */
package com.app.display;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionItem extends Item {

	private final Activity activity = org.briviro.core.Platform.getActivity();
	private String text;
	/**
	 * Starts as a blank item command, so clicks are forwarded even before setCommand is called;
	 * setting it to null turns clicks off.
	 */
	private Command command = new Command("", Command.ITEM, 0);
	private int type;
	private String url;
	private LinearLayout container;
	private Font font;
	private TextView textView;
	private Button button;
	private TextView titleView;

	public ActionItem(String label, String text) {
		this(label, text, 0);
	}

	public ActionItem(String label, String text, int type) {
		super(label);
		this.text = text;

		container = new LinearLayout(activity);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);
		textView = new TextView(activity);
		button = new Button(activity);
		titleView = new TextView(activity);
		
		// With a null label no title view is added, so the content view becomes the container's
		// first child.
		if(label != null) {
			titleView.setText(label);
			titleView.setTextSize(20f);
			container.addView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Any type other than 0, 1 or 2 adds no content view, which leaves only the title.
		switch (type) {
		case 0:
			if (text != null) {
				textView.setText(text);
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both checks must pass; a null command or a missing listener makes the click
					// a no-op.
					if (ActionItem.this.command != null) {
						if (getItemCommandListener() != null)
							getItemCommandListener()
									.commandAction(ActionItem.this.command,
											ActionItem.this);
					}
				}
			});
			container.addView(textView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			container.postInvalidate();
			break;
			
		case 1:
			if (text != null) {
				// For text "123" this builds <a href=tel:123>123</a>.
				url = "<a href=tel:" + text + ">"
						+ text + "</a>";
			}
			// Html.fromHtml parses the anchor built above into styled text for the view.
			textView.setText(Html.fromHtml(url));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ActionItem.this.command != null) {
						if (getItemCommandListener() != null)
							getItemCommandListener()
									.commandAction(ActionItem.this.command,
											ActionItem.this);
					}
				}
			});
			container.addView(textView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			container.postInvalidate();
			break;
			
		case 2:
			// For type 2 the text goes on the button, and textView is created but never added to
			// the container.
			button.setText(text);
			container.addView(button, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ActionItem.this.command != null) {
						if (getItemCommandListener() != null)
							getItemCommandListener()
									.commandAction(ActionItem.this.command,
											ActionItem.this);
					}
				}
			});
			container.postInvalidate();
			break;
		}

		setType(type);
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setCommand(Command command) {
		this.command = command;
	}

	public Font getFont() {
		return font;
	}

	public String getText() {
		return text;
	}

	@Override
	public View getView() {
		return getContainer();
	}

	public LinearLayout getContainer() {
		return container;
	}

	public int getType() {
		return type;
	}

	/**
	 * Changes the stored text that getText returns and the text of textView, then asks for a
	 * redraw.
	 */
	public void setText(String text) {
		this.text = text;
		this.textView.setText(text);
		this.textView.postInvalidate();
	}
}
