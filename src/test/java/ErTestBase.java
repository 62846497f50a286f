import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Starts the program as ERMod.main does and drives it on the event thread the way a user would:
 * menu items, toolbar buttons, mouse and key events on the diagram, and answers to its dialogs.
 */
public abstract class ErTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	protected ERMod app;

	@Before
	public void startProgram() {
		edt(() -> app = new ERMod());
	}

	@After
	public void closeProgram() {
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}

	protected Diagram diagram() {
		return get(() -> app.getActiveDiagram());
	}

	/** Runs r on the event thread and waits; what it throws is thrown here. */
	protected static void edt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException) throw (RuntimeException) c;
			if (c instanceof Error) throw (Error) c;
			throw new RuntimeException(c);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T> T get(Supplier<T> s) {
		List<T> out = new ArrayList<T>();
		edt(() -> out.add(s.get()));
		return out.get(0);
	}

	/** Answers the next window titled title, from another thread, as a user would. */
	protected static class Answer extends Thread {
		private final String title;
		private final Consumer<Window> act;
		private final boolean onEdt;
		private volatile Throwable failure;
		private volatile boolean done;

		Answer(String title, boolean onEdt, Consumer<Window> act) {
			this.title = title;
			this.onEdt = onEdt;
			this.act = act;
			setDaemon(true);
			start();
		}

		public void run() {
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				Window w = get(() -> showing(title));
				if (w != null) {
					try {
						if (onEdt) edt(() -> act.accept(w));
						else act.accept(w);
						if (get(w::isShowing)) fail(title + " is still open");
					} catch (Throwable t) {
						failure = t;
						edt(w::dispose);
					}
					done = true;
					return;
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}

		/** Waits for the answer and fails the test when no such window came or the answer failed. */
		void check() {
			try { join(20000); } catch (InterruptedException e) { }
			if (failure instanceof Error) throw (Error) failure;
			if (failure != null) throw new RuntimeException(failure);
			assertTrue("no window titled " + title, done);
		}
	}

	/** Runs act on the event thread once a window titled title shows. */
	protected static Answer answer(String title, Consumer<Window> act) {
		return new Answer(title, true, act);
	}

	/** Like answer, but act runs on the answering thread and may wait between its steps. */
	protected static Answer answerSlowly(String title, Consumer<Window> act) {
		return new Answer(title, false, act);
	}

	/** Waits until the condition, checked on the event thread, holds. */
	protected static void waitFor(Supplier<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!get(condition)) {
			if (System.currentTimeMillis() > end) fail("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	protected static Window showing(String title) {
		for (Window w : Window.getWindows()) {
			String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
			if (w.isShowing() && title.equals(t)) return w;
		}
		return null;
	}

	/** The first component of the class under c (c included) that p accepts, or null. */
	protected static <T> T find(Component c, Class<T> cls, Predicate<T> p) {
		if (cls.isInstance(c) && p.test(cls.cast(c))) return cls.cast(c);
		Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component k : kids) {
			T t = find(k, cls, p);
			if (t != null) return t;
		}
		return null;
	}

	protected static <T> T find(Component c, Class<T> cls) {
		return find(c, cls, x -> true);
	}

	protected static AbstractButton button(Component c, String text) {
		AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText() == null ? null : x.getText().trim()));
		if (b == null) fail("no button " + text);
		return b;
	}

	protected static void click(Component c, String text) {
		button(c, text).doClick();
	}

	protected static String message(Window w) {
		return String.valueOf(find(w, JOptionPane.class).getMessage());
	}

	/** Answers a JOptionPane titled title whose message contains text, with the button reply. */
	protected static Answer pane(String title, String text, String reply) {
		return answer(title, w -> {
			assertTrue(message(w), message(w).contains(text));
			click(w, reply);
		});
	}

	/** Answers a file chooser titled title with file f, or cancels it when f is null. */
	protected static Answer chooser(String title, File f) {
		return answer(title, w -> {
			JFileChooser c = find(w, JFileChooser.class);
			if (f == null) c.cancelSelection();
			else {
				c.setSelectedFile(f);
				c.approveSelection();
			}
		});
	}

	/** Clicks the menu item with this label (labels are trimmed), e.g. menu("Save as..."). */
	protected void menu(String label) {
		edt(() -> {
			JMenuItem item = find(app.getJMenuBar(), JMenuItem.class, x -> !(x instanceof JMenu) && label.equals(x.getText().trim()));
			if (item == null) fail("no menu item " + label);
			item.doClick();
		});
	}

	protected Toolbar toolbar() {
		return get(() -> find(app.getContentPane(), Toolbar.class));
	}

	protected AbstractButton tool(String command) {
		return get(() -> find(toolbar(), AbstractButton.class, x -> command.equals(x.getActionCommand())));
	}

	/** Presses the toolbar button that sends this command. */
	protected void toolClick(String command) {
		edt(() -> tool(command).doClick());
	}

	protected void mouse(int id, int x, int y, int clicks, int modifiers) {
		edt(() -> {
			Diagram d = app.getActiveDiagram();
			d.dispatchEvent(new MouseEvent(d, id, System.currentTimeMillis(), modifiers, x, y, clicks, false, MouseEvent.BUTTON1));
		});
	}

	/** A left click at (x, y) in the diagram's pixels: press, release and click events. */
	protected void click(int x, int y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 1, 0);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, 1, 0);
	}

	/** A left click at (x, y) with Ctrl held down. */
	protected void ctrlClick(int x, int y) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 1, InputEvent.CTRL_DOWN_MASK);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, 1, InputEvent.CTRL_DOWN_MASK);
	}

	protected void doubleClick(int x, int y) {
		click(x, y);
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 2, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 2, 0);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, 2, 0);
	}

	/** Presses at (x1, y1), drags to (x2, y2) and releases there. */
	protected void drag(int x1, int y1, int x2, int y2) {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 0, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, 0, InputEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 1, 0);
	}

	protected void key(Component c, int code) {
		edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * Right-clicks at (x, y) and clicks the popup item at the end of path, e.g.
	 * popup(10, 10, "Type (n,m)", "(1,1)").
	 */
	protected void popup(int x, int y, String... path) {
		edt(() -> {
			Diagram d = app.getActiveDiagram();
			d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
			JPopupMenu menu = null;
			for (Object l : d.getMouseListeners()) {
				if (l instanceof Diagram.PopupListener) menu = (JPopupMenu) field(l, "popup");
			}
			Component at = menu;
			for (String label : path) {
				at = find(at, JMenuItem.class, i -> label.equals(i.getText().trim()));
				if (at == null) fail("no popup item " + label);
			}
			menu.setVisible(false);
			((JMenuItem) at).doClick();
		});
	}

	protected static Object field(Object o, String name) {
		try {
			for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(o);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(name);
	}

	/** The diagram's objects of one class, in list order. */
	protected <T> List<T> objects(Class<T> cls) {
		return get(() -> {
			List<T> out = new ArrayList<T>();
			for (Object o : (ArrayList) field(app.getActiveDiagram(), "erObjects")) {
				if (cls.isInstance(o)) out.add(cls.cast(o));
			}
			return out;
		});
	}

	protected <T> T only(Class<T> cls) {
		List<T> l = objects(cls);
		if (l.size() != 1) fail(l.size() + " objects of " + cls.getName());
		return l.get(0);
	}

	/** Places an entity with the toolbar, naming it and giving it attributes in its dialog. */
	protected ErEntity placeEntity(int x, int y, String name, String... attributes) {
		toolClick("entity");
		Answer a = answer("Edit entity", w -> {
			find(w, JTextField.class).setText(name);
			for (int i = 0; i < attributes.length; i++) {
				click(w, "Add attribute");
				find(w, JTable.class).setValueAt(attributes[i], i, 1);
			}
			click(w, "Ok");
		});
		click(x, y);
		a.check();
		List<ErEntity> l = objects(ErEntity.class);
		return l.get(l.size() - 1);
	}

	/** Places a diamond, triangle or circle with its toolbar button. */
	protected <T> T place(String command, Class<T> cls, int x, int y) {
		toolClick(command);
		click(x, y);
		List<T> l = objects(cls);
		return l.get(l.size() - 1);
	}

	/** Connects the objects under the two points with the toolbar's line tool. */
	protected ErLine connect(int x1, int y1, int x2, int y2) {
		toolClick("line");
		click(x1, y1);
		click(x2, y2);
		List<ErLine> l = objects(ErLine.class);
		return l.get(l.size() - 1);
	}

	/** Saves the diagram with File > Save as... under f. */
	protected void saveAs(File f) {
		Answer a = chooser("Save As", f);
		menu("Save as...");
		a.check();
	}

	/** The middle of a line's first leg, where a click hits the line. */
	protected static int[] onLine(ErLine l) {
		Line2D x = (Line2D) field(l, "xLine");
		return new int[] {(int) ((x.getX1() + x.getX2()) / 2), (int) ((x.getY1() + x.getY2()) / 2)};
	}

	protected String title() {
		return get(() -> app.getTitle());
	}
}
