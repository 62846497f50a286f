/*
 * Drives the running program through ErTestBase's helpers: toolbar clicks, mouse and key events
 * sent straight to the diagram, popup menu items, and Answer threads that wait for a dialog and
 * fill it in. Each test builds objects with placeEntity, place and connect, then checks the
 * diagram's object list (read by reflection), the objects' state, the toolbar and the window
 * title. An Answer has to be started before the click or menu action that opens its dialog, and
 * check() called afterwards, so the dialog is answered from another thread. Undo checks go through
 * assertUndoRedo, which expects the title's "*" marker.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/** Placing, connecting, selecting, editing, deleting, copying, clearing, undo and redo. */
public class EditJobsTest extends ErTestBase {

	@Test
	public void eachToolStaysPressedAndPlacesItsObject() {
		toolClick("entity");
		assertTrue(tool("entity").isSelected());
		Answer a = answer("Edit entity", w -> {
			find(w, JTextField.class).setText("Customer");
			click(w, "Ok");
		});
		click(100, 100);
		a.check();
		assertEquals("Customer", only(ErEntity.class).getName());
		// The tools are spaced 120 pixels apart (x = 100, 220, 340, 460 at y = 300), so no
		// placement lands on an earlier object; each tool is up after its press and down again
		// after one placement.
		String[] tools = {"diamond", "triangle", "circle", "text"};
		for (int i = 0; i < tools.length; i++) {
			toolClick(tools[i]);
			assertTrue(tools[i], tool(tools[i]).isSelected());
			click(100 + 120 * i, 300);
			assertFalse(tools[i], tool(tools[i]).isSelected());
		}
		only(ErDiamond.class);
		only(ErTriangle.class);
		only(ErCircle.class);
		only(ErComment.class);
		// Right-clicking an empty spot offers "Add Triangle", which adds a second triangle beside
		// the tool-placed one.
		popup(600, 500, "Add Triangle");
		assertEquals(2, objects(ErTriangle.class).size());

		// Arming a tool drops the selection and disables Edit, + leaves pointer mode, and Ctrl
		// pressed and released keeps an armed tool.
		ErEntity en = only(ErEntity.class);
		// A click inside the entity selects it, which is what enables the Edit tool.
		click(en.getX() + 10, en.getY() + 10);
		assertTrue(tool("edit").isEnabled());
		toolClick("circle");
		assertFalse(tool("edit").isEnabled());
		// After circle and then "pluss", the click at (700, 100) places nothing, so the circle
		// count stays at 1.
		toolClick("pluss");
		click(700, 100);
		assertEquals(1, objects(ErCircle.class).size());
		toolClick("circle");
		// key sends only KEY_PRESSED, so the matching release is dispatched by hand; the circle
		// tool must still be armed afterwards and place a second circle.
		key(diagram(), KeyEvent.VK_CONTROL);
		edt(() -> diagram().dispatchEvent(new KeyEvent(diagram(), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED)));
		click(700, 100);
		assertEquals(2, objects(ErCircle.class).size());
	}

	@Test
	public void relationLinesJoinTwoObjectsByClicksOrByADrag() {
		// The drag runs from inside the entity to inside the diamond, so the entity becomes the
		// first connection and the diamond the second.
		ErEntity e = placeEntity(100, 100, "Person");
		ErDiamond dm = place("diamond", ErDiamond.class, 320, 120);
		toolClick("line");
		drag(110, 110, 316, 116);
		ErLine l = only(ErLine.class);
		assertSame(e, l.getFirstConnection().getObject());
		assertSame(dm, l.getSecondConnection().getObject());

		popup(500, 400, "Add Relation");
		click(316, 116);
		click(110, 108);
		assertEquals(2, objects(ErLine.class).size());
		assertSame(e, objects(ErLine.class).get(1).getFirstConnection().getObject());
		assertEquals(2, e.getRelations().size());
		// From the entity's centre to the diamond, a third line; e's relations count each of its
		// lines once, giving 3.
		connect(e.getX() + e.getWidth() / 2, e.getY() + e.getHeight() / 2, 316, 116);
		assertEquals(3, e.getRelations().size());

		// A line abandoned by another tool or by Delete leaves no connection and makes no line.
		ErDiamond other = place("diamond", ErDiamond.class, 320, 300);
		// The line is begun on the other diamond and abandoned by switching to the pointer;
		// dragging over that diamond must not finish it.
		toolClick("line");
		click(316, 296);
		toolClick("pointer");
		drag(316, 296, 416, 346);
		assertEquals(0, other.nrConnections());
		// A line begun and then cancelled with Delete makes the next click on the first diamond
		// start nothing, so the count stays at 3.
		toolClick("line");
		click(other.getX() + 16, other.getY() + 16);
		key(diagram(), KeyEvent.VK_DELETE);
		click(316, 116);
		assertEquals(3, objects(ErLine.class).size());
	}

