/*
 * Presents a labelled list of string choices inside a vertical layout headed by the label. POPUP
 * shows it as a Spinner; any other type shows a ListView whose check mode follows the type. The
 * strings and a parallel list of images each back an ArrayAdapter, and only the string adapter is
 * attached to a view. Item and selection changes run on the UI thread through Platform.runAndWait,
 * so the getters see them. List modes then post a remeasure so the ListView is tall enough for
 * every row. User picks and clicks call notifyStateChanged.
 */
package com.app.display;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.briviro.core.Platform;

public class ChoiceGroup extends Item implements Choice {
	private ListView listView;
	private ArrayAdapter<String> stringAdapter;
	/**
	 * Kept index-aligned with the string adapter but attached to no view; getImage reads from it.
	 */
	private ArrayAdapter<Image> elementAdapter;
	// the adapters' lists, so that an element is removed by its index
	private List<String> strings;
	private List<Image> images;

	/**
	 * One of the Choice constants. It picks spinner or list, the row layout and the list's check
	 * mode.
	 */
	private int choiceType;
	private LinearLayout container;
	private Spinner spinner;

	public ChoiceGroup(String label, int choiceType) {
		this(label, choiceType, null, null);
	}

	public ChoiceGroup(String label, int choiceType, String stringItems[],
			Image elementImages[]) {
		super(label);
		this.choiceType = choiceType;
		Activity activity = Platform.getActivity();
		container = new LinearLayout(activity);
		container
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);
		// Null strings become empty, null images one null image per string. The copy into
		// ArrayLists matters because Arrays.asList is fixed-size, and ArrayAdapter add/remove on
		// it would throw UnsupportedOperationException.
		if (stringItems == null) {
			stringItems = new String[] {};
		}
		if (elementImages == null) {
			elementImages = new Image[stringItems.length];
		}
		strings = new ArrayList<String>();
		strings.addAll(Arrays.asList(stringItems));
		images = new ArrayList<Image>();
		images.addAll(Arrays.asList(elementImages));
		stringAdapter = new ArrayAdapter<String>(activity,
				getItemLayout(choiceType), strings);
		// With this on, adapter add, insert and clear refresh the attached view without a separate
		// notify call.
		stringAdapter.setNotifyOnChange(true);
		elementAdapter = new ArrayAdapter<Image>(activity,
				getItemLayout(choiceType), images);
		TextView headTextView = new TextView(activity);
		headTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headTextView.setText(label);
		container.addView(headTextView);
		// POPUP gets a Spinner; every other type, including values that match no constant, gets a
		// ListView.
		if (choiceType == Choice.POPUP) {
			spinner = new Spinner(activity);
			spinner.setAdapter(stringAdapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// The spinner also reports its first position when it is laid out; only a move
				// to another position is a change.
				private int shown = 0;

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position != shown) {
						shown = position;
						notifyStateChanged();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			container.addView(spinner);
		} else {
			listView = new ListView(activity);
			listView.setAdapter(stringAdapter);
			listView.setBackgroundColor(Color.BLACK);
			listView.setChoiceMode(getChoiceMode(choiceType));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Fires on every click, even one that leaves the checks as they were, such as
					// re-clicking the checked row of an EXCLUSIVE list.
					notifyStateChanged();
				}
			});
			container.addView(listView);
			// Sizes the list for its initial rows; later item changes call this again.
			updateListHeight();
		}

	}

	/**
	 * Any type other than POPUP, EXCLUSIVE or MULTIPLE falls back to simple_list_item_1, a row
	 * with no check mark.
	 */
	private int getItemLayout(int choiceType) {
		int layout = android.R.layout.simple_list_item_1;
		switch (choiceType) {
		case Choice.POPUP:
			layout = android.R.layout.simple_spinner_item;
			break;
		case Choice.EXCLUSIVE:
			layout = android.R.layout.simple_list_item_single_choice;
			break;
		case Choice.MULTIPLE:
			layout = android.R.layout.simple_list_item_multiple_choice;
			break;
		}
		return layout;
	}

	/**
	 * Only EXCLUSIVE and MULTIPLE let the ListView keep checks. With CHOICE_MODE_NONE,
	 * isItemChecked reports false for every row.
	 */
	private int getChoiceMode(int choiceType) {
		int mode = ListView.CHOICE_MODE_NONE;
		switch (choiceType) {
		case Choice.EXCLUSIVE:
			mode = ListView.CHOICE_MODE_SINGLE;
			break;
		case Choice.MULTIPLE:
			mode = ListView.CHOICE_MODE_MULTIPLE;
			break;
		}
		return mode;
	}

	/**
	 * Sets the ListView height to the sum of each row's measured height plus one divider between
	 * each pair of rows. For example, three rows of 48 px with a 2 px divider give 48*3 + 2*2 =
	 * 148. The work is posted, so it runs on the UI thread after the change that triggered it.
	 */
	private void updateListHeight() {
		if (listView == null || stringAdapter == null)
			return;
		Platform.getHandler().post(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					int totalHeight = 0;
					// Rows are measured at most as wide as the list is now; before the list's
					// first layout, getWidth returns 0.
					int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
							listView.getWidth(), View.MeasureSpec.AT_MOST);
					for (int i = 0; i < stringAdapter.getCount(); i++) {
						// A null convertView makes the adapter inflate a fresh row just for
						// measuring, leaving the list's own rows alone.
						View listItem = stringAdapter.getView(i, null,
								listView);
						listItem.measure(widthMeasureSpec,
								View.MeasureSpec.UNSPECIFIED);
						totalHeight += listItem.getMeasuredHeight();
					}
					ViewGroup.LayoutParams params = listView.getLayoutParams();
					params.height = totalHeight
							+ (listView.getDividerHeight() * (stringAdapter
									.getCount() - 1));
					listView.setLayoutParams(params);
					listView.requestLayout();
				} catch (Exception e) {
					// A failure while measuring is printed, and the list keeps its previous
					// height.
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public int append(final String stringItem, final Image elementImage) {
		// Each change runs on the UI thread, and the getters see it once it returns.
		Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				if (stringItem != null) {
					stringAdapter.add(stringItem);
					// keep the image list aligned with the string list, even without an image
					elementAdapter.add(elementImage);
				} else if (elementImage != null) {
					elementAdapter.add(elementImage);
				}
			}
		});
		// updateListHeight would also return early for POPUP, since listView is null then.
		if (choiceType != Choice.POPUP) {
			updateListHeight();
		}
		// Returns the index of the appended item.
		return stringAdapter.getCount() - 1;
	}

	@Override
	public int getSelectedFlags(boolean[] selectedArray_return) {
		// An array longer than the item count is rejected. A shorter one reads only its own
		// length. Returns how many of those are selected.
		if (selectedArray_return.length > stringAdapter.getCount()) {
			throw new IllegalArgumentException();
		} else {
			int selected = 0;
			// Example: with five items and a three-element array where rows 0 and 2 are checked,
			// the array becomes {true, false, true} and 2 is returned.
			for (int i = 0; i < selectedArray_return.length; i++) {
				selectedArray_return[i] = isSelected(i);
				if (selectedArray_return[i])
					selected++;
			}
			return selected;
		}
	}

	@Override
	public void setFont(int elementNum, Font font) {

	}

	@Override
	public void insert(final int elementNum, final String stringItem, final Image image) {
		Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				// Both lists take the item at the same index, shifting later items up by one. The
				// index must lie within 0..size().
				stringAdapter.insert(stringItem, elementNum);
				elementAdapter.insert(image, elementNum);
			}
		});
		if (choiceType != Choice.POPUP) {
			updateListHeight();
		}
	}

	@Override
	public void set(int elementNum, String stringItem, Image image) {
		// The new item goes in at elementNum and pushes the old one to elementNum + 1, which is
		// then deleted. In [a, b, c], set(1, x) gives [a, x, b, c] and then [a, x, c].
		insert(elementNum, stringItem, image);
		delete(elementNum + 1);
	}

	@Override
	public void setSelectedFlags(final boolean[] selectedArray) {
		// Same length rule as getSelectedFlags. In list modes, each index in the array is checked
		// or cleared, and rows past the array's length keep their state.
		if (selectedArray.length > stringAdapter.getCount()) {
			throw new IllegalArgumentException();
		} else {
			Platform.runAndWait(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < selectedArray.length; i++) {
						// a popup selects its first true element
						if (choiceType != Choice.POPUP) {
							listView.setItemChecked(i, selectedArray[i]);
						} else if (selectedArray[i]) {
							spinner.setSelection(i);
							break;
						}
					}
				}
			});
		}
	}

	@Override
	public void deleteAll() {
		Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				// Both lists are cleared together so that indices stay paired.
				stringAdapter.clear();
				elementAdapter.clear();
			}
		});
		if (choiceType != Choice.POPUP) {
			updateListHeight();
		}
	}

	@Override
	public Font getItemFont(int elementNum) {
		return Font.getDefaultFont();
	}

	@Override
	public Image getImage(int index) {
		return elementAdapter.getItem(index);
	}

	@Override
	public boolean isSelected(int elementNum) {
		if (choiceType == Choice.POPUP) {
			// A popup counts only the spinner's current position as selected.
			return (elementNum == spinner.getSelectedItemPosition());
		} else {
			return listView.isItemChecked(elementNum);
		}
	}

	@Override
	public void setFocusedIndex(int elementNum) {

	}

	@Override
	public void delete(final int elementNum) {
		Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				// Removal is by index, from the lists the adapters show.
				strings.remove(elementNum);
				images.remove(elementNum);
				// The direct list edits bypass the adapter's automatic notify, so the change is
				// announced here. The string adapter alone is notified because it is the only one
				// shown.
				stringAdapter.notifyDataSetChanged();
			}
		});
		if (choiceType != Choice.POPUP) {
			updateListHeight();
		}
	}

	@Override
	public void setSelectedIndex(final int elementNum, final boolean selected) {
		Platform.runAndWait(new Runnable() {
			@Override
			public void run() {
				if (choiceType == Choice.POPUP) {
					spinner.setSelection(elementNum);
				} else {
					listView.setItemChecked(elementNum, selected);
				}
			}
		});
	}

	@Override
	public int getFitPolicy() {
		return TEXT_WRAP_DEFAULT;
	}

	@Override
	public int getSelectedIndex() {
		int index = -1;
		// MULTIPLE returns -1 at once. POPUP returns the spinner position, which is -1 when the
		// spinner is empty. Other list types return the first checked row, or -1 if no row is
		// checked.
		if (choiceType == Choice.MULTIPLE) {
			return index;
		} else if (choiceType == Choice.POPUP) {
			index = spinner.getSelectedItemPosition();
		} else {
			for (int i = 0; i < listView.getCount(); i++) {
				if (listView.isItemChecked(i)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	@Override
	public String getString(int elementNum) {
		return stringAdapter.getItem(elementNum);
	}

	@Override
	public int size() {
		return stringAdapter.getCount();
	}

	@Override
	public View getView() {
		return container;
	}

}
