package com.app.display;

import android.view.View;
import android.widget.LinearLayout;

public class Spacer extends Item {
	private LinearLayout container = new LinearLayout(
			org.briviro.core.Platform.getActivity());

	public Spacer(int width, int height) {
		super("");
		setSize(width, height);
	}

	/**
	 * The label is ignored; the spacer is always 10 by 10.
	 */
	public Spacer(String label) {
		this(10, 10);
	}

	@Override
	public View getView() {
		return container;
	}

	public void setSize(final int width, final int height) {
		// Zero is allowed, but a negative size throws. A minimum size, so the form's layout
		// params keep it.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException();
		} else {
			org.briviro.core.Platform.runAndWait(new Runnable() {
				@Override
				public void run() {
					container.setMinimumWidth(width);
					container.setMinimumHeight(height);
				}
			});
		}
	}
}
