/*
 * Shows a labelled gauge whose widget is picked once, in the constructor. An interactive gauge
 * gets a SeekBar. A non-interactive one gets a spinner when maxValue is INDEFINITE, and a
 * horizontal ProgressBar otherwise. The value field mirrors the widget: a user's slider move
 * writes it and calls notifyStateChanged, while setValue writes it and pushes it to whichever
 * widget exists. The label and the widget share one vertical LinearLayout, which serves as the
 * item's view.
 */
package com.app.display;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.briviro.core.Platform;

public class Gauge extends Item {
	
	/**
	 * With an INDEFINITE maximum, these codes are read from value to pick the kind of spinner.
	 */
	public static final int INCREMENTAL_UPDATING = 3;
	public static final int INCREMENTAL_IDLE = 1;
	public static final int INDEFINITE = -1;
	public static final int CONTINUOUS_RUNNING = 2;
	public static final int CONTINUOUS_IDLE = 0;
	private boolean interactive;
	private int maxValue;
	private int value;
	private LinearLayout container;
	private TextView label;
	private SeekBar slider;
	private ProgressBar progressBar;

	public Gauge(String label, boolean interactive, int maxValue, int value){
		super(label);
		this.interactive = interactive;
		this.maxValue = maxValue;
		this.value = value;
		Activity mainActivity = Platform.getActivity();
		container = new LinearLayout(mainActivity);
		container.setOrientation(LinearLayout.VERTICAL);
		this.label = new TextView(mainActivity);
		this.label.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.label
				.setTextAppearance(this.label.getContext(),
						android.R.style.TextAppearance_Large);
		this.label.setText(label);
		container.addView(this.label);
		
		if(interactive){
			slider = new SeekBar(mainActivity, null,
					android.R.attr.seekBarStyle);	
			// A zero maximum takes the container's current width in pixels as the slider range.
			if (maxValue == 0) {
				slider.setMax(getContainer().getWidth());
			} else {
				slider.setMax(maxValue);
			}
			slider.setProgress(value);
			slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only a user's move is a change of state; setValue is not reported.
					if (fromUser) {
						Gauge.this.value = progress;
						notifyStateChanged();
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			container.addView(slider, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}else if(maxValue == INDEFINITE){
			// Only INCREMENTAL_IDLE and CONTINUOUS_RUNNING get a bar; any other value, such as
			// CONTINUOUS_IDLE or INCREMENTAL_UPDATING, leaves just the label and progressBar null.
			if(value == INCREMENTAL_IDLE){
				progressBar = new ProgressBar(mainActivity, null,
						android.R.attr.progressBarStyleLarge);

				progressBar.setIndeterminate(true);
				container.addView(progressBar, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}else if(value == CONTINUOUS_RUNNING){
				progressBar = new ProgressBar(mainActivity);
				container.addView(progressBar, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}else{
			progressBar = new ProgressBar(mainActivity, null,
					android.R.attr.progressBarStyleHorizontal);
			progressBar.setMinimumWidth(1);
			// As with the slider, a zero maximum takes the container's width as the range.
			if(maxValue == 0){
				progressBar.setMax(getContainer().getWidth());
			}else{
				progressBar.setMax(maxValue);
			}
			progressBar.incrementProgressBy(1);
			// Sets the bar's position to value, replacing the one-step move made by
			// incrementProgressBy just above.
			progressBar.setProgress(value);
			progressBar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					// The tap is ignored unless both an item command listener and a default
					// command are set.
					if(getItemCommandListener() != null && defaultCommand != null)
						getItemCommandListener().commandAction(defaultCommand, Gauge.this);
				}
				
			});
			container.addView(progressBar, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public boolean isInteractive(){
		return interactive;
	}
	
	public int getMaxValue(){
		return maxValue;
	}
	
	public int getValue(){
		return value;
	}
	
	@Override
	public View getView(){
		return getContainer();
	}
	
	public LinearLayout getContainer(){
		return container;
	}
	
	public void setMaxValue(int maxValue){
		// Only the field changes; the slider or bar keeps the range set in the constructor.
		this.maxValue = maxValue;
	}
	
	public void setValue(int value){
		// Stored even when no widget exists, so getValue still returns what was set.
		this.value = value;
		if(progressBar != null)
			progressBar.setProgress(value);
		if(slider != null)
			slider.setProgress(value);
		// Asks for a redraw of the whole container, label included, through the view's message
		// queue.
		container.postInvalidate();
	}
}
