package com.app.display;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * listType 1 is single choice, 2 is multiple choice and 3 selects on click. Labels are displayed,
 * and images are kept in a parallel adapter at the same indices.
 */
public class ListScreen extends Screen implements AdapterView.OnItemClickListener, Choice {
	/**
	 * The command this list fires on a click.
	 */
	public Command selectCommand;

	private int listType;
	private LinearLayout container;
	private ListView listView;
	private ArrayAdapter<String> labelAdapter;
	private ArrayAdapter<Image> imageAdapter;
	// the adapters' lists, so that an element is removed by its index
	private List<String> labels;
	private List<Image> images;
	private int selectedIndex;

	public ListScreen(String title, int listType) {
		this(title, listType, null, null);
	}

	public ListScreen(String title, int listType, String[] stringElements,  Image[] imageElements) {
		super(title);
		this.listType = listType;
		
		// A null label array becomes empty, a null image array one null image per label.
		if(stringElements == null)
			stringElements = new String[0];
		
		if(imageElements == null)
			imageElements = new Image[stringElements.length];
		
		selectCommand = new Command("", Command.SCREEN, 0);
		
		Activity activity = org.briviro.core.Platform.getActivity();
		// The arrays are copied into ArrayLists because an ArrayAdapter over Arrays.asList would
		// throw on add or remove.
		labels = new ArrayList<String>();
		labels.addAll(Arrays.asList(stringElements));
		
		images = new ArrayList<Image>();
		images.addAll(Arrays.asList(imageElements));
		
		labelAdapter = new ArrayAdapter<String>(
				activity, 
				getItemLayout(listType), 
				labels);
		labelAdapter.setNotifyOnChange(true);
		
		imageAdapter = new ArrayAdapter<Image>(
				activity,
				getItemLayout(listType),
				images);
		
		listView = new ListView(activity);
		// Only the labels are shown; imageAdapter is never attached to a view.
		listView.setAdapter(labelAdapter);
		listView.setBackgroundColor(Color.BLACK);
		listView.setChoiceMode(getChoiceMode(listType));
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Consumes the back key press so it does not reach the activity.
				if(event.getAction() == KeyEvent.ACTION_DOWN)
					if(keyCode == KeyEvent.KEYCODE_BACK)
						return true;
				return false;
			}
		});
		listView.setOnItemClickListener(this);
		
		container = new LinearLayout(org.briviro.core.Platform.getActivity());
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(listView);
	}

	private int getItemLayout(int listType) {
		// Type 3 and any unknown type fall back to the plain item layout.
		int layoutId = android.R.layout.simple_list_item_1;
		
		switch (listType) {
		case MULTIPLE:
			layoutId = android.R.layout.simple_list_item_multiple_choice;
			break;
			
		case EXCLUSIVE:
			layoutId = android.R.layout.simple_list_item_single_choice;
			break;
		case 3:
		}
		
		return layoutId;
	}

	private int getChoiceMode(int listType) {
		switch(listType) {
		case MULTIPLE:
			return ListView.CHOICE_MODE_MULTIPLE;
		case EXCLUSIVE:
			return ListView.CHOICE_MODE_SINGLE;
		case 3:
			return ListView.CHOICE_MODE_NONE;
		}
		
		// Unknown types are rejected here, after both adapters are built.
		throw new IllegalArgumentException("Invalid listType.");
	}

	@Override
	public int append(final String stringPart, final Image imagePart) {
		// The change runs on the UI thread, and size and the getters see it once this returns.
		org.briviro.core.Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				if(stringPart != null) {
					labelAdapter.add(stringPart);
					// the image list stays aligned with the labels, even without an image
					imageAdapter.add(imagePart);
				} else if(imagePart != null)
					imageAdapter.add(imagePart);
			}
		});
		
		// The index of the appended element.
		return labelAdapter.getCount() - 1;
	}

	@Override
	public void delete(final int elementNum) {
		org.briviro.core.Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				// Removal is by index, from the lists the adapters show. An out-of-range index
				// throws on the handler's thread.
				labels.remove(elementNum);
				images.remove(elementNum);
				labelAdapter.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public int getDefaultIndex() {
		return 0;
	}

	@Override
	public Image getImage(int elementNum) {
		return imageAdapter.getItem(elementNum);
	}

	@Override
	public Font getItemFont(int elementNum) {
		return Font.getDefaultFont();
	}

	@Override
	public int getSelectedFlags(boolean[] selectedArray_return) {
		// A longer array throws. A shorter one reads only the first entries. Returns how many of
		// those are selected.
		int selected = 0;
		if(selectedArray_return.length > labelAdapter.getCount())
			throw new IllegalArgumentException();
		else {
			for(int i = 0; i < selectedArray_return.length; i++) {
				selectedArray_return[i] = listView.isItemChecked(i);
				if(selectedArray_return[i])
					selected++;
			}
		}
		
		return selected;
	}

	@Override
	public int getSelectedIndex() {
		// Multiple choice always gives -1. Type 3 gives the last clicked index, 0 before any
		// click. Otherwise the first checked row is returned.
		if (listType == MULTIPLE)
			return -1;
		
		if (listType == 3)
			return selectedIndex;
		
		for (int i = 0; i < listView.getCount(); i++) {
			if(listView.isItemChecked(i))
				return i;
		}
		
		return -1;
	}

	@Override
	public String getString(int elementNum) {
		return labelAdapter.getItem(elementNum);
	}

	@Override
	public void insert(final int elementNum, final String stringPart, final Image imagePart) {
		org.briviro.core.Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				labelAdapter.insert(stringPart, elementNum);
				imageAdapter.insert(imagePart, elementNum);
			}
		});
	}

	@Override
	public boolean isSelected(int elementNum) {
		// For type 3, selection comes from the clicked index, not the checked state.
		if (listType == 3 && elementNum == selectedIndex) {
			return true;
		}
		
		return listView.isItemChecked(elementNum);
	}

	@Override
	public void set(final int elementNum, final String stringPart, final Image imagePart) {
		org.briviro.core.Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				// Both calls run here in order. For elementNum 2, the new entry goes in at 2, the
				// old one moves to 3, and index 3 is then deleted.
				insert(elementNum, stringPart, imagePart);
				delete(elementNum + 1);
			}
		});
	}

	@Override
	public void setFitPolicy(int fitPolicy) {}

	@Override
	public void setFont(int elementNum, Font font) {}

	public void setSelectCommand(Command command) {
		selectCommand = command;
	}

	@Override
	public void setSelectedFlags(final boolean[] selectedArray) {
		// The length is checked on the caller's thread, before the change goes to the UI thread.
		if (selectedArray.length > labelAdapter.getCount()) {
			throw new IllegalArgumentException();
		}
		
		org.briviro.core.Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < selectedArray.length; i++) {
					listView.setItemChecked(i, selectedArray[i]);
				}
			}
		});
	}

	@Override
	public void setSelectedIndex(final int elementNum,final boolean selected) {
		org.briviro.core.Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				listView.setItemChecked(elementNum, selected);
			}
		});
		
	}

	@Override
	public int size() {
		return labelAdapter.getCount();
	}

	@Override
	public void deleteAll() { 
		org.briviro.core.Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				labelAdapter.clear();
				imageAdapter.clear();
			}
		});
	}

	@Override
	public void hideNotify() {
		super.hideNotify();
		org.briviro.core.Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Buttons are removed on hide and added on show. These calls must alternate, or a
				// button would be added while it already has a parent.
				for (Command command : getCommands()) {
					Log.d("Screen", "Remove command " + command.getLabel());
					getContainer().removeView(command.getButton());
				}
				getContainer().requestLayout();
			}
		});
	}

	@Override
	public void showNotify() {
		super.showNotify();
		org.briviro.core.Platform.getHandler().post(new Runnable() {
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
	public int getType() {
		return LIST;
	}

	@Override
	public View getView() {
		return getContainer();
	}
	
	public LinearLayout getContainer() {
		return container;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only type 3 reacts to clicks. Without a command listener the click only selects.
		if (listType == 3) {
			selectedIndex = position;
			if (getCommandListener() != null)
				getCommandListener().commandAction(selectCommand, this);
		}
	}
}
