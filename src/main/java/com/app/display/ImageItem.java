/*
 * Shows a form item as a vertical LinearLayout with a label text view above an image view. Changes
 * to the image and the label are posted to the platform handler, while the layout and the label
 * width (taken from appearanceMode) are only stored. A non-null altText replaces the label through
 * setLabel, which updates both the title and the view.
 */
package com.app.display;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageItem extends Item {
	private int layout;
	private LinearLayout container;
	private Image image;
	private TextView labelView;
	private int labelWidth;
	private ImageView imageView;

	public ImageItem(String label, Image image, int layout, String altText) {
		this(label, image, layout, altText, 0);
	}

	public ImageItem(String label, Image image, int layout, String altText,
			int appearanceMode) {
		super(label);
		Activity activity = org.briviro.core.Platform.getActivity();
		
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		
		labelView = new TextView(activity);
		labelView.setText(label);
		container.addView(labelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		imageView = new ImageView(activity);
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		if (image != null) {
			setImage(image);
		}
		setLayout(layout);
		if (altText != null) {
			setLabel(altText);
		}
		// appearanceMode is stored as the label width and is returned by getLabelWidth.
		setLabelWidth(appearanceMode);
	}

	public void setLabel(final String label) {
		// The title is set at once on the caller's thread; the view's text follows when the
		// handler runs.
		setTitle(label);
		// The view shows it on the UI thread.
		org.briviro.core.Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				labelView.setText(label);
			}
		});
		this.labelView.postInvalidate();
	}

	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}

	@Override
	public void setLayout(int layout) {
		this.layout = layout;
	}

	public void setImage(final Image image) {
		// The field is set at once, so getImage returns the new image before the view shows it.
		this.image = image;
		// The image must be non-null here. The view shows it on the UI thread.
		org.briviro.core.Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(image.bitmap);
			}
		});
	}

	public Image getImage() {
		return image;
	}

	public int getLabelWidth() {
		return labelWidth;
	}

	@Override
	public int getLayout() {
		return layout;
	}

	@Override
	public View getView() {
		return getContainer();
	}

	public LinearLayout getContainer() {
		return container;
	}
}