	@Test
	public void twoLinesBetweenAnEntityAndADiamondAreDrawnApart() {
		ErEntity e = placeEntity(100, 100, "Employee", "id", "name");
		ErDiamond dm = place("diamond", ErDiamond.class, 320, e.getY() + 34);
		// Both lines are requested between the same two points, so any separation has to come from
		// the program choosing different sides.
		ErLine a = connect(e.getX() + e.getWidth() - 3, e.getY() + 30, dm.getX() + 16, dm.getY() + 3);
		ErLine b = connect(e.getX() + e.getWidth() - 3, e.getY() + 30, dm.getX() + 16, dm.getY() + 3);
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		// Sides are read only after painting, which is what sets them.
		for (int i = 0; i < 2; i++) {
			edt(() -> app.getActiveDiagram().paint(image.createGraphics()));
		}
		assertFalse(a.getSecondConnection().getSide() == b.getSecondConnection().getSide());
		// Between the two objects the lines cross a column as two separate runs of ink.
		int x = (e.getX() + e.getWidth() + dm.getX()) / 2;
		int runs = 0;
		for (int y = dm.getY(); y < dm.getY() + 32; y++) {
			// The low byte of the RGB value is the blue channel; a pixel darker than 160 below a
			// lighter one counts the start of a run, so each line's ink counts once.
			if ((image.getRGB(x, y) & 0xff) < 160 && (image.getRGB(x, y - 1) & 0xff) >= 160) runs++;
		}
		assertEquals(2, runs);
	}

