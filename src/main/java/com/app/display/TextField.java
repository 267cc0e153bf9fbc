package com.app.display;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.briviro.core.Platform;

/**
 * A screen holding one EditText under a title. Views are created and changed on the thread behind
 * Platform.getHandler(), while callers may be on any thread.
 */
public class TextField extends Screen {
	private EditText editor;
	private LinearLayout container;
	private TextView titleView;
	private Screen parent = null;
	private int constraints;
	private int maxSize;

	public TextField(final String title, final String text, final int maxSize, final int constraints) {
		super(title);
		this.constraints = constraints;

		// The views are built in a posted runnable, and the constructor blocks below until it
		// signals. If a second passes first, container and editor may still be null when the
		// constructor returns.
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				container = new LinearLayout(Platform.getActivity());
				container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				container.setOrientation(LinearLayout.VERTICAL);

				titleView = new TextView(Platform.getActivity());
				titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				titleView.setText(title);

				editor = new EditText(Platform.getActivity());
				editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				container.addView(titleView);
				container.addView(editor);

				// The input kind is matched; the modifier bits above the mask don't change it, and
				// a kind not listed leaves the EditText's defaults.
				switch (constraints & TextBox.CONSTRAINT_MASK) {
				case TextBox.DECIMAL: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | 
							InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}break;
				case TextBox.EMAILADDR: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} break;
				case TextBox.NUMERIC: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_NUMBER);
				} break;
				case TextBox.URL: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				} break;
				case TextBox.PHONENUMBER: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_PHONE);
				} break;
				case TextBox.ANY: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
				} break;
				}
				// PASSWORD masks the text of any kind; set after the input type, which would
				// replace the mask.
				if ((constraints & TextBox.PASSWORD) != 0) {
					editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editor.setTypeface(Typeface.MONOSPACE);
				}

				// Runs after the input type is set so that the length filter is already installed
				// when the initial text goes in. Text longer than maxSize is cut by the filter.
				setMaxSize(maxSize);
				editor.setText(text == null ? "" : text);

				// Must lock the same monitor as the wait below, or notify throws
				// IllegalMonitorStateException.
				synchronized (TextField.this) {
					TextField.this.notify();
				}
			}
		});
		// Wait up to a second for the UI thread to build the views.
		synchronized (this) {
			try {
				// An interrupt is swallowed and ends the wait early, the same as a timeout.
				wait(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	protected void onShow() {
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				editor.clearFocus();
			}
		});
	}

	@Override
	protected void onHide() {
		// Runs on the caller's thread, not through the handler.
		InputMethodManager input = Platform.getInputMethodManager();
		input.hideSoftInputFromWindow(editor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		Log.d("TextBox", "Force close soft input.");
	}

	public int getCharCount(char[] str) {
		// The argument is ignored; this counts the editor's current text.
		return getString().toCharArray().length;
	}

	public void insertChars(char[] str, int offset, int length, int location) {
		// The slice goes in before the character at location, which moves right.
		setString(new StringBuffer(getString()).insert(location, str, offset, length).toString());
	}

	public void setChars(char[] str, int offset, int length) {
		setString(new String(str, offset, length));
	}

	public void setHint(String hint) {
	}

	@Override
	public void showNotify() {
		super.showNotify();
		// Buttons added here are removed in hideNotify. The two calls must stay paired, because
		// adding a view that already has a parent throws IllegalStateException.
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				for (Command command : getCommands()) {
					Log.d("Screen", "Add command " + command.getLabel());
					getContainer().addView(command.getButton());
				}
				getContainer().requestLayout();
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
					getContainer().removeView(command.getButton());
				}
				getContainer().requestLayout();
			}
		});
	}

	@Override
	public int getType() {
		return TEXTBOX;
	}

	public int setMaxSize(int newcapacity) {
		// Replaces every filter on the editor with this single length filter.
		editor.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(newcapacity)
		});
		maxSize = newcapacity;
		return newcapacity;
	}

	public void replaceCharAt(String c, int loc) {
		// Swaps the one character at loc for c, so loc must be in 0..length-1 or substring throws.
		// Example: "abc", loc 1, c "XY" gives "aXYc".
		this.setString(getString().substring(0, loc) + c + getString().substring(loc + 1));
	}

	public int getMaxSize() {
		return maxSize;
	}

	public String getString() {
		return editor.getText().toString();
	}

	public void setString(final String text) {
		// The text is applied on the UI thread, and getString called right after this returns it.
		Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				editor.setText(text);
			}
		});
	}

	public int getFlags() {
		return 0;
	}

	public void deleteChars(int offset, int length) {
		StringBuffer buffer = new StringBuffer(getString());
		// An end past the text is clamped by StringBuffer. A negative offset, or an offset greater
		// than the length, throws StringIndexOutOfBoundsException.
		buffer.delete(offset, offset + length);
		setString(buffer.toString());
	}

	public int size() {
		return getString().length();
	}

	public void invalidate() {
		if (parent != null) {
			getContainer().postInvalidate();
		}
	}

	@Override
	public View getView() {
		return getContainer();
	}

	public LinearLayout getContainer() {
		return container;
	}

	public int getConstraints() {
		return constraints;
	}

	public void setConstraintFlags(int flag) {
		constraints = flag;
	}
}
