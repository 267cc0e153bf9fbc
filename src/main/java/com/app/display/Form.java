/*
 * Lays out items as a vertical list of views inside a ScrollView. The items list and the
 * container's children are kept in step by index. Each mutator changes the items list at once on
 * the calling thread and posts the matching view change to the platform handler. View indexes
 * therefore follow item indexes only while those posts run in order. While shown, the form's
 * command buttons are appended to the same container after the item views, and they are removed
 * again on hide. onShow and onHide pass visibility on to each item.
 */
package com.app.display;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import org.briviro.core.Platform;

public class Form extends Screen {
	/**
	 * Entry i matches child i of the container; any command buttons sit after the last item view.
	 */
	private List<Item> items;
	private ScrollView scrollView;
	private LinearLayout container;

	public void setItemListener(ItemListener itemlistener) {
		this.itemListener = itemlistener;
	}
	
	private ItemListener itemListener;

	public void setItem(final int i, final Item item) {
		// items.set throws for an index outside the list before anything is posted, so a bad index
		// leaves the views untouched.
		items.set(i, item);
		item.owner = this;
		Platform.getHandler().post(new Runnable(){
			@Override
			public void run() {
				// The new view goes in at i and pushes the old one to i+1, which is then removed;
				// replacing item 2 adds at 2 and removes child 3.
				container.addView(item.getView(), i, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				container.removeViewAt(i+1);
			}
		});
	}
	
	public Form(String title) {
		this(title, null);
	}

	public Form(String title, Item[] items) {
		super(title);
		container = new LinearLayout(Platform.getActivity());
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		container.setOrientation(LinearLayout.VERTICAL);
		
		this.items = new ArrayList<Item>();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// Items passed here are appended before the scroll view exists; their views are
				// only added later, when the handler runs the posted work.
				appendItem(items[i]);
			}
		}
		scrollView = new ScrollView(Platform.getActivity());
		scrollView.addView(container);
		
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void insertItem(final int i, final Item item) {
		// Accepts 0 to size inclusive, as ArrayList.add does; anything else throws before the view
		// insert is posted.
		items.add(i, item);
		item.owner = this;
		Platform.getHandler().post(new Runnable(){
			@Override
			public void run() {
				container.addView(item.getView(), i, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		});
	}

	public int appendText(String s) {
		if (s == null) {
			throw new NullPointerException();
		}
		// The text becomes an ActionItem with an empty label, so it takes the next index like any
		// appended item.
		return appendItem(new ActionItem("", s));
	}

	public int appendItem(final Item item) {

		if (!items.add(item)) {
			throw new IllegalStateException();
		}
		item.owner = this;
		// The index of the item just appended; its view goes there too, before the command
		// buttons of a form on show.
		final int index = items.size() - 1;
		Platform.getHandler().post(new Runnable(){
			@Override
			public void run() {
				container.addView(item.getView(), index, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		});
		return index;
	}

	public void clearItems() {
		// Only the item views go; the command buttons of a form on show follow them.
		final int count = items.size();
		items.clear();
		Platform.getHandler().post(new Runnable(){
			@Override
			public void run() {
				container.removeViews(0, count);
			}
		});

	}

	public Item getItem(int n) {
		return items.get(n);
	}

	public int size() {
		return items.size();
	}

	@Override
	protected void onShow() {
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Walks the items as they stand when the runnable runs, not when it was posted.
				for (Item item : items) {
					item.notifyShown();
				}
				container.clearFocus();
			}

		});
	}
	
	@Override
	protected void onHide() {
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				for (Item item : items) {
					item.notifyHidden();
				}
				container.clearFocus();
			}

		});
	}

	public int appendImage(Image image) {
		if (image == null) {
			throw new NullPointerException();
		}
		// The image is wrapped in an ImageItem with an empty label, layout 0 and null as the last
		// argument.
		return appendItem(new ImageItem("", image, 0, null));
	}
	
	public ItemListener getItemListener(){
		return this.itemListener;
	}

	@Override
	public View getView() {
		return scrollView;
	}

	public void delete(final int itemNum) {
		// items.remove throws for an index out of range before the view removal is posted.
		items.remove(itemNum);
		Platform.getHandler().post(new Runnable(){
			@Override
			public void run() {
				container.removeViewAt(itemNum);
			}
		});	
	}

	@Override
	public int getType() {
		return FORM;
	}

	@Override
	public void showNotify() {
		// The superclass call attaches the commands and runs onShow, whose item notifications are
		// posted ahead of the button additions below.
		super.showNotify();
		Platform.getHandler().post(new Runnable(){
			@Override
			public void run() {
				for (Command com : getCommands()) {
					Log.d("Screen","Add command " + com.getLabel());
					// Added without an index, so each button lands after all item views and after
					// earlier buttons.
					container.addView(com.getButton());
					
				}
				getView().requestLayout();
			}
		});
	}
	
	@Override
	public void hideNotify() {
		super.hideNotify();
		Platform.getHandler().post(new Runnable(){
			@Override
			public void run() {
				for (Command com : getCommands()) {
					Log.d("Screen","Remove command " + com.getLabel());
					// Buttons are removed by reference, so the item views keep their indexes.
					container.removeView(com.getButton());
				}
				getView().requestLayout();
			}
		});
	}
}