	@Test
	public void linesToTheLeftRouteLikeLinesToTheRight() {
		// Mirror images: the diamond right of the entity, then left of it. The line is drawn from
		// the entity's far side to the diamond's top, and painting turns both ends to face.
		int[][] layouts = {{100, 100, 320, 150}, {400, 100, 120, 150}};
		for (int i = 0; i < 2; i++) {
			// Clearing first keeps the second layout from meeting the first layout's objects.
			edt(() -> app.getActiveDiagram().clear());
			ErEntity e = placeEntity(layouts[i][0], layouts[i][1], "Person", "id", "name");
			ErDiamond dm = place("diamond", ErDiamond.class, layouts[i][2], layouts[i][3]);
			// The line starts at the edge away from the diamond: 3 pixels inside the left edge
			// when the diamond is to the right, 3 inside the right edge otherwise.
			int far = i == 0 ? e.getX() + 3 : e.getX() + e.getWidth() - 3;
			ErLine l = connect(far, e.getY() + e.getHeight() / 2, dm.getX() + 16, dm.getY() + 3);
			edt(() -> app.getActiveDiagram().paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).createGraphics()));
			// The expected side numbers of the two ends swap between the mirrored layouts.
			assertEquals(i == 0 ? 2 : 0, l.getFirstConnection().getSide());
			assertEquals(i == 0 ? 0 : 2, l.getSecondConnection().getSide());
		}
	}

	@Test
	public void selectMoveAndMarkObjects() {
		ErEntity a = placeEntity(100, 100, "A");
		ErEntity b = placeEntity(300, 100, "B");
		Point from = a.getPosition();
		// A drag that starts on the entity moves it by the drag's offset, (100, 50).
		drag(a.getX() + 5, a.getY() + 5, a.getX() + 105, a.getY() + 55);
		assertEquals(new Point(from.x + 100, from.y + 50), a.getPosition());

		// A band from (50, 50) to (500, 250) encloses both entities and marks them; Escape unmarks
		// them.
		drag(50, 50, 500, 250);
		assertTrue(a.getMarked() && b.getMarked());
		key(diagram(), KeyEvent.VK_ESCAPE);
		assertFalse(a.getMarked() || b.getMarked());

		// A Ctrl press whose release went elsewhere leaves plain clicks plain.
		key(diagram(), KeyEvent.VK_CONTROL);
		click(a.getX() + 5, a.getY() + 5);
		click(b.getX() + 5, b.getY() + 5);
		assertFalse(a.getMarked() || b.getMarked());
		key(diagram(), KeyEvent.VK_CONTROL);
		ctrlClick(a.getX() + 5, a.getY() + 5);
		ctrlClick(b.getX() + 5, b.getY() + 5);
		assertTrue(a.getMarked() && b.getMarked());
	}

	@Test
	public void entityDialogEditsNameWeakAndAttributeRows() {
		// The long attribute name widens the entity; that width is kept to compare once the row is
		// hidden.
		ErEntity e = placeEntity(100, 100, "Person", "id", "a rather long attribute name");
		int wide = e.getWidth();
		// answerSlowly is used because the steps wait on a nested "Information" notice, which must
		// be answered while this thread is away from the event thread.
		Answer a = answerSlowly("Edit entity", w -> {
			JTable t = get(() -> find(w, JTable.class));
			Answer notice = pane("Information", "No attribute(s) selected.", "OK");
			// With no row selected, Delete row(s) only shows the notice.
			edt(() -> click(w, "Delete row(s)"));
			notice.check();
			edt(() -> {
				// Row 1 moved up and then back down restores the order id, long name.
				t.setRowSelectionInterval(1, 1);
				click(w, "Move row(s) up");
				assertEquals("a rather long attribute name", t.getValueAt(0, 1));
				click(w, "Move row(s) down");
				assertEquals("id", t.getValueAt(0, 1));
				t.setRowSelectionInterval(0, 0);
				// Rows are now gone, id, long name, then an added row 3 "gone too"; deleting rows
				// 0 and 3 through the table's popup listener leaves id, long name.
				click(w, "Insert new row");
				t.setValueAt("gone", 0, 1);
				click(w, "Add attribute");
				t.setValueAt("gone too", 3, 1);
				// Rows picked apart with Ctrl-click, deleted from the right-click menu.
				t.setRowSelectionInterval(0, 0);
				t.addRowSelectionInterval(3, 3);
				for (MouseListener l : t.getMouseListeners()) {
					if (l instanceof EntityEdit.PopupListener) ((EntityEdit.PopupListener) l).actionPerformed(new ActionEvent(t, 0, "Delete row(s)"));
				}
				click(w, "Add attribute");
				// Row 2 becomes age/Integer, column 0 of row 0 makes id a key, and column 3 of row
				// 1 hides the long name.
				t.setValueAt("age", 2, 1);
				t.setValueAt("Integer", 2, 2);
				t.setValueAt(Boolean.TRUE, 0, 0);
				t.setValueAt(Boolean.TRUE, 1, 3);
				// A name still being edited moves up with its row.
				t.editCellAt(2, 1);
				((JTextField) t.getEditorComponent()).setText("years");
				t.setRowSelectionInterval(2, 2);
				click(w, "Move row(s) up");
				find(w, JTextField.class).setText("Employee");
				click(w, "Entity is weak");
				click(w, "Ok");
			});
		});
		doubleClick(e.getX() + 10, e.getY() + 10);
		a.check();
		assertEquals("Employee", e.getName());
		assertTrue(e.isWeak());
		Attribute[] at = e.getAttributes();
		assertEquals(3, at.length);
		assertEquals("id", at[0].getName());
		assertTrue(at[0].isKey());
		assertEquals("years", at[1].getName());
		assertEquals("Integer", at[1].getType());
		assertTrue(at[2].isHidden());
		// The hidden long name no longer counts toward the width, which shrinks by more than 30.
		assertTrue("hidden rows set no width", e.getWidth() < wide - 30);
	}

	@Test
	public void entityOkWithTheAttributeTableFocusedRecordsOneUndoStep() {
		ErEntity e = placeEntity(100, 100, "Person", "id");
		// The save comes before the edit under test, which then marks the title with "*".
		saveAs(new File(tmp.getRoot(), "p.erd"));
		Answer a = answerSlowly("Edit entity", w -> {
			JTable t = get(() -> find(w, JTable.class));
			edt(() -> {
				t.setValueAt("number", 0, 1);
				t.setRowSelectionInterval(0, 0);
				t.requestFocusInWindow();
			});
			// Ok is pressed only once the table really holds focus, with its edited cell, and one
			// Undo must still restore "id".
			waitFor(t::hasFocus);
			edt(() -> click(w, "Ok"));
		});
		doubleClick(e.getX() + 10, e.getY() + 10);
		a.check();
		assertUndoRedo(() -> only(ErEntity.class).getAttributes()[0].getName(), "id", "number");
	}

	/** After an edit: the title shows "*", one Undo gives before, one Redo gives after. */
	private void assertUndoRedo(Supplier<String> value, String before, String after) {
		// The edited value, then the unsaved marker, then a single Undo and a single Redo.
		assertEquals(after, value.get());
		assertTrue(title().contains("*"));
		menu("Undo");
		assertEquals(before, value.get());
		menu("Redo");
		assertEquals(after, value.get());
	}

	@Test
	public void diamondDialogSetsNameIdentifyingAndAttributes() {
		ErDiamond dm = place("diamond", ErDiamond.class, 320, 120);
		click(dm.getX() + 16, dm.getY() + 16);
		Answer escape = answer("Edit relation", w -> {
			find(w, JTextField.class).setText("owns");
			click(w, "Add attribute");
			// Escape on the dialog's button discards everything: the name stays empty and no
			// attribute is kept.
			key(button(w, "Add attribute"), KeyEvent.VK_ESCAPE);
		});
		toolClick("edit");
		escape.check();
		assertEquals("", dm.getName());
		assertEquals(0, dm.getAttributes().length);
		Answer a = answer("Edit relation", w -> {
			find(w, JTextField.class).setText("owns");
			click(w, "Owner relation (weak)");
			JTable t = find(w, JTable.class);
			click(w, "Add attribute");
			// In this table the name is column 0 and the type column 1, unlike the entity table,
			// where the name is column 1.
			t.setValueAt("since", 0, 0);
			t.setValueAt("Date", 0, 1);
			click(w, "Ok");
		});
		toolClick("edit");
		a.check();
		assertEquals("owns", dm.getName());
		assertTrue(dm.isWeak());
		assertEquals(1, dm.getAttributes().length);
		assertEquals("since", dm.getAttributes()[0].getName());
		assertEquals("Date", dm.getAttributes()[0].getType());
	}

	@Test
	public void enterInTheDiamondNameRecordsOneUndoStep() {
		ErDiamond dm = place("diamond", ErDiamond.class, 320, 120);
		saveAs(new File(tmp.getRoot(), "d.erd"));
		Answer a = answer("Edit relation", w -> {
			JTextField name = find(w, JTextField.class);
			name.setText("owns");
			// Enter in the name field closes the dialog and commits the name as one undo step.
			key(name, KeyEvent.VK_ENTER);
		});
		doubleClick(dm.getX() + 16, dm.getY() + 16);
		a.check();
		assertUndoRedo(() -> only(ErDiamond.class).getName(), "", "owns");
	}

	private ErLine entityToDiamond() {
		placeEntity(100, 100, "Person");
		place("diamond", ErDiamond.class, 320, 120);
		// These points fall inside the entity and the diamond placed just above.
		return connect(110, 110, 316, 116);
	}

	@Test
	public void lineDialogSetsCardinalityAndRoleWithOneUndoStep() {
		ErLine l = entityToDiamond();
		saveAs(new File(tmp.getRoot(), "l.erd"));
		int[] p = onLine(l);
		Answer escape = answer("Relation-line edit", w -> {
			// The combo box has a text field of its own, so the filter skips it to reach the role
			// field.
			JTextField role = find(w, JTextField.class, f -> !(f.getParent() instanceof JComboBox));
			role.setText("seller");
			key(role, KeyEvent.VK_ESCAPE);
		});
		doubleClick(p[0], p[1]);
		escape.check();
		assertFalse("seller".equals(l.getRole()));
		Answer a = answer("Relation-line edit", w -> {
			find(w, JComboBox.class).setSelectedItem("(1,n)");
			find(w, JTextField.class, f -> !(f.getParent() instanceof JComboBox)).setText("buyer");
			click(w, "OK");
		});
		doubleClick(p[0], p[1]);
		a.check();
		assertEquals("buyer", l.getRole());
		// A line's name holds its cardinality, so the undo check reads getName.
		assertUndoRedo(() -> only(ErLine.class).getName(), "", "(1,n)");
	}

	@Test
	public void lineRightClickSetsPresetCustomCardinalityAndRole() {
		ErLine l = entityToDiamond();
		int[] p = onLine(l);
		// The first label picks the submenu, the second its item.
		popup(p[0], p[1], "Type (n,m)", "(1,1)");
		assertEquals("(1,1)", l.getName());
		Answer custom = answer("Custom cardinality", w -> {
			find(w, JTextField.class).setText("(2,5)");
			click(w, "OK");
		});
		popup(p[0], p[1], "Type (n,m)", "Custom...");
		custom.check();
		assertUndoRedo(() -> only(ErLine.class).getName(), "(1,1)", "(2,5)");

		// At 300 % on a scrolled sheet the dialog opens at the pointer.
		edt(() -> find(toolbar(), JComboBox.class).setSelectedItem("300 %"));
		// At 300 % the sheet point p is under the diagram point 3p; the diagram's screen location
		// already includes the scroll, so the dialog's expected corner is that location plus 3p.
		edt(() -> find(app.getContentPane(), JScrollPane.class).getViewport().setViewPosition(new Point(300, 200)));
		Answer role = answer("Role for relation", w -> {
			Point s = diagram().getLocationOnScreen();
			assertEquals(new Point(s.x + 3 * p[0], s.y + 3 * p[1]), w.getLocation());
			find(w, JTextField.class).setText("buyer");
			click(w, "OK");
		});
		popup(3 * p[0], 3 * p[1], "Role...");
		role.check();
		assertEquals("buyer", only(ErLine.class).getRole());
	}

	@Test
	public void deleteAndEscapeInTheCustomFieldOnlyEditItsText() {
		ErLine l = entityToDiamond();
		int[] p = onLine(l);
		Answer custom = answer("Custom cardinality", w -> {
			JTextField f = find(w, JTextField.class);
			f.setText("(2,5)x");
			f.setCaretPosition(5);
			key(f, KeyEvent.VK_DELETE);
			key(f, KeyEvent.VK_ESCAPE);
			click(w, "OK");
		});
		popup(p[0], p[1], "Type (n,m)", "Custom...");
		custom.check();
		assertSame(l, only(ErLine.class));
		assertEquals("(2,5)", l.getName());
	}

	@Test
	public void specialisationLineRightClickItems() {
		placeEntity(100, 100, "Person");
		ErTriangle t = place("triangle", ErTriangle.class, 330, 300);
		ErLine l = connect(110, 110, t.getX() + 15, t.getY() + 20);
		int[] p = onLine(l);
		// Each popup item flips one flag of the specialisation line; a second "Subset (U)
		// (on/off)" turns U off again.
		popup(p[0], p[1], "Total specialisation");
		assertTrue(l.getWeak());
		popup(p[0], p[1], "Subset (U) (on/off)");
		assertTrue(l.getU());
		popup(p[0], p[1], "Turn subset (U) (180 deg)");
		assertTrue(l.getTurned());
		popup(p[0], p[1], "Subset (U) (on/off)");
		assertFalse(l.getU());
	}

	@Test
	public void commentDialogSetsTheText() {
		ErComment c = place("text", ErComment.class, 400, 300);
		Answer a = answer("Comment Edit", w -> {
			// The text is split at the newline into one string per line.
			find(w, JTextArea.class).setText("first\nsecond");
			click(w, "Ok");
		});
		doubleClick(c.getX() + 5, c.getY() + 5);
		a.check();
		assertArrayEquals(new String[] {"first", "second"}, c.getText());
	}

	@Test
	public void setTypeDialogAndRightClickSetTheTypes() {
		ErTriangle t = place("triangle", ErTriangle.class, 200, 200);
		Answer o = answer("Set type", w -> click(w, "O"));
		doubleClick(t.getX() + 15, t.getY() + 20);
		o.check();
		assertEquals("O", t.getName());
		Answer none = answer("Set type", w -> click(w, "None"));
		// The triangle is still selected from the double-click, so the Edit tool opens "Set type"
		// again; None empties the name and closes the dialog.
		toolClick("edit");
		none.check();
		assertNull(showing("Set type"));
		assertUndoRedo(() -> only(ErTriangle.class).getName(), "O", "");

		ErCircle c = place("circle", ErCircle.class, 400, 200);
		popup(c.getX() + 15, c.getY() + 15, "Type O/D/U", "U");
		assertEquals("U", c.getName());
		popup(c.getX() + 15, c.getY() + 15, "Type O/D/U", "none");
		assertEquals("", c.getName());
	}

	@Test
	public void rightClickTogglesWeakAndIdentifying() {
		ErEntity e = placeEntity(100, 100, "Person");
		ErDiamond dm = place("diamond", ErDiamond.class, 320, 120);
		popup(e.getX() + 10, e.getY() + 10, "Weak");
		assertTrue(e.isWeak());
		// On a diamond the item is called Identifying, but it sets the same weak flag.
		popup(dm.getX() + 16, dm.getY() + 16, "Identifying");
		assertTrue(dm.isWeak());
		popup(e.getX() + 10, e.getY() + 10, "Weak");
		assertFalse(e.isWeak());
	}

	@Test
	public void deleteRemovesSelectedAndMarkedObjectsWithTheirLines() {
		ErLine l = entityToDiamond();
		ErEntity e = only(ErEntity.class);
		ErDiamond dm = only(ErDiamond.class);
		// Deleting the selected entity also removes its line and clears the line from the
		// diamond's relations.
		click(e.getX() + 10, e.getY() + 10);
		menu("Delete");
		assertTrue(objects(ErEntity.class).isEmpty());
		assertTrue(objects(ErLine.class).isEmpty());
		assertTrue(dm.getRelations().isEmpty());

		place("triangle", ErTriangle.class, 200, 400);
		place("circle", ErCircle.class, 300, 400);
		// The band encloses both the triangle and the circle, and Delete removes both.
		drag(150, 350, 400, 450);
		key(diagram(), KeyEvent.VK_DELETE);
		assertTrue(objects(ErTriangle.class).isEmpty());
		assertTrue(objects(ErCircle.class).isEmpty());

		popup(dm.getX() + 16, dm.getY() + 16, "Delete");
		assertEquals(0, diagram().getNumObjects());

		// A selected and a Ctrl-marked object go in one Delete, and come back in one Undo.
		ErCircle a = place("circle", ErCircle.class, 200, 400);
		ErCircle b = place("circle", ErCircle.class, 300, 400);
		click(a.getX() + 15, a.getY() + 15);
		// Ctrl is pressed first, so the Ctrl-click marks b while a stays selected.
		key(diagram(), KeyEvent.VK_CONTROL);
		ctrlClick(b.getX() + 15, b.getY() + 15);
		key(diagram(), KeyEvent.VK_DELETE);
		assertEquals(0, diagram().getNumObjects());
		menu("Undo");
		assertEquals(2, diagram().getNumObjects());
	}

	@Test
	public void copyCutAndPasteKeepNamesAttributesAndCommentText() {
		ErEntity e = placeEntity(100, 100, "Person", "id");
		click(e.getX() + 10, e.getY() + 10);
		menu("Copy");
		menu("Paste");
		assertEquals(2, objects(ErEntity.class).size());
		// The paste is appended, so it is the second entity, and it gets an ID of its own.
		ErEntity pasted = objects(ErEntity.class).get(1);
		assertEquals("Person", pasted.getName());
		assertEquals("id", pasted.getAttributes()[0].getName());
		assertFalse(pasted.getID() == e.getID());

		ErComment c = place("text", ErComment.class, 400, 300);
		edt(() -> c.setText("first\nsecond"));
		click(c.getX() + 5, c.getY() + 5);
		menu("Cut");
		assertTrue(objects(ErComment.class).isEmpty());
		popup(600, 500, "Paste");
		assertArrayEquals(new String[] {"first", "second"}, only(ErComment.class).getText());

		// Cut takes the band-marked diamond and the entity placed after it that was right-clicked.
		place("diamond", ErDiamond.class, 400, 500);
		ErEntity late = placeEntity(650, 200, "Late");
		// Only the diamond is inside the band; the right-clicked entity is cut with it.
		drag(360, 460, 450, 540);
		popup(late.getX() + 10, late.getY() + 10, "Cut");
		assertTrue(objects(ErDiamond.class).isEmpty());
		assertFalse(objects(ErEntity.class).contains(late));

		// A pair marked with Ctrl-clicks is pasted with its top-left corner at the pointer (at
		// 100 % the scale is a hair over 1, so (200, 400) is (199, 399) on the sheet).
		ErCircle c1 = place("circle", ErCircle.class, 650, 340);
		ErCircle c2 = place("circle", ErCircle.class, 720, 350);
		key(diagram(), KeyEvent.VK_CONTROL);
		ctrlClick(c1.getX() + 15, c1.getY() + 15);
		ctrlClick(c2.getX() + 15, c2.getY() + 15);
		menu("Copy");
		popup(200, 400, "Paste");
		// c2 was placed 70 right and 10 below c1, so it pastes at (199 + 70, 399 + 10).
		assertEquals(new Point(199, 399), objects(ErCircle.class).get(2).getPosition());
		assertEquals(new Point(269, 409), objects(ErCircle.class).get(3).getPosition());

		// A band from the sheet's corner marks the relation line too, which Copy leaves out of
		// the copy and out of the anchor.
		menu("Clear");
		entityToDiamond();
		drag(0, 0, 400, 200);
		assertTrue(only(ErLine.class).getMarked());
		menu("Copy");
		// The entity and the diamond are pasted but not the line, so 3 objects become 5, and the
		// copied entity lands at (20, 20).
		menu("Paste");
		assertEquals(5, diagram().getNumObjects());
		assertEquals(new Point(20, 20), objects(ErEntity.class).get(1).getPosition());
	}

	@Test
	public void clearEmptiesTheDiagram() {
		entityToDiamond();
		saveAs(new File(tmp.getRoot(), "c.erd"));
		// The click selects the entity, enabling Edit; Clear must disable it again and reset
		// dragObject.
		click(110, 110);
		assertTrue(tool("edit").isEnabled());
		menu("Clear");
		assertEquals(0, diagram().getNumObjects());
		assertTrue(title().endsWith("*]"));
		assertFalse(tool("edit").isEnabled());
		assertNull(field(diagram(), "dragObject"));
		menu("Undo");
		// One Undo brings back the entity, the diamond and their line.
		assertEquals(3, diagram().getNumObjects());
	}

	@Test
	public void undoAndRedoKeepTwentySteps() {
		// 22 placements, but only 20 steps are kept, so 25 Undos leave 2 circles and the extra
		// Undos do nothing.
		for (int i = 0; i < 22; i++) {
			place("circle", ErCircle.class, 30 + 30 * i, 300);
		}
		for (int i = 0; i < 25; i++) {
			menu("Undo");
		}
		assertEquals(2, objects(ErCircle.class).size());
		assertFalse(tool("undo").isEnabled());
		menu("Redo");
		assertEquals(3, objects(ErCircle.class).size());
		// The toolbar's undo and redo buttons act like the menu items.
		toolClick("undo");
		assertEquals(2, objects(ErCircle.class).size());
		toolClick("redo");
		assertEquals(3, objects(ErCircle.class).size());
	}
}
