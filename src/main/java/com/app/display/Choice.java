/*
 * Declares the operations on a list of elements, where each element is a string with an optional
 * image and a per-element font. Callers address elements by position and read the selection either
 * as one index or as one flag per element. The four default methods let an implementer skip fit
 * policy, focus and default index: they report the wrap-default policy, ignore focus and report
 * index 0.
 */
package com.app.display;

/**
 * The members shared by ChoiceGroup and ListScreen. Types 1, 2 and 3 are the list types those
 * classes use.
 */
public interface Choice {
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int POPUP = 4;
	public static final int TEXT_WRAP_DEFAULT = 0;

	public int append(String stringPart, Image imagePart);

	public void delete(int elementNum);

	public void deleteAll();

	public void insert(int elementNum, String stringPart, Image imagePart);

	public void set(int elementNum, String stringPart, Image imagePart);

	public String getString(int elementNum);

	public Image getImage(int elementNum);

	public Font getItemFont(int elementNum);

	public void setFont(int elementNum, Font font);

	public int getSelectedIndex();

	public void setSelectedIndex(int elementNum, boolean selected);

	public int getSelectedFlags(boolean[] selectedArray_return);

	public void setSelectedFlags(boolean[] selectedArray);

	public boolean isSelected(int elementNum);

	public int size();

	public default int getFitPolicy() {
		return TEXT_WRAP_DEFAULT;
	}

	/**
	 * Ignored by default, so getFitPolicy keeps returning TEXT_WRAP_DEFAULT unless an implementer
	 * overrides both methods.
	 */
	public default void setFitPolicy(int fitPolicy) {
	}

	public default void setFocusedIndex(int elementNum) {
	}

	public default int getDefaultIndex() {
		return 0;
	}
}
