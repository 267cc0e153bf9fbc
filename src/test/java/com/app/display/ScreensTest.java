/*
 * Drives the MIDP screen classes on a started Activity: forms with items, alerts as dialogs,
 * lists, text fields, commands on soft keys and the menu, serial calls, and pointer events on
 * custom items. Screens are built on the MIDlet's thread through show or MidletHarness.onMidlet.
 * Clicks, keys and touches are made from the test thread on the Android views. Listener results
 * collect in events and are awaited where they arrive later. Several tests read values back right
 * after each change made on the MIDlet's thread.
 */
package com.app.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.briviro.core.MidletHarness;
import org.briviro.core.Platform;
import org.briviro.test.MidpRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Form, Alert, List, text entry and commands, shown through Display on the Activity. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	/**
	 * Listeners run on threads other than the test's, so the list must accept concurrent adds.
	 */
	final List<String> events = new CopyOnWriteArrayList<String>();
	final CommandListener listener = (c, d) -> events.add(c.getLabel() + "@" + d.getTitle());
	@Rule
	public final MidletHarness.Started app = new MidletHarness.Started();

	/** Shows the screen made on the MIDlet's thread and waits until it is on the Activity. */
	<T extends Displayable> T show(java.util.function.Supplier<T> make) {
		// A holder, since the lambda cannot assign a local.
		Object[] made = new Object[1];
		MidletHarness.onMidlet(() -> {
			made[0] = make.get();
			Display.attach(null).setCurrent((Displayable) made[0]);
		});
		@SuppressWarnings("unchecked")
		T screen = (T) made[0];
		// Alerts are not awaited here; their tests wait for the dialog to show instead.
		if (screen.getType() != Displayable.ALERT) {
			MidletHarness.await(() -> Display.instance.getCurrent() == screen);
		}
		return screen;
	}

	static View child(Item item, int index) {
		// An item's view holds its label at 0 and its widget at 1, as the tests read them.
		return ((ViewGroup) item.getView()).getChildAt(index);
	}

	@Test
	public void formShowsItemsAndReportsChanges() {
		ActionItem[] action = new ActionItem[1];
		ChoiceGroup[] choice = new ChoiceGroup[3];
		Gauge[] gauge = new Gauge[1];
		Form form = show(() -> {
			Form f = new Form("Form");
			action[0] = new ActionItem("Label", "Click me");
			f.appendItem(action[0]);
			f.appendImage(Image.createMutableImage(4, 4));
			int type = Choice.POPUP;
			// type takes the new i after each step, so the groups are made as POPUP, then types 1
			// and 2, which the test drives as exclusive and multiple.
			for (int i = 0; i < 3; i++, type = i) {
				choice[i] = new ChoiceGroup("Pick", type, new String[] { "a", "b", "c" }, null);
				f.appendItem(choice[i]);
			}
			f.appendItem(new DateField("When", DateField.DATE));
			gauge[0] = new Gauge("Level", false, 10, 7);
			f.appendItem(gauge[0]);
			f.appendItem(new Spacer(5, 5));
			f.appendItem(new TextBox("Name", "Ann", 20, TextBox.ANY));
			f.setItemListener(item -> events.add("changed " + item.getLabel()));
			action[0].setItemCommandListener((c, item) -> events.add("item command " + item.getLabel()));
			return f;
		});
		// Waits until the form's view is in the window before reading its rows.
		MidletHarness.await(() -> ((ViewGroup) form.getView()).isAttachedToWindow());
		ViewGroup items = (ViewGroup) ((ViewGroup) form.getView()).getChildAt(0);
		// Nine items: action, image, three groups, date, gauge, spacer and text box, one row each.
		assertEquals(9, items.getChildCount());
		assertEquals(9, form.size());
		assertSame(form, action[0].getOwner());
		assertEquals("Click me", ((TextView) child(action[0], 1)).getText().toString());
		assertEquals(7, gauge[0].getValue());
		assertEquals("Ann", ((TextBox) form.getItem(8)).getString());

		// Clicks come from the test thread on the Android widgets; some listener calls arrive
		// later, hence the wait below.
		child(action[0], 1).performClick();
		ListView exclusive = (ListView) child(choice[1], 1);
		exclusive.performItemClick(null, 2, 2);
		ListView multiple = (ListView) child(choice[2], 1);
		multiple.performItemClick(null, 0, 0);
		multiple.performItemClick(null, 2, 2);
		assertEquals(2, choice[1].getSelectedIndex());
		boolean[] flags = new boolean[3];
		choice[2].getSelectedFlags(flags);
		assertArrayEquals(new boolean[] { true, false, true }, flags);
		assertEquals(0, choice[0].getSelectedIndex());
		((Spinner) child(choice[0], 1)).setSelection(1);
		// One item command plus four changes: the exclusive click, two multiple clicks and the
		// spinner selection.
		MidletHarness.await(() -> events.size() == 5);
		assertEquals(1, choice[0].getSelectedIndex());
		assertEquals("[item command Label, changed Pick, changed Pick, changed Pick, changed Pick]", events.toString());
	}

	/**
	 * A fixed 4x4 custom item that paints red the first time and green after, by counting its
	 * paints.
	 */
	static class Dot extends CustomItem {
		int paints;

		Dot() {
			super("Dot");
		}

		@Override
		protected void paintContent(Graphics g, int w, int h) {
			paints++;
			g.setColor(paints == 1 ? 0xff0000 : 0x00ff00);
			g.fillRect(0, 0, w, h);
		}

		protected int getItemHeight(int w) { return 4; }
		protected int getItemWidth(int h) { return 4; }
		protected int getMinWidth() { return 4; }
		protected int getMinHeight() { return 4; }
	}

	@Test
	public void customItemPaintsIntoEachCanvas() {
		Dot dot = new Dot();
		Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Paints straight into each bitmap's Canvas; the second call sees a count of 2 and draws
		// green.
		dot.paint(new Canvas(first));
		dot.paint(new Canvas(second));
		assertEquals(0xffff0000, first.getPixel(1, 1));
		assertEquals(0xff00ff00, second.getPixel(1, 1));
	}

	@Test
	public void alertIsDialogWithCommandsAndTimeout() {
		Command ok = new Command("OK", Command.OK, 1);
		Alert alert = show(() -> {
			Alert a = new Alert("Alert", "Something happened", null, AlertType.INFO);
			a.addCommand(ok);
			a.setCommandListener(listener);
			a.setTimeout(3000);
			return a;
		});
		MidletHarness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The alert's view holds the message at 0 and the command's button at 2.
		assertEquals("Something happened", ((TextView) ((ViewGroup) alert.getView()).getChildAt(0)).getText().toString());
		assertSame(ok.getButton(), ((ViewGroup) alert.getView()).getChildAt(2));
		ok.getButton().performClick();
		MidletHarness.await(() -> events.contains("OK@Alert"));
		// With a listener set, the command does not close the dialog.
		assertTrue(dialog.isShowing());
		// The 3000 ms timeout runs on the main looper, so advancing it by that much closes the
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void listSelectsAndFiresSelectCommand() {
		ListScreen implicit = show(() -> {
			// Type 3 fires the select command on a click; type 1 below only selects.
			ListScreen l = new ListScreen("List", 3, new String[] { "a", "b", "c" }, null);
			l.setCommandListener(listener);
			return l;
		});
		// The list view is the container's first child.
		ListView view = (ListView) implicit.getContainer().getChildAt(0);
		assertEquals(3, view.getCount());
		view.performItemClick(null, 1, 1);
		// The default select command has an empty label.
		assertEquals("[@List]", events.toString());
		assertEquals(1, implicit.getSelectedIndex());

		ListScreen exclusive = show(() -> new ListScreen("One", 1, new String[] { "a", "b" }, null));
		((ListView) exclusive.getContainer().getChildAt(0)).performItemClick(null, 1, 1);
		assertEquals(1, exclusive.getSelectedIndex());
		// no listener: the click only selects
		ListScreen quiet = show(() -> new ListScreen("Quiet", 3, new String[] { "a" }, null));
		((ListView) quiet.getContainer().getChildAt(0)).performItemClick(null, 0, 0);
		assertEquals(1, events.size());
		// each list fires its own select command, whatever lists are made later
		implicit.setSelectCommand(new Command("Open", Command.SCREEN, 1));
		new ListScreen("Later", 3);
		view.performItemClick(null, 0, 0);
		assertEquals("[@List, Open@List]", events.toString());
	}

	@Test
	public void textFieldEditsWithinMaxSize() {
		Command done = new Command("Done", Command.OK, 1);
		TextField field = show(() -> {
			TextField t = new TextField("Name", "abc", 5, TextBox.ANY);
			t.addCommand(done);
			t.setCommandListener(listener);
			return t;
		});
		// Label, editor and command button must all be in place before reading them.
		MidletHarness.await(() -> field.getContainer().getChildCount() == 3);
		assertEquals("Name", ((TextView) field.getContainer().getChildAt(0)).getText().toString());
		EditText editor = (EditText) field.getContainer().getChildAt(1);
		assertEquals("abc", editor.getText().toString());
		// Inserts at position 0 on the MIDlet thread, and the field reads the change back at once.
		MidletHarness.onMidlet(() -> field.insertChars("Z".toCharArray(), 0, 1, 0));
		assertEquals("Zabc", field.getString());
		editor.setText("abcdefgh");
		// Text set on the editor is cut to the field's maximum size of 5.
		assertEquals("abcde", field.getString());
		field.getContainer().getChildAt(2).performClick();
		MidletHarness.await(() -> events.contains("Done@Name"));
		// each kind gets its keyboard, a password of any kind is masked, and the constraints are kept
		TextField[] kinds = new TextField[3];
		MidletHarness.onMidlet(() -> {
			kinds[0] = new TextField("Mail", "", 20, TextBox.EMAILADDR);
			kinds[1] = new TextField("Site", "", 20, TextBox.URL);
			kinds[2] = new TextField("Pin", "", 4, TextBox.NUMERIC | TextBox.PASSWORD);
		});
		EditText pin = (EditText) kinds[2].getContainer().getChildAt(1);
		// The editor's input type drops the password flag, while getConstraints keeps both flags
		// as given.
		assertArrayEquals(new int[] { InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_CLASS_NUMBER,
				TextBox.NUMERIC | TextBox.PASSWORD }, new int[] {
						((EditText) kinds[0].getContainer().getChildAt(1)).getInputType(),
						((EditText) kinds[1].getContainer().getChildAt(1)).getInputType(), pin.getInputType(),
						kinds[2].getConstraints() });
		assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void commandsInPriorityOrderOnSoftKeys() {
		Form form = show(() -> {
			Form f = new Form("Menu");
			f.addCommand(new Command("Third", Command.SCREEN, 3));
			f.addCommand(new Command("First", Command.SCREEN, 1));
			f.addCommand(new Command("Second", Command.BACK, 2));
			f.setCommandListener(listener);
			return f;
		});
		// Commands are kept sorted by priority, not by the order they were added.
		assertEquals("First", form.getCommands().get(0).getLabel());
		assertEquals("Second", form.getCommands().get(1).getLabel());
		// The right soft key fires the second command and the left one the first; the events
		// follow the order of the presses.
		app.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_RIGHT));
		app.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
		assertEquals("[Second@Menu, First@Menu]", events.toString());
		// A button click reaches the listener later, so it is awaited.
		form.getCommands().get(2).getButton().performClick();
		MidletHarness.await(() -> events.contains("Third@Menu"));
		// a command removed from the form on show takes its button and menu entry along
		Command third = form.getCommands().get(2);
		MidletHarness.onMidlet(() -> form.removeCommand(third));
		assertEquals(null, third.getButton().getParent());
		Menu menu = new RoboMenu(Platform.getActivity());
		app.controller.get().onPrepareOptionsMenu(menu);
		// Only the two remaining commands go into the options menu.
		assertEquals(2, menu.size());
		// a screen without a listener ignores its commands
		form.setCommandListener(null);
		Display.instance.dispatchCommand(form.getCommands().get(0));
		// Three events so far: the two soft keys and the button.
		assertEquals(3, events.size());
	}
	@Test
	public void serialCallsEachRun() {
		MidletHarness.onMidlet(() -> {
			Display.instance.callSerially(() -> events.add("first"));
			Display.instance.callSerially(() -> events.add("second"));
		});
		MidletHarness.await(() -> events.size() == 2);
		// callSerially runs the calls in the order they were queued.
		assertEquals("[first, second]", events.toString());
	}

	/** Runs each change on the MIDlet's thread once the shown screen is laid out, and lists what each reads back. */
	@SafeVarargs
	static String changeLaidOut(Displayable shown, java.util.function.Supplier<Object>... changes) {
		// Filled on the MIDlet's thread and read here, so a concurrent list.
		List<Object> read = new CopyOnWriteArrayList<Object>();
		for (java.util.function.Supplier<Object> change : changes) {
			// laid out, so that a view change off the UI thread reaches the window's check
			MidletHarness.await(() -> shown.getView().isAttachedToWindow() && !shown.getView().getRootView().isLayoutRequested());
			// onMidlet returns only after the change has run, as show relies on too; each read
			// joins the list in change order.
			MidletHarness.onMidlet(() -> read.add(change.get()));
		}
		return read.toString();
	}

	@Test
	public void itemsMadeAndChangedInMidletCode() {
		// the manifest's theme, which Robolectric does not read from src/main: its date picker needs
		// a looper to be made
		Platform.getActivity().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		ChoiceGroup[] choice = new ChoiceGroup[3];
		ImageItem[] picture = new ImageItem[1];
		Spacer[] spacer = new Spacer[1];
		Form form = show(() -> {
			Form f = new Form("Made");
			f.appendItem(new DateField("When", DateField.DATE_TIME));
			choice[0] = new ChoiceGroup("Pick", Choice.EXCLUSIVE, new String[] { "a", "b", "c" }, null);
			choice[1] = new ChoiceGroup("Pop", Choice.POPUP, new String[] { "a", "b", "c" }, null);
			choice[2] = new ChoiceGroup("Many", Choice.MULTIPLE, new String[] { "a", "b", "c" }, null);
			f.appendItem(choice[0]);
			f.appendItem(choice[1]);
			f.appendItem(choice[2]);
			picture[0] = new ImageItem("Picture", Image.createMutableImage(2, 2), 0, null);
			f.appendItem(picture[0]);
			spacer[0] = new Spacer(5, 5);
			f.appendItem(spacer[0]);
			return f;
		});
		Image red = Image.createMutableImage(3, 3);
		boolean[] flags = new boolean[3];
		// Each part is one change's read: the selections give 2 and 1, and append returns index 3
		// of 4 items. Insert and set at 0 keep 5 items; deleting 0 leaves a first with 4. Two
		// flags are set. The multiple group grows to a,b,c,a,e and loses index 3, keeping e and
		// its image at 3. The popup's one flag gives index 0, deleteAll leaves 0, and the spacer's
		// minimum height is 12.
		assertEquals("[2 1, 3 4 d, z 5, y 5, a 4, 2 [true, false, true], 4 a e true, 1 0, 0, 12]", changeLaidOut(form,
				() -> {
					picture[0].setLabel("Red\nphoto");
					choice[0].setSelectedIndex(2, true);
					choice[1].setSelectedIndex(1, true);
					picture[0].setImage(red);
					return choice[0].getSelectedIndex() + " " + choice[1].getSelectedIndex();
				},
				() -> choice[0].append("d", null) + " " + choice[0].size() + " " + choice[0].getString(3),
				() -> {
					choice[0].insert(0, "z", null);
					return choice[0].getString(0) + " " + choice[0].size();
				},
				() -> {
					choice[0].set(0, "y", null);
					return choice[0].getString(0) + " " + choice[0].size();
				},
				() -> {
					choice[0].delete(0);
					return choice[0].getString(0) + " " + choice[0].size();
				},
				() -> {
					choice[2].setSelectedFlags(new boolean[] { true, false, true });
					return choice[2].getSelectedFlags(flags) + " " + java.util.Arrays.toString(flags);
				},
				() -> {
					// deleted by index, past an equal label; the images stay with their strings
					choice[2].append("a", null);
					choice[2].append("e", red);
					choice[2].delete(3);
					return choice[2].size() + " " + choice[2].getString(0) + " " + choice[2].getString(3) + " "
							+ (choice[2].getImage(3) == red);
				},
				() -> {
					choice[1].setSelectedFlags(new boolean[] { true, false, false });
					return choice[1].getSelectedFlags(flags) + " " + choice[1].getSelectedIndex();
				},
				() -> {
					choice[0].deleteAll();
					return choice[0].size();
				},
				() -> {
					spacer[0].setSize(30, 12);
					return spacer[0].getView().getMinimumHeight();
				}));
		// A DATE_TIME field's widget at index 1 is a date picker.
		assertTrue(child(form.getItem(0), 1) instanceof DatePicker);
		// setImage shows the very bitmap of the new image.
		assertSame(red.bitmap, ((BitmapDrawable) ((ImageView) child(picture[0], 1)).getDrawable()).getBitmap());
		assertEquals("Red\nphoto", ((TextView) child(picture[0], 0)).getText().toString());
		// as from a soft key's command, on the UI thread
		choice[1].setSelectedIndex(2, true);
		assertEquals(2, choice[1].getSelectedIndex());
	}

	@Test
	public void shownListChangesReadBackAtOnce() {
		ListScreen list = show(() -> new ListScreen("List", 1, new String[] { "x", "y", "z" }, null));
		boolean[] flags = new boolean[3];
		Image red = Image.createMutableImage(3, 3);
		// Insert w gives w,x,y,z, and set makes v,x,y,z. Delete leaves x,y,z, and the exclusive
		// list reports one flag, the third. Appending x and w, then deleting index 3, removes the
		// second x and leaves w with its image at 3.
		assertEquals("[4 w x, 4 v x, 3 x, 1, 1 [false, false, true], 4 x w true, 0]", changeLaidOut(list,
				() -> {
					list.insert(0, "w", null);
					return list.size() + " " + list.getString(0) + " " + list.getString(1);
				},
				() -> {
					list.set(0, "v", null);
					return list.size() + " " + list.getString(0) + " " + list.getString(1);
				},
				() -> {
					list.delete(0);
					return list.size() + " " + list.getString(0);
				},
				() -> {
					list.setSelectedIndex(1, true);
					return list.getSelectedIndex();
				},
				() -> {
					list.setSelectedFlags(new boolean[] { false, false, true });
					return list.getSelectedFlags(flags) + " " + java.util.Arrays.toString(flags);
				},
				() -> {
					// deleted by index, past an equal label; the images stay with their labels
					list.append("x", null);
					list.append("w", red);
					list.delete(3);
					return list.size() + " " + list.getString(0) + " " + list.getString(3) + " " + (list.getImage(3) == red);
				},
				() -> {
					list.deleteAll();
					return list.size();
				}));
	}

	@Test
	public void textItemChangesReadBackAtOnce() {
		TextBox[] box = new TextBox[4];
		Form form = show(() -> {
			Form f = new Form("Text");
			box[0] = new TextBox("Name", "Kim", 20, TextBox.ANY);
			box[1] = new TextBox("Mail", "", 20, TextBox.EMAILADDR);
			box[2] = new TextBox("Site", "", 20, TextBox.URL);
			box[3] = new TextBox("Pin", "", 4, TextBox.NUMERIC | TextBox.PASSWORD);
			for (TextBox b : box) {
				f.appendItem(b);
			}
			return f;
		});
		// setChars takes 4 characters from offset 1, giving abcd. Inserting Z at 0 gives Zabcd,
		// and deleting 2 characters from 1 leaves Zcd. A 25-character string is then cut to the
		// maximum of 20.
		assertEquals("[Zed, abcd, Zabcd, Zcd, 20]", changeLaidOut(form,
				() -> {
					box[0].setString("Zed");
					return box[0].getString();
				},
				() -> {
					box[0].setChars("xabcdx".toCharArray(), 1, 4);
					return box[0].getString();
				},
				() -> {
					box[0].insertChars("Z".toCharArray(), 0, 1, 0);
					return box[0].getString();
				},
				() -> {
					box[0].deleteChars(1, 2);
					return box[0].getString();
				},
				() -> {
					// cut at the maximum size
					box[0].setString("abcdefghijklmnopqrstuvwxy");
					return box[0].size();
				}));
		// each kind gets its keyboard, and a password of any kind is masked
		EditText pin = (EditText) child(box[3], 1);
		assertArrayEquals(new int[] { InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_CLASS_NUMBER },
				new int[] { ((EditText) child(box[1], 1)).getInputType(), ((EditText) child(box[2], 1)).getInputType(),
						pin.getInputType() });
		assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	/** Reads a list's size and a text's string back in startApp, while the Activity still starts. */
	public static class ReadBackMIDlet extends MidletHarness.EmptyMIDlet {
		/**
		 * volatile: written on the MIDlet's thread in startApp and polled from the test thread.
		 */
		static volatile String read;

		@Override
		public void startApp() {
			ListScreen list = new ListScreen("List", 3, new String[] { "a" }, null);
			TextField text = new TextField("Text", "old", 10, TextBox.ANY);
			// append returns the new index 1, and the size is 2 right away.
			String appended = list.append("b", null) + " " + list.size();
			text.setString("new");
			read = appended + " " + text.getString();
		}
	}

	@Test
	public void valuesReadBackAtOnce() {
		// Replaces the rule's Activity with one that runs ReadBackMIDlet; the rule then holds the
		// new controller.
		MidletHarness.stop(app.controller);
		app.controller = MidletHarness.start("MIDlet-1", "Test,," + ReadBackMIDlet.class.getName());
		MidletHarness.await(() -> ReadBackMIDlet.read != null);
		assertEquals("1 2 new", ReadBackMIDlet.read);

		DateField[] date = new DateField[1];
		show(() -> {
			Form f = new Form("Date");
			date[0] = new DateField("When", DateField.DATE_TIME);
			f.appendItem(date[0]);
			return f;
		});
		Calendar set = Calendar.getInstance();
		set.set(2001, Calendar.FEBRUARY, 3, 16, 5, 0);
		MidletHarness.onMidlet(() -> date[0].setDate(set.getTime()));
		// Waits for both pickers and for the date to reach the day picker, since setDate reaches
		// the views later.
		MidletHarness.await(() -> child(date[0], 2) != null && ((DatePicker) child(date[0], 1)).getYear() == 2001);
		DatePicker day = (DatePicker) child(date[0], 1);
		TimePicker time = (TimePicker) child(date[0], 2);
		// DatePicker months count from 0 as Calendar's do, so the month reads as
		// Calendar.FEBRUARY.
		assertArrayEquals(new int[] { 2001, 1, 3, 16, 5 }, new int[] { day.getYear(), day.getMonth(),
				day.getDayOfMonth(), time.getHour(), time.getMinute() });
		// getDate returns the full time set, milliseconds included, not only what the pickers
		// show.
		assertEquals(set.getTime(), date[0].getDate());
	}

	/**
	 * Dot with recorded pointer callbacks, used to check touch dispatch on a custom item.
	 */
	static class Pad extends Dot {
		final List<String> touches = new CopyOnWriteArrayList<String>();

		@Override
		protected void onPointerPress(int x, int y) {
			touches.add("press " + x + "," + y);
		}

		@Override
		protected void onPointerDrag(int x, int y) {
			touches.add("drag " + x + "," + y);
		}

		@Override
		protected void onPointerRelease(int x, int y) {
			touches.add("release " + x + "," + y);
		}
	}

	@Test
	public void itemViewsShowTheirParts() {
		ImageItem[] picture = new ImageItem[1];
		Gauge[] gauge = new Gauge[1];
		ActionItem[] words = new ActionItem[1];
		Spacer[] spacer = new Spacer[1];
		Pad pad = new Pad();
		Form form = show(() -> {
			Form f = new Form("Parts");
			f.addCommand(new Command("Done", Command.OK, 1));
			picture[0] = new ImageItem("Picture", Image.createMutableImage(2, 2), 0, null);
			f.appendItem(picture[0]);
			gauge[0] = new Gauge("Level", false, 10, 3);
			f.appendItem(gauge[0]);
			return f;
		});
		MidletHarness.await(() -> ((ViewGroup) form.getView()).isAttachedToWindow());
		assertEquals("Picture", picture[0].getLabel());
		assertEquals("Picture", ((TextView) child(picture[0], 0)).getText().toString());
		assertEquals("Level", ((TextView) child(gauge[0], 0)).getText().toString());
		// appended once the form is shown: before the command button, and deleted by item index
		MidletHarness.onMidlet(() -> {
			words[0] = new ActionItem("Label", "Words");
			form.appendItem(words[0]);
			form.appendItem(new ActionItem("Label", "Gone"));
			spacer[0] = new Spacer(20, 10);
			form.appendItem(spacer[0]);
			form.appendItem(pad);
			// Index 3 is the Gone item, counting picture, gauge, Words, Gone, spacer and pad.
			form.delete(3);
		});
		ViewGroup items = (ViewGroup) ((ViewGroup) form.getView()).getChildAt(0);
		// Five items plus the command button; the spacer's height shows that layout has run.
		MidletHarness.await(() -> items.getChildCount() == 6 && spacer[0].getView().getHeight() > 0);
		assertEquals("Words", words[0].getText());
		assertSame(words[0].getView(), items.getChildAt(2));
		assertSame(spacer[0].getView(), items.getChildAt(3));
		assertEquals(10, spacer[0].getView().getHeight());
		// Items added after show go before the button, which stays last.
		assertSame(form.getCommands().get(0).getButton(), items.getChildAt(5));
		// cleared on show, the form keeps its command button
		MidletHarness.onMidlet(form::clearItems);
		assertEquals(1, items.getChildCount());
		assertSame(form.getCommands().get(0).getButton(), items.getChildAt(0));
		View view = pad.getView();
		// MotionEvent coordinates reach the callbacks unchanged, even after the form was cleared.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 2, 3, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 3, 3, 0));
		assertEquals("[press 1,2, drag 2,3, release 3,3]", pad.touches.toString());
	}

	@Test
	public void alertsCanBeLeft() {
		Form next = show(() -> new Form("Next"));
		Command ok = new Command("OK", Command.OK, 1);
		// over the screen already current; its listener makes that screen current again
		MidletHarness.onMidlet(() -> {
			Alert alert = new Alert("Alert", "Go on", null, AlertType.INFO);
			alert.addCommand(ok);
			alert.setTimeout(Alert.FOREVER);
			alert.setCommandListener((c, d) -> Display.instance.setCurrent(next));
			// Shown over next, which is already current.
			Display.instance.setCurrentAlert(alert, next);
		});
		MidletHarness.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ok.getButton().performClick();
		// The listener sets next current again, and the dialog closes.
		MidletHarness.await(() -> !dialog.isShowing());
		assertSame(next, Display.instance.getCurrent());
		// modal, without commands or listener: its one button closes it
		MidletHarness.onMidlet(() -> {
			Alert modal = new Alert("Modal", "Stays", null, AlertType.INFO);
			modal.setTimeout(Alert.FOREVER);
			Display.instance.setCurrent(modal);
		});
		// Waits for a new dialog, not the one just closed.
		MidletHarness.await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog modal = (AlertDialog) ShadowDialog.getLatestDialog();
		// With no commands, the dialog still offers its positive button.
		assertEquals(View.VISIBLE, modal.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		modal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MidletHarness.await(() -> !modal.isShowing());
		// a new indicator takes the place of the one set before; setting it again keeps it
		Alert held = new Alert("Held");
		Gauge first = new Gauge("First", false, 10, 1);
		Gauge second = new Gauge("Second", false, 10, 2);
		held.setIndicator(first);
		held.setIndicator(second);
		held.setIndicator(second);
		assertEquals(3, ((ViewGroup) held.getView()).getChildCount());
		assertSame(second.getView(), ((ViewGroup) held.getView()).getChildAt(2));
	}
}
