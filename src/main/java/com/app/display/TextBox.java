package com.app.display;

import android.app.Activity;
import android.graphics.Color;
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
 * A form item holding one EditText under a title. Its views are built on the thread behind
 * Platform.getHandler().
 */
public class TextBox extends Item {
	public static final int	ANY							= 0x0000;

    /**
     * The low 16 bits hold one input kind (0..5), and the higher constants are modifier bits above
     * this mask. PASSWORD is such a bit, not a kind.
     */
    public static final int	CONSTRAINT_MASK				= 0xFFFF;
    public static final int	DECIMAL						= 0x0005;
    public static final int	EMAILADDR					= 0x0001;
    public static final int	INITIAL_CAPS_SENTENCE		= 0x200000;
    public static final int	INITIAL_CAPS_WORD			= 0x100000;
    public static final int	NON_PREDICTIVE				= 0x080000;
    public static final int	NUMERIC						= 0x0002;
    public static final int	PASSWORD					= 0x10000;
    public static final int	PHONENUMBER					= 0x0003;
    public static final int	SENSITIVE					= 0x040000;
    public static final int	UNEDITABLE					= 0x020000;
    public static final int	URL							= 0x0004;
    private int maxSize;
    private int flags;
    private int constraints;
	private EditText editor;
	private LinearLayout container;
	private TextView titleView;

	public TextBox(final String title, final String text, final int maxSize, final int constraints) {
		super(title);

		this.maxSize = maxSize;
		// Both fields are stored before the post, so getters work even if the UI thread has not
		// run yet. The length filter is installed with the views.
		this.constraints = constraints;
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Activity act = Platform.getActivity();
				container = new LinearLayout(act);
				container.setOrientation(LinearLayout.VERTICAL);
				container.setBackgroundColor(Color.BLACK);

				titleView = new TextView(act);
				// setTitle posts another runnable, which runs after this one ends. By then
				// titleView is assigned.
				setTitle(title);
				container.addView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				editor = new EditText(act);

				// The input kind is matched; the modifier bits above the mask don't change it.
				switch (constraints & CONSTRAINT_MASK) {
				case DECIMAL: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | 
							InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}break;
				case EMAILADDR: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} break;
				case NUMERIC: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_NUMBER);
				} break;
				case URL: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				} break;
				case PHONENUMBER: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_PHONE);
				} break;
				case ANY: {
					editor.setSingleLine(true);
					editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
				}
				}
				// PASSWORD masks the text of any kind; set after the input type, which would
				// replace the mask.
				if ((constraints & PASSWORD) != 0) {
					editor.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editor.setTypeface(Typeface.MONOSPACE);
				}
				// The text is applied after the input type and the length filter have been
				// configured, so text longer than maxSize is cut.
				setMaxSize(maxSize);
				setString(text);

				container.addView(editor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Wakes the constructor once both views are in the container. The posted title may
				// still be pending when it resumes.
				synchronized (TextBox.this) {
					TextBox.this.notify();
				}
			}
		});
		// Wait up to a second for the UI thread to build the views.
		synchronized (this) {
			try {
				wait(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	protected void onShow() {
		// Runs on the caller's thread, not through the handler.
		editor.clearFocus();
	}

	@Override
	protected void hideKeyboard() {
		InputMethodManager input = Platform.getInputMethodManager();
		input.hideSoftInputFromWindow(editor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		Log.d("TextBox", "Force close soft input.");
	}

	public int getCharCount(char[] str) {
		return getString().toCharArray().length;
	}

	public void insertChars(char[] str, int offset, int length, int location) {
		// The slice goes in before the character at location, which moves right.
		setString(new StringBuffer(getString()).insert(location, str, offset, length).toString());
	}

	@Override
	public void setTitle(final String s) {
		super.setTitle(s);
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				titleView.setText(s);
			}
		});
	}

	public void setChars(char[] str, int offset, int length) {
		setString(new String(str, offset, length));
	}

	public void setHint(String hint) {
	}

	public int setMaxSize(int newcapacity) {
		editor.setFilters(new InputFilter[] {
			new InputFilter.LengthFilter(newcapacity)
		});
		maxSize = newcapacity;
		return newcapacity;
	}

	public void replaceCharAt(String c, int loc) {
		// Swaps the one character at loc for c; loc must be in 0..length-1 or substring throws.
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

	@Override
	public View getView() {
		return getContainer();
	}

	public LinearLayout getContainer() {
		return container;
	}

	public int getFlags() {
		return flags;
	}

	public void deleteChars(int offset, int length) {
		StringBuffer buffer = new StringBuffer(getString());
		// An end past the text is clamped; a negative offset or one past the length throws.
		buffer.delete(offset, offset + length);
		setString(buffer.toString());
	}

	public int size() {
		return getString().length();
	}

	public int getConstraints() {
		return constraints;
	}

	public void setConstraintFlags(int flag) {
		constraints = flag;
	}
}
