package org.briviro.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts screens and dialogs on the Activity. All view work runs on the UI thread through
 * Platform.getHandler().
 */
public final class ViewManager {
	public interface ManagedView {
		View getView();

		void showNotify();

		void hideNotify();

		boolean hasTransparency();
	}

	private static ManagedView current;
	private static Dialog dialog;

	private static final Runnable dismiss = new Runnable() {
		@Override
		public void run() {
			// Does nothing when no dialog is up, so it may run more than once.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	};

	private ViewManager() {
	}

	/**
	 * Hides the view on show, puts the next one on the Activity, shows it, then dispatches 23041
	 * so that the display makes it current.
	 */
	public static void showView(final ManagedView next) {
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Showing the view that is already on show skips hideNotify but still calls
				// showNotify again.
				if (current != null && current != next) {
					current.hideNotify();
				}
				View view = next.getView();
				// A view can have only one parent, so it is detached first; otherwise
				// setContentView would throw.
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				Platform.getActivity().setContentView(view);
				current = next;
				next.showNotify();
				// Dispatched after showNotify, so the display makes the view current only once it
				// is on the Activity.
				MessageDispatcher.dispatch(23041, next);
			}
		});
	}

	/**
	 * All canvases share one view, so a switch between them only records the new one.
	 */
	public static void switchView(ManagedView next) {
		current = next;
	}

	public static void showMessageDialog(final String title, final String message,
			final String button, final DialogInterface.OnClickListener listener) {
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Only one dialog at a time: the one that is up is dismissed first.
				dismiss.run();
				dialog = new AlertDialog.Builder(Platform.getActivity()).setTitle(title)
						.setMessage(message).setPositiveButton(button, listener).show();
			}
		});
	}

	public static void showViewDialog(final String title, final String message, final View view,
			final boolean cancelable, final DialogInterface.OnCancelListener listener) {
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				dismiss.run();
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				dialog = new AlertDialog.Builder(Platform.getActivity()).setTitle(title)
						.setMessage(message).setView(view).setCancelable(cancelable)
						.setOnCancelListener(listener).show();
			}
		});
	}

	public static void dismissDialogAfter(int ms) {
		// The dialog dismissed is whichever one is up when the delay ends.
		Platform.getHandler().postDelayed(dismiss, ms);
	}

	public static void dismissDialog() {
		Platform.getHandler().post(dismiss);
	}
}
