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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.briviro.core.MidletHarness;
import org.briviro.test.MidpRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Form, Alert, List, text entry and commands, shown through Display on the Activity. */
@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	final List<String> events = new CopyOnWriteArrayList<String>();
	final CommandListener listener = (c, d) -> events.add(c.getLabel() + "@" + d.getTitle());
	@Rule
	public final MidletHarness.Started app = new MidletHarness.Started();

	/** Shows the screen made on the MIDlet's thread and waits until it is on the Activity. */
	<T extends Displayable> T show(java.util.function.Supplier<T> make) {
		Object[] made = new Object[1];
		MidletHarness.onMidlet(() -> {
			made[0] = make.get();
			Display.attach(null).setCurrent((Displayable) made[0]);
		});
		@SuppressWarnings("unchecked")
		T screen = (T) made[0];
		if (screen.getType() != Displayable.ALERT) {
			MidletHarness.await(() -> Display.instance.getCurrent() == screen);
		}
		return screen;
	}

	static View child(Item item, int index) {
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
		MidletHarness.await(() -> ((ViewGroup) form.getView()).isAttachedToWindow());
		ViewGroup items = (ViewGroup) ((ViewGroup) form.getView()).getChildAt(0);
		assertEquals(9, items.getChildCount());
		assertEquals(9, form.size());
		assertSame(form, action[0].getOwner());
		assertEquals("Click me", ((TextView) child(action[0], 1)).getText().toString());
		assertEquals(7, gauge[0].getValue());
		assertEquals("Ann", ((TextBox) form.getItem(8)).getString());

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
		MidletHarness.await(() -> events.size() == 5);
		assertEquals(1, choice[0].getSelectedIndex());
		assertEquals("[item command Label, changed Pick, changed Pick, changed Pick, changed Pick]", events.toString());
	}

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
		assertEquals("Something happened", ((TextView) ((ViewGroup) alert.getView()).getChildAt(0)).getText().toString());
		assertSame(ok.getButton(), ((ViewGroup) alert.getView()).getChildAt(2));
		ok.getButton().performClick();
		MidletHarness.await(() -> events.contains("OK@Alert"));
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void listSelectsAndFiresSelectCommand() {
		ListScreen implicit = show(() -> {
			ListScreen l = new ListScreen("List", 3, new String[] { "a", "b", "c" }, null);
			l.setCommandListener(listener);
			return l;
		});
		ListView view = (ListView) implicit.getContainer().getChildAt(0);
		assertEquals(3, view.getCount());
		view.performItemClick(null, 1, 1);
		assertEquals("[@List]", events.toString());
		assertEquals(1, implicit.getSelectedIndex());

		ListScreen exclusive = show(() -> new ListScreen("One", 1, new String[] { "a", "b" }, null));
		((ListView) exclusive.getContainer().getChildAt(0)).performItemClick(null, 1, 1);
		assertEquals(1, exclusive.getSelectedIndex());
		// no listener: the click only selects
		ListScreen quiet = show(() -> new ListScreen("Quiet", 3, new String[] { "a" }, null));
		((ListView) quiet.getContainer().getChildAt(0)).performItemClick(null, 0, 0);
		assertEquals(1, events.size());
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
		MidletHarness.await(() -> field.getContainer().getChildCount() == 3);
		assertEquals("Name", ((TextView) field.getContainer().getChildAt(0)).getText().toString());
		EditText editor = (EditText) field.getContainer().getChildAt(1);
		assertEquals("abc", editor.getText().toString());
		editor.setText("abcdefgh");
		assertEquals("abcde", field.getString());
		field.getContainer().getChildAt(2).performClick();
		MidletHarness.await(() -> events.contains("Done@Name"));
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
		assertEquals("First", form.getCommands().get(0).getLabel());
		assertEquals("Second", form.getCommands().get(1).getLabel());
		app.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_RIGHT));
		app.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
		assertEquals("[Second@Menu, First@Menu]", events.toString());
		form.getCommands().get(2).getButton().performClick();
		MidletHarness.await(() -> events.contains("Third@Menu"));
		// a screen without a listener ignores its commands
		form.setCommandListener(null);
		Display.instance.dispatchCommand(form.getCommands().get(0));
		assertEquals(3, events.size());
	}
}
