/*
 * A titled Displayable whose hasTransparency opens the activity's options menu and returns true.
 */
package com.app.display;

abstract public class Screen extends Displayable {
	public Screen(String title) {
		setTitle(title);
	}

	@Override
	public boolean hasTransparency() {
		org.briviro.core.Platform.getActivity().openOptionsMenu();
		return true;
	}
}
